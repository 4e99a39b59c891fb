/*
 * Adjusts the lava fog after vanilla has filled it in, but only when the camera entity is the
 * named silverfish. Every other camera keeps vanilla's values.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.environment.LavaFogEnvironment;
import net.minecraft.world.entity.monster.Silverfish;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the camera entity is a silverfish named «Костяная змея», the lava fog starts right at
 * the camera and ends at half the render distance.
 */
@Mixin(LavaFogEnvironment.class)
abstract class LavaFogEnvironmentMixin {

    @Inject(method = "setupFog", at = @At("TAIL"), require = 0)
    private void nmv$boneSnakeEyes(final FogData fog, final Camera camera,
            final ClientLevel level, final float renderDistance,
            final DeltaTracker deltaTracker, final CallbackInfo ci) {
        // Checking hasCustomName first makes getCustomName non-null when getString is called on
        // it.
        if (camera.entity() instanceof Silverfish s
                && s.hasCustomName()
                && "Костяная змея".equals(s.getCustomName().getString())) {
            // A start of -8 puts the fog start behind the camera. With a render distance of 96,
            // the environment, sky and cloud ends all become 48.
            fog.environmentalStart = -8.0f;
            fog.environmentalEnd = renderDistance * 0.5f; fog.skyEnd = fog.environmentalEnd; fog.cloudEnd = fog.environmentalEnd;
        }
    }
}
