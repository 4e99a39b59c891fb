// Stand-in for Minecraft: a texture sampler (holds nothing).
package com.mojang.blaze3d.textures;

public class GpuSampler {
}
