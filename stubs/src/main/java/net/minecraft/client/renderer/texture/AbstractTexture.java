// Stand-in for Minecraft: a texture known to the texture manager.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class AbstractTexture {
    /**
     * Starts with a 16x16 texture; Minecraft's has none until one is uploaded.
     */
    protected GpuTexture texture = new GpuTexture(16, 16);
    private final GpuSampler sampler = new GpuSampler();

    public GpuTexture getTexture() {
        return texture;
    }

    public GpuTextureView getTextureView() {
        return new GpuTextureView(texture);
    }

    public GpuSampler getSampler() {
        return sampler;
    }
}
