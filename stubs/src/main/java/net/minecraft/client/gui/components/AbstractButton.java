// Stand-in for Minecraft: a clickable widget; a click runs onPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    protected void onClick(MouseButtonEvent event) {
        onPress(event);
    }

    /**
     * Draws nothing in this stub; the game draws the button's background sprite here.
     */
    protected void extractDefaultSprite(GuiGraphicsExtractor g) {
    }
}
