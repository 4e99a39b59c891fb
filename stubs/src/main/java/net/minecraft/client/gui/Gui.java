// Stand-in for Minecraft: the client's screen holder (current screen and overlay).
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;
    private Overlay overlay;

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    // Shows the screen (null closes it): inits it at the window's scaled size, then fires AFTER_INIT.
    public void setScreen(Screen screen) {
        this.screen = screen;
        // Null just clears; with no level, Minecraft opens the title screen.
        if (screen == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Window window = minecraft.getWindow();
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        ScreenEvents.beforeInit(screen);
        screen.init(width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, width, height);
    }
}
