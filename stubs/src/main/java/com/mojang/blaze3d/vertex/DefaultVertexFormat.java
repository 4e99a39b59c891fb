// Stand-in for Minecraft: the standard vertex layouts.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat(16);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(24);

    private DefaultVertexFormat() {
    }
}
