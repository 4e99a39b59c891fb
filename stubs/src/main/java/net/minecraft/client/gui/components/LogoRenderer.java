// Stand-in for Minecraft: draws the title logo (drawing does nothing here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class LogoRenderer {
    public static final Identifier MINECRAFT_LOGO = Identifier.withDefaultNamespace("textures/gui/title/minecraft.png");

    public void extractRenderState(GuiGraphicsExtractor g, int width, float alpha, int heightOffset) {
    }
}
