// Stand-in for Minecraft: one entry of the multiplayer server list.
package net.minecraft.client.multiplayer;

import net.minecraft.nbt.CompoundTag;

/**
 * Keeps only name and ip; Minecraft also stores the type and more.
 */
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", name);
        tag.putString("ip", ip);
        return tag;
    }

    public static ServerData read(CompoundTag tag) {
        return new ServerData(tag.getStringOr("name", ""), tag.getStringOr("ip", ""), Type.OTHER);
    }

    public enum Type {
        OTHER
    }
}
