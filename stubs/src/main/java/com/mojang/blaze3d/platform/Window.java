// Stand-in for Minecraft: the game window, fixed at 1920x1080 with GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    public int getWidth() {
        return 1920;
    }

    public int getHeight() {
        return 1080;
    }

    public int getScreenWidth() {
        return 1920;
    }

    public int getScreenHeight() {
        return 1080;
    }

    public int getGuiScale() {
        return 2;
    }

    public int getGuiScaledWidth() {
        return 960;
    }

    public int getGuiScaledHeight() {
        return 540;
    }
}
