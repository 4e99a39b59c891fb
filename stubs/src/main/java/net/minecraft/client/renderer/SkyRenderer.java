// Stand-in for Minecraft: draws the sky (all drawing does nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.level.MoonPhase;

public class SkyRenderer {
    private final RenderTarget renderTarget;

    public SkyRenderer(RenderTarget renderTarget) {
        this.renderTarget = renderTarget;
    }

    public void renderSkyDisc(int skyColor) {
    }

    public void renderMoon(MoonPhase moonPhase, float rainBrightness, PoseStack poseStack) {
    }

    public void renderSunMoonAndStars(PoseStack poseStack, float sunAngle, float moonAngle, float starAngle,
            MoonPhase moonPhase, float rainBrightness, float starBrightness) {
    }
}
