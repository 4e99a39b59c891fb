// Stand-in for Minecraft: colour blending modes.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
