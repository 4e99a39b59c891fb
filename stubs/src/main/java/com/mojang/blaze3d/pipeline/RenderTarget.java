// Stand-in for Minecraft: a framebuffer with a colour and an optional depth texture.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    public int width;
    public int height;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTextureView depthTextureView;

    public RenderTarget(int width, int height, boolean useDepth) {
        this.width = width;
        this.height = height;
        colorTexture = new GpuTexture(width, height);
        colorTextureView = new GpuTextureView(colorTexture);
        depthTextureView = useDepth ? new GpuTextureView(new GpuTexture(width, height)) : null;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }

    /**
     * Empty here, while the game's version closes the colour and depth textures.
     */
    public void destroyBuffers() {
    }
}
