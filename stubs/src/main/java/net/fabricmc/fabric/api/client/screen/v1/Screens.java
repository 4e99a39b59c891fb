// Stand-in for Fabric API: access to a screen's widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    // The screen's live list: changes show up on the screen.
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return screen.widgets();
    }
}
