// Stand-in for Minecraft: the title screen panorama cube map.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class CubeMap {
    private final Identifier location;

    public CubeMap(Identifier location) {
        this.location = location;
    }

    public void registerTextures(TextureManager textureManager) {
        textureManager.register(location, new AbstractTexture());
    }

    /**
     * Draws nothing, unlike Minecraft, which renders the panorama.
     */
    public void render(float rotX, float rotY) {
    }
}
