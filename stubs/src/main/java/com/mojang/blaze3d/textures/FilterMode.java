// Stand-in for Minecraft: texture sampling filters.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST
}
