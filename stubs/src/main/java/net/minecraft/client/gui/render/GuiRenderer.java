// Stand-in for Minecraft: turns GUI draw calls into GPU work (does nothing here but draw the panorama).
package net.minecraft.client.gui.render;

import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class GuiRenderer {
    private final CubeMap panorama = new CubeMap(Identifier.withDefaultNamespace("textures/gui/title/background/panorama"));

    public void registerPanoramaTextures(TextureManager textureManager) {
    }

    public void render() {
        panorama.render(0f, 0f);
    }
}
