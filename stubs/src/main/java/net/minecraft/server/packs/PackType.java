// Stand-in for Minecraft: the kinds of packs resources are loaded from.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}
