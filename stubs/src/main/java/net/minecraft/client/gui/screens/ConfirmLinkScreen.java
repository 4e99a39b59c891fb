// Stand-in for Minecraft: the "open this link?" screen; here the link is opened at once.
package net.minecraft.client.gui.screens;

import net.minecraft.util.Util;

public class ConfirmLinkScreen {
    public static void confirmLinkNow(Screen parent, String url, boolean trusted) {
        Util.getPlatform().openUri(url);
    }
}
