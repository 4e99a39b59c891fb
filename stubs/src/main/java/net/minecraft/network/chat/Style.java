// Stand-in for Minecraft: text colour and format flags (null = inherit).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, Boolean italic, Boolean obfuscated, FontDescription font) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(TextColor c) {
        return new Style(c, italic, obfuscated, font);
    }

    public Style withColor(ChatFormatting f) {
        return withColor(f.getColor() == null ? null : TextColor.fromRgb(f.getColor()));
    }

    public Style withItalic(Boolean v) {
        return new Style(color, v, obfuscated, font);
    }

    public Style withObfuscated(Boolean v) {
        return new Style(color, italic, v, font);
    }

    public Style withFont(FontDescription f) {
        return new Style(color, italic, obfuscated, f);
    }

    public Style applyFormat(ChatFormatting f) {
        // Unlike Minecraft, any format but ITALIC is applied only as a colour.
        return f == ChatFormatting.ITALIC ? withItalic(true) : withColor(f);
    }

    // Fields set here win; unset ones come from the parent.
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, italic != null ? italic : parent.italic,
                obfuscated != null ? obfuscated : parent.obfuscated, font != null ? font : parent.font);
    }
}
