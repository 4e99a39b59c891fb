// Stand-in for Minecraft: the game camera.
package net.minecraft.client;

import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private float xRot;
    private float yRot;
    private boolean detached;
    private Entity entity;
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final EnvironmentAttributeProbe attributeProbe = new EnvironmentAttributeProbe();

    /** Places the camera at the entity's position, if it has one. */
    public void alignWithEntity(float partialTicks) {
        if (entity != null) {
            Vec3 p = entity.getPosition(partialTicks);
            // Feet position, without the eye height Minecraft adds to the camera's y.
            setPosition(p.x, p.y, p.z);
        }
    }

    /** The frame's camera setup: follows the entity, taking its rotation and then its position. */
    public void setup(Entity entity, float partialTicks) {
        this.entity = entity;
        if (entity != null) {
            setRotation(entity.getYRot(), entity.getXRot());
        }
        alignWithEntity(partialTicks);
    }

    protected void setRotation(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public Entity entity() {
        return entity;
    }

    public Vector3f upVector() {
        return up;
    }

    public EnvironmentAttributeProbe attributeProbe() {
        return attributeProbe;
    }
}
