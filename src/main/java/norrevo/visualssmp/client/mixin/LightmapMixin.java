package norrevo.visualssmp.client.mixin;

import net.minecraft.client.renderer.Lightmap;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.effect.EffectManager;

/**
 * Passes the strongest block-light effect to the lightmap as a code added onto the red
 * channel of the block light tint.
 */
@Mixin(Lightmap.class)
abstract class LightmapMixin {

    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private void nmv$blockLightStrength(final LightmapRenderState state, final CallbackInfo ci) {
        // Skips frames where the lightmap is not being rebuilt, so the code is added at most once
        // per rebuild.
        if (!state.needsUpdate) return;
        final float strength = EffectManager.strongest(EffectKind.BLOCK_LIGHT);
        // Strengths up to 0.005 round to 0 and are treated as no effect.
        if (strength <= 0.005f) return;
        // strength as a code of 1..100, added to the red channel in steps of 10
        final int code = Math.max(1, Math.min(100, Math.round(strength * 100.0f)));
        final var tint = state.blockLightTint;
        state.blockLightTint = new Vector3f(tint.x() + code * 10.0f, tint.y(), tint.z());
    }
}
