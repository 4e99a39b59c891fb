// Stand-in for Minecraft: turns GUI draw calls into GPU work (does nothing here).
package net.minecraft.client.gui.render;

import net.minecraft.client.renderer.texture.TextureManager;

public class GuiRenderer {
    public void registerPanoramaTextures(TextureManager textureManager) {
    }

    public void render() {
    }
}
