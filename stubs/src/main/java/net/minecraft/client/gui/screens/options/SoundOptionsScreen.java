// Stand-in for Minecraft: the sound options page (no vanilla options listed here).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SoundOptionsScreen extends OptionsSubScreen {
    public SoundOptionsScreen(Screen lastScreen) {
        super(lastScreen, Component.translatable("options.sounds.title"));
    }

    @Override
    protected void addOptions() {
    }
}
