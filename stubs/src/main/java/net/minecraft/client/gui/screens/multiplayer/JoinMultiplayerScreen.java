// Stand-in for Minecraft: the multiplayer server list screen.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    private final Screen lastScreen;
    private ServerList servers;
    protected ServerSelectionList serverSelectionList;
    private Button editButton;
    private Button deleteButton;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.translatable("multiplayer.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        servers = new ServerList(minecraft);
        servers.load();
        serverSelectionList = addRenderableWidget(new ServerSelectionList(this, width, height - 96, 32));
        int y = height - 28;
        // Edit does nothing in this stub; the game's screen opens the server editor.
        editButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.edit"), b -> { })
                .bounds(width / 2 - 154, y, 74, 20).build());
        // This stub deletes the selected server at once, while the game's screen first asks for
        // confirmation.
        deleteButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.delete"), b -> {
            if (serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry entry) {
                servers.remove(entry.getServerData());
                servers.save();
                rebuildWidgets();
            }
        }).bounds(width / 2 - 76, y, 74, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
                .bounds(width / 2 + 80, y, 74, 20).build());
        onSelectedChange();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }

    public ServerList getServers() {
        return servers;
    }

    // Edit and delete work only with a selected server.
    public void onSelectedChange() {
        boolean selected = serverSelectionList.getSelected() != null;
        editButton.active = selected;
        deleteButton.active = selected;
    }
}
