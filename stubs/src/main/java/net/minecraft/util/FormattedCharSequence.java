// Stand-in for Minecraft: a line of styled text ready for drawing; here just its plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();
}
