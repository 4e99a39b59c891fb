// Stand-in for Minecraft: the per-frame values a dolphin is drawn from.
package net.minecraft.client.renderer.entity.state;

public class DolphinRenderState extends EntityRenderState {
    public boolean isBaby;
}
