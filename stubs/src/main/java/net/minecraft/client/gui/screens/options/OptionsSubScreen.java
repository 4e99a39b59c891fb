// Stand-in for Minecraft: an options page with an options list; closing goes back.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected OptionsList list;

    protected OptionsSubScreen(Screen lastScreen, Component title) {
        super(title);
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // In this stub the list is not added as a widget and no Done button is made.
        list = new OptionsList();
        addOptions();
    }

    protected abstract void addOptions();

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
