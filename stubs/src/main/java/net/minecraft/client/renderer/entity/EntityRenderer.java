// Stand-in for Minecraft: base of the entity renderers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public abstract S createRenderState();

    /** A new state filled through extractRenderState. */
    public S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    /**
     * Fills nothing, while Minecraft copies position and type from the entity.
     */
    public void extractRenderState(T entity, S state, float partialTicks) {
    }

    /**
     * Never culls, unlike Minecraft.
     */
    public boolean shouldRender(T entity, Frustum culler, double camX, double camY, double camZ) {
        return true;
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return 0;
    }
}
