/*
 * A 20×20 button that draws a 16×16 icon over its background and, when pressed, opens the game's
 * link confirmation screen for a fixed invite address. An empty address makes a press do nothing
 * and picks a different tooltip.
 */
package norrevo.visualssmp.client.gui.menu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import norrevo.visualssmp.NoMoreVisuals;

/** Кнопка Discord-сервера. Ссылка задаётся в DISCORD_URL; пустая ссылка отключает переход. */
public class DiscordButton extends AbstractButton {

    private static final String DISCORD_URL = "https://discord.example/invite";

    private static final Identifier ICON = NoMoreVisuals.id("textures/gui/discord.png");

    public DiscordButton(int x, int y) {
        super(x, y, 20, 20, Component.literal("Discord"));
        // The tooltip is chosen once, here, from whether the address is empty.
        setTooltip(Tooltip.create(Component.literal(
                DISCORD_URL.isEmpty() ? "Discord сервера — ссылка скоро появится" : "Discord сервера No More Return")));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // With no address there is nothing to confirm, so the press is ignored.
        if (DISCORD_URL.isEmpty()) return;
        // The current screen is passed as the parent to return to after the dialog.
        ConfirmLinkScreen.confirmLinkNow(Minecraft.getInstance().gui.screen(), DISCORD_URL, true);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // On the title screen RadioMenu.button draws the background with the hover or focus state;
        // elsewhere the standard sprite is used.
        if (RadioMenu.onTitle()) RadioMenu.button(g, this, isHoveredOrFocused());
        else extractDefaultSprite(g);
        // The 2-pixel inset centres the 16×16 texture, drawn whole, inside the 20×20 button.
        g.blit(RenderPipelines.GUI_TEXTURED, ICON, getX() + 2, getY() + 2, 0, 0, 16, 16, 16, 16);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Narration reads only the button's title.
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
