package norrevo.visualssmp.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.render.TargetMask;
import norrevo.visualssmp.client.world.TargetHolder;
import norrevo.visualssmp.client.world.WorldEntry;

/**
 * Маска целей: модель сущности-цели повторно пишется в маску её пост-стиля
 * в тот момент, когда рендерер отдаёт модель на отрисовку.
 */
@Mixin(LivingEntityRenderer.class)
abstract class TargetModelMixin {

    /**
     * This is the renderer's own model, so the mask gets the same parts as the body drawn this
     * frame.
     */
    @Shadow
    protected EntityModel<?> model;

    /**
     * Runs just before the body model is submitted, so the pose already holds the entity's
     * transforms; an invisible body submits no model and so adds nothing to the mask.
     */
    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/CameraRenderState;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel"), require = 0)
    private void nmv$mask(LivingEntityRenderState state, PoseStack pose, SubmitNodeCollector collector,
                          CameraRenderState camera, CallbackInfo ci) {
        // The cast only succeeds if the render state implements TargetHolder. Otherwise it throws.
        WorldEntry e = ((TargetHolder) state).nmv$target();
        // A null entry means the entity is not a target, so nothing goes into the mask.
        if (e != null) {
            // The effect and strength are handed over before the model is written, and that order
            // is kept here.
            TargetMask.beginEntity(e.effect, e.strength);
            TargetMask.model(model, state, pose);
        }
    }
}
