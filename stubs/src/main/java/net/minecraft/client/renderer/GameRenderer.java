// Stand-in for Minecraft: the game's frame renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    /**
     * Fixed 854 by 480 here; the game sizes it to the window.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480, true);
    private final Camera mainCamera = new Camera();
    private final GraphicsResourceAllocator resourcePool = new GraphicsResourceAllocator() {
    };

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    /** The pool post chains take their transient targets from. */
    public GraphicsResourceAllocator resourcePool() {
        return resourcePool;
    }

    /** Normalized device coordinates of a world point, seen from the camera entity's eyes (70° field of view,
     *  16:9); z 0.5 in front, 2 behind; without a camera entity everything lands at the screen centre. */
    public Vec3 projectPointToScreen(Vec3 point) {
        Entity camera = Minecraft.getInstance().cameraEntity;
        if (camera == null) {
            return new Vec3(0.0, 0.0, 0.0);
        }
        Vec3 d = point.subtract(camera.getEyePosition());
        Vec3 f = camera.getViewVector(1.0F);
        double yaw = Math.toRadians(camera.getYRot());
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double depth = d.dot(f);
        if (depth <= 0.05) {
            return new Vec3(0.0, 0.0, 2.0);
        }
        double t = Math.tan(Math.toRadians(35.0));
        double right = d.x * rx + d.z * rz;
        double up = -d.x * rz * f.y + d.y * (rz * f.x - rx * f.z) + d.z * rx * f.y;
        return new Vec3(right / (depth * t * 16.0 / 9.0), up / (depth * t), 0.5);
    }
}
