// Stand-in for Minecraft: the mouse cursor position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    public double x;
    public double y;

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    // the wheel turned (the window's scroll callback)
    public void onScroll(long window, double xOffset, double yOffset) {
    }
}
