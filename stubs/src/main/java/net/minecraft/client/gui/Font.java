// Stand-in for Minecraft: the text renderer's measuring side; every char is 6 px wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every char counts 6 px and formatting is ignored, while Minecraft sums each glyph's own
        // advance, so narrow letters such as i come out shorter there.
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
    }

    // Wraps at spaces (or mid-word when a word is too long) and at line breaks.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        String s = text.getString();
        int max = Math.max(1, maxWidth / 6);
        int start = 0;
        while (start < s.length()) {
            int nl = s.indexOf('\n', start);
            int end = nl >= 0 && nl - start <= max ? nl : Math.min(s.length(), start + max);
            if (end < s.length() && end != nl) {
                int space = s.lastIndexOf(' ', end);
                if (space > start) {
                    end = space;
                }
            }
            String line = s.substring(start, end);
            out.add(() -> line);
            start = end < s.length() && (s.charAt(end) == ' ' || s.charAt(end) == '\n') ? end + 1 : end;
        }
        return out;
    }
}
