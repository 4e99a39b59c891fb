// Stand-in for Minecraft: the level values captured for a rendered frame.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
