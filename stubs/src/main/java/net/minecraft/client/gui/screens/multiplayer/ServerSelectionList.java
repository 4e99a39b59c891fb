// Stand-in for Minecraft: the scrolling server list; a click selects a row.
package net.minecraft.client.gui.screens.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Unlike the game's scrolling list, which also shows LAN servers, this stub puts rows at fixed
 * places and never scrolls.
 */
public class ServerSelectionList extends AbstractWidget {
    private static final int ROW = 36;
    private final JoinMultiplayerScreen screen;
    private final List<Entry> entries = new ArrayList<>();
    private Entry selected;

    public ServerSelectionList(JoinMultiplayerScreen screen, int width, int height, int top) {
        super(0, top, width, height, Component.empty());
        this.screen = screen;
        ServerList servers = screen.getServers();
        for (int i = 0; i < servers.size(); i++) {
            Entry entry = new OnlineServerEntry(screen, servers.get(i));
            entry.x = width / 2 - 152;
            entry.y = top + 4 + i * ROW;
            entry.width = 305;
            entry.height = ROW - 4;
            entries.add(entry);
        }
    }

    public Entry getSelected() {
        return selected;
    }

    public void setSelected(Entry entry) {
        selected = entry;
        screen.onSelectedChange();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (Entry entry : entries) {
            boolean hovered = mouseX >= entry.x && mouseX < entry.x + entry.width
                    && mouseY >= entry.y && mouseY < entry.y + entry.height;
            entry.extractContent(g, mouseX, mouseY, hovered, partialTick);
        }
    }

    @Override
    protected void onClick(MouseButtonEvent event) {
        for (Entry entry : entries) {
            if (event.y() >= entry.y && event.y() < entry.y + entry.height) {
                setSelected(entry);
            }
        }
    }

    public abstract static class Entry {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getContentX() {
            return x + 2;
        }

        public abstract void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered,
                float partialTick);
    }

    public static class OnlineServerEntry extends Entry {
        private final JoinMultiplayerScreen screen;
        private final ServerData serverData;

        OnlineServerEntry(JoinMultiplayerScreen screen, ServerData serverData) {
            this.screen = screen;
            this.serverData = serverData;
        }

        public ServerData getServerData() {
            return serverData;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered,
                float partialTick) {
            g.text(Minecraft.getInstance().font, serverData.name, getContentX() + 35, getY() + 1, -1, false);
            // This stub shows both arrows on any hovered row; the game hides move up on the first
            // row and move down on the last.
            if (hovered) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("server_list/move_up"), getX(), getY(), 32, 32);
                g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("server_list/move_down"), getX(), getY(), 32, 32);
            }
        }

        public void swap(int currentIndex, int newIndex) {
            // This stub reorders only the saved list; the game also refreshes the rows shown.
            screen.getServers().swap(currentIndex, newIndex);
        }
    }
}
