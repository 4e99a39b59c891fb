// Stand-in for Minecraft: the player this client controls.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    // plain text of every action-bar message shown
    public static final List<String> OVERLAY = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void sendOverlayMessage(Component message) {
        OVERLAY.add(message.getString());
    }
}
