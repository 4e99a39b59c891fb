// Stand-in for Minecraft: a multi-line text field; here an edit box whose text may hold line breaks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's wrapping, scrolling text area, this stub is an EditBox, so text is only added
 * at or removed from the end.
 */
public class MultiLineEditBox extends EditBox {
    private MultiLineEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        setMaxLength(Integer.MAX_VALUE);
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int limit) {
        setMaxLength(limit);
    }

    // Looks (background, colours, shadow) are accepted and ignored.
    public static class Builder {
        private int x;
        private int y;
        private Component placeholder;

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setShowBackground(boolean show) {
            return this;
        }

        public Builder setShowDecorations(boolean show) {
            return this;
        }

        public Builder setTextColor(int color) {
            return this;
        }

        public Builder setTextShadow(boolean shadow) {
            return this;
        }

        public Builder setCursorColor(int color) {
            return this;
        }

        public Builder setPlaceholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            MultiLineEditBox box = new MultiLineEditBox(font, x, y, width, height, message);
            box.setHint(placeholder);
            return box;
        }
    }
}
