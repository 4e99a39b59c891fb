/*
 * Two hooks on getBaseColor. At the head, the first sets EffectManager.fogColorHooked so the
 * effect code can tell that this path runs. At return, the second passes the vanilla color through
 * the effects and returns the result, but only when active effects change it.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.effect.EffectManager;

/**
 * Atmospheric fog color: flags that the hook is live, then blends and tints the base color
 * through the active effects, keeping the original alpha.
 */
@Mixin(AtmosphericFogEnvironment.class)
abstract class AtmosphericFogEnvironmentMixin {

    @Inject(method = "getBaseColor", at = @At("HEAD"), require = 0)
    private void nmv$enter(ClientLevel level, Camera camera, int renderDistance, float partialTicks, CallbackInfoReturnable<Integer> cir) {
        EffectManager.fogColorHooked = true;
    }

    @Inject(method = "getBaseColor", at = @At("RETURN"), cancellable = true, require = 0)
    private void nmv$fogColor(ClientLevel level, Camera camera, int renderDistance, float partialTicks, CallbackInfoReturnable<Integer> cir) {
        // With no active effects, the vanilla color is returned untouched.
        if (!EffectManager.hasActive()) {
            return;
        }
        int original = cir.getReturnValueI();
        // FOG_COLOR is blended into the 24-bit color first, and FOG_TINT is then applied to that
        // result.
        int rgb = EffectManager.tint(EffectKind.FOG_TINT,
                EffectManager.blend(EffectKind.FOG_COLOR, original & 0xFFFFFF));
        // When the effects leave the color as it was, the vanilla return value stays in place.
        if (rgb != (original & 0xFFFFFF)) {
            // The alpha byte of the original is kept. For example, 0xFF102030 tinted to 0x405060
            // becomes 0xFF405060.
            cir.setReturnValue((original & 0xFF000000) | rgb);
        }
    }
}
