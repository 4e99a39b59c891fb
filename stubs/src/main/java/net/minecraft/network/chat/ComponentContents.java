// Stand-in for Minecraft: what a text component holds; here its plain text.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
