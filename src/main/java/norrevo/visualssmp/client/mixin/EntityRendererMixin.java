/*
 * Before vanilla's culling test runs, decides per entity whether to report it as not to be
 * rendered. Only the return value of shouldRender changes, and every other entity goes on to the
 * normal frustum check.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.rabbit.Rabbit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips rendering an invisible rabbit named Тикви; the entity itself is left untouched.
 */
@Mixin(EntityRenderer.class)
abstract class EntityRendererMixin {

    /**
     * With require = 0, a missing shouldRender target leaves this hook unapplied instead of
     * failing the load.
     */
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$hideTikviBody(final Entity entity, final Frustum culler,
            final double camX, final double camY, final double camZ,
            final CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof Rabbit && entity.isInvisible()) {
            final var name = entity.getCustomName();
            // Both conditions must hold. A visible rabbit with this name is drawn as usual, and a
            // null custom name ends the check.
            if (name != null && "Тикви".equals(name.getString())) cir.setReturnValue(false);
        }
    }
}
