/*
 * Lets an effect swap the texture a living entity is drawn with by redirecting the texture lookup
 * inside LivingEntityRenderer.getRenderType. The render state's entity type goes to
 * EffectManager.entityTexture, and a non-null answer takes the place of the renderer's own
 * texture. With require = 0 the mixin still applies, without failing, when that call is not found.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import norrevo.visualssmp.client.effect.EffectManager;

/** Эффект «Текстура мобов»: живая сущность рисуется текстурой из эффекта вместо своей. */
@Mixin(LivingEntityRenderer.class)
abstract class EntityTextureMixin {

    /** Without a matching effect the renderer's own texture is used. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Redirect(method = "getRenderType", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;getTextureLocation(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;)Lnet/minecraft/resources/Identifier;"))
    private Identifier nmv$texture(LivingEntityRenderer renderer, LivingEntityRenderState state) {
        // The lookup uses only the entity type, so every entity of that type gets the same
        // replacement texture.
        Identifier texture = EffectManager.entityTexture(state.entityType);
        // A null answer leads back to the original getTextureLocation call, so rendering is
        // unchanged while no texture effect is active.
        return texture != null ? texture : renderer.getTextureLocation(state);
    }
}
