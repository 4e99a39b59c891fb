// Stand-in for Minecraft: the saved multiplayer server list (kept in memory only).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ServerList {
    private final List<ServerData> serverList = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
    }

    // there is no file: loading leaves the list empty
    public void load() {
        serverList.clear();
    }

    /**
     * Writes nothing here, unlike the game, which saves servers.dat.
     */
    public void save() {
    }

    public ServerData get(int index) {
        return serverList.get(index);
    }

    public int size() {
        return serverList.size();
    }

    public void add(ServerData data) {
        serverList.add(data);
    }

    public void remove(ServerData data) {
        serverList.remove(data);
    }

    public void swap(int a, int b) {
        Collections.swap(serverList, a, b);
    }

    public void replace(int index, ServerData data) {
        serverList.set(index, data);
    }
}
