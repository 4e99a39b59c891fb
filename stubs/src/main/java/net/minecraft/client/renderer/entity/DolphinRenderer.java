// Stand-in for Minecraft: the dolphin renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.DolphinRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.dolphin.Dolphin;

public class DolphinRenderer extends EntityRenderer<Dolphin, DolphinRenderState> {
    @Override
    public DolphinRenderState createRenderState() {
        return new DolphinRenderState();
    }

    /**
     * Only the base fields are filled, so isBaby stays false; Minecraft sets it from the entity.
     */
    @Override
    public void extractRenderState(Dolphin entity, DolphinRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
    }

    public Identifier getTextureLocation(DolphinRenderState state) {
        return Identifier.withDefaultNamespace("textures/entity/dolphin.png");
    }
}
