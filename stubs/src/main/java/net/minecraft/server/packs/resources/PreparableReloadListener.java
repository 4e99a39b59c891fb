// Stand-in for Minecraft: something that reloads with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
