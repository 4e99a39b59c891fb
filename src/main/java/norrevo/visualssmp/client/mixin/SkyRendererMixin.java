/*
 * Layers custom sky drawing onto the vanilla sky renderer through three injections that share the
 * shadowed render target. After the sky disc, and after the sun, moon and stars, control passes to
 * SkyFxRenderer. At the start of moon rendering, PumpkinMoon draws its own moon and cancels the
 * vanilla one when tonight() is true. Every hook uses require = 0, so a target method that cannot
 * be found leaves that hook out instead of failing the game.
 */
package norrevo.visualssmp.client.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.world.level.MoonPhase;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.world.PumpkinMoon;
import norrevo.visualssmp.client.world.SkyFxRenderer;

/**
 * Рендер особого неба поверх ванильного:
 * после диска неба и после светил — эффекты {@link SkyFxRenderer},
 * на месте обычной луны — тыквенная луна, когда {@link PumpkinMoon#tonight()}.
 */
@Mixin(SkyRenderer.class)
abstract class SkyRendererMixin {

    /**
     * The sky renderer's own render target, reached through the shadow field and passed unchanged
     * to every hook.
     */
    @Shadow
    @Final
    private RenderTarget renderTarget;

    @Inject(method = "renderSkyDisc", at = @At("TAIL"), require = 0)
    private void nmv$afterSkyDisc(int skyColor, CallbackInfo ci) {
        SkyFxRenderer.afterSkyDisc(renderTarget);
    }

    @Inject(method = "renderMoon", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$pumpkinMoon(MoonPhase moonPhase, float rainBrightness, PoseStack poseStack,
                                 CallbackInfo ci) {
        if (PumpkinMoon.tonight()) {
            PumpkinMoon.draw(renderTarget, poseStack, rainBrightness);
            // Cancelling at the head skips the whole vanilla moon, so only the pumpkin moon
            // appears and the two are never drawn on top of each other.
            ci.cancel();
        }
    }

    @Inject(method = "renderSunMoonAndStars", at = @At("TAIL"), require = 0)
    private void nmv$afterCelestial(PoseStack poseStack, float sunAngle, float moonAngle, float starAngle,
                                    MoonPhase moonPhase, float rainBrightness, float starBrightness,
                                    CallbackInfo ci) {
        // Only the star angle and the two brightness values go on; the sun angle, moon angle and
        // moon phase are ignored here.
        SkyFxRenderer.afterCelestial(renderTarget, poseStack, starAngle, rainBrightness, starBrightness);
    }
}
