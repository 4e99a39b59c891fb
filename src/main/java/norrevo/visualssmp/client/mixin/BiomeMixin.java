/*
 * Hooks the return of the three biome color getters and passes each 24-bit color through
 * EffectManager. The returned value is replaced only when the tint changes it. Grass uses
 * EffectManager.grass. Foliage and dry foliage share EffectManager.foliage, so both get the same
 * tint.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.effect.EffectManager;

/**
 * Re-tints the grass, foliage and dry foliage colors a biome reports, through the active
 * effects, keeping the original alpha.
 */
@Mixin(Biome.class)
abstract class BiomeMixin {

    @Inject(method = "getGrassColor", at = @At("RETURN"), cancellable = true)
    private void nmv$grass(double x, double z, CallbackInfoReturnable<Integer> cir) {
        int original = cir.getReturnValueI();
        // The alpha byte is stripped before tinting. The x and z arguments are not passed on, so
        // the tint depends only on the color.
        int tinted = EffectManager.grass(original & 0xFFFFFF);
        if (tinted != (original & 0xFFFFFF)) {
            // The original alpha is kept. For example, 0xFF91BD59 tinted to 0x806040 returns
            // 0xFF806040.
            cir.setReturnValue((original & 0xFF000000) | tinted);
        }
    }

    @Inject(method = "getFoliageColor", at = @At("RETURN"), cancellable = true)
    private void nmv$foliage(CallbackInfoReturnable<Integer> cir) {
        int original = cir.getReturnValueI();
        int tinted = EffectManager.foliage(original & 0xFFFFFF);
        if (tinted != (original & 0xFFFFFF)) {
            cir.setReturnValue((original & 0xFF000000) | tinted);
        }
    }

    @Inject(method = "getDryFoliageColor", at = @At("RETURN"), cancellable = true)
    private void nmv$dryFoliage(CallbackInfoReturnable<Integer> cir) {
        int original = cir.getReturnValueI();
        // Dry foliage goes through the same foliage tint as regular foliage.
        int tinted = EffectManager.foliage(original & 0xFFFFFF);
        if (tinted != (original & 0xFFFFFF)) {
            cir.setReturnValue((original & 0xFF000000) | tinted);
        }
    }
}
