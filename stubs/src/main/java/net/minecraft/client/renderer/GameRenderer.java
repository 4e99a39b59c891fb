// Stand-in for Minecraft: the game's frame renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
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

    /** Normalized device coordinates of a world point; everything lands at the screen centre. */
    public Vec3 projectPointToScreen(Vec3 point) {
        return new Vec3(0.0, 0.0, 0.0);
    }
}
