// Stand-in for Minecraft: a view of a GPU texture for binding.
package com.mojang.blaze3d.textures;

public record GpuTextureView(GpuTexture texture) {
}
