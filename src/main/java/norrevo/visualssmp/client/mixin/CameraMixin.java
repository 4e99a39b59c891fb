/*
 * Two hooks on alignWithEntity. At the head, Possession.frame() advances the possession state on
 * each camera update. At the tail, after vanilla has placed the camera, the rotation and position
 * are overwritten while a body is possessed and the camera is not detached.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.possess.Possession;

/**
 * While possessing a body in first person, the camera takes the local player's rotation
 * and the smoothed camera position from {@link Possession}.
 */
@Mixin(Camera.class)
abstract class CameraMixin {

    @Shadow private Vec3 position;
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private boolean detached;
    @Shadow private @Nullable Entity entity;

    @Shadow
    protected abstract void setRotation(float yaw, float pitch);

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    /** Advances the possession state once per camera update. */
    @Inject(method = "alignWithEntity", at = @At("HEAD"))
    private void nmv$puppetFrame(float partialTicks, CallbackInfo ci) {
        Possession.frame();
    }

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void nmv$camera(float partialTicks, CallbackInfo ci) {
        // The override is skipped without a possessed body, and in detached (third-person) views,
        // which keep the vanilla camera.
        if (Possession.body() == null || this.detached) {
            return;
        }
        // Without a local player the vanilla rotation stays, but the position is still smoothed
        // below.
        LocalPlayer me = Minecraft.getInstance().player;
        if (me != null) {
            // setRotation takes yaw then pitch, so the player's Y rotation comes first.
            this.setRotation(me.getYRot(), me.getXRot());
        }
        // The position vanilla just computed is handed to Possession.smoothCamera, and the
        // returned point becomes the camera position.
        Vec3 p = Possession.smoothCamera(this.position);
        this.setPosition(p.x, p.y, p.z);
    }
}
