// Stand-in for Minecraft: chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000), GRAY(0xAAAAAA), DARK_GRAY(0x555555), AQUA(0x55FFFF), WHITE(0xFFFFFF), ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
