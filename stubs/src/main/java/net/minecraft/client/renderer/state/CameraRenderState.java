// Stand-in for Minecraft: the camera values captured for a rendered frame.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = new Vec3(0.0, 0.0, 0.0);
}
