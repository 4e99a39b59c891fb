// Stand-in for Minecraft: base of the renderers of living entities, drawn with one model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    protected M model;

    public abstract Identifier getTextureLocation(S state);

    /** The body model is handed to the collector with its render type. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        collector.submitModel(model, state, poseStack, getRenderType(state));
    }

    /**
     * Always translucent emissive here; the game picks cutout or translucent by visibility.
     */
    protected RenderType getRenderType(S state) {
        return RenderTypes.entityTranslucentEmissive(getTextureLocation(state));
    }
}
