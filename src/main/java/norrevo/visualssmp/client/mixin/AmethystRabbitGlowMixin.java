/*
 * Hooks the head of the entity renderer's block-light lookup. For rabbits of the EVIL variant it
 * returns 15 and skips the vanilla lookup, while every other entity falls through unchanged.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.rabbit.Rabbit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rabbits of the evil variant render at full block light.
 */
@Mixin(EntityRenderer.class)
abstract class AmethystRabbitGlowMixin {

    /**
     * With require = 0, a missing target method makes the hook do nothing instead of failing.
     */
    @Inject(method = "getBlockLightLevel", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$amethystGlow(Entity entity, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        if (entity instanceof Rabbit rabbit && rabbit.getVariant() == Rabbit.Variant.EVIL) {
            // 15 is the maximum block light level.
            cir.setReturnValue(15);
        }
    }
}
