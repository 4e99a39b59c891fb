// Stand-in for Minecraft: how a pipeline writes colour (null blend = no blending).
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blend) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
