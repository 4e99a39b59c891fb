/*
 * Runs after vanilla's fog setup has built its result and passes that FogData, with the render
 * distance in chunks, to the effect manager. The returned object itself is never replaced, so any
 * change has to be made in place.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.effect.EffectManager;

/** Fallback for the fog stretch: the final {@code FogData} is handed to the effect manager
    after the fog setup. */
@Mixin(FogRenderer.class)
abstract class FogRendererMixin {

    /**
     * With require = 0, a missing setupFog signature leaves this fallback silently unapplied.
     */
    @Inject(method = "setupFog", at = @At("RETURN"), require = 0)
    private void nmv$fogFallback(final Camera camera, final int renderDistanceInChunks,
            final DeltaTracker deltaTracker, final float darkenWorldAmount, final ClientLevel level,
            final CallbackInfoReturnable<FogData> cir) {
        EffectManager.applyFogData(cir.getReturnValue(), renderDistanceInChunks);
    }
}
