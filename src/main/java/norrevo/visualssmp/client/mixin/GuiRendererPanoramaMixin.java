/*
 * Swaps the cube map for the menu background. The mod's cube is built lazily, its textures are
 * registered after vanilla's panorama textures, and it is drawn instead of vanilla's when the
 * panorama option is on. The parallax offset is added to whichever cube gets drawn.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.texture.TextureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.gui.menu.RadioMenu;

/** Draws the mod's own panorama cube map instead of vanilla's, with optional mouse parallax
    on the title screen. */
@Mixin(GuiRenderer.class)
abstract class GuiRendererPanoramaMixin {

    /**
     * Being static, one cube map is shared by all GuiRenderer instances, and it stays null until
     * the getter first builds it.
     */
    @Unique
    private static CubeMap nmv$cube;
    // created on first use
    @Unique
    private static CubeMap nmv$cube() {
        if (nmv$cube == null) nmv$cube = new CubeMap(NoMoreVisuals.id("textures/gui/title/background/panorama"));
        return nmv$cube;
    }

    @Inject(method = "registerPanoramaTextures", at = @At("TAIL"), require = 0)
    private void nmv$register(final TextureManager textureManager, final CallbackInfo ci) {
        // Registering through the getter guarantees the cube exists before its textures are
        // registered.
        nmv$cube().registerTextures(textureManager);
    }

    @Redirect(method = "render", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/CubeMap;render(FF)V"))
    private void nmv$panorama(final CubeMap vanilla, final float rotX, final float rotY) {
        // Offsets stay zero off the title screen, with parallax off, or while the window width is
        // zero, which avoids dividing by that width.
        float px = 0.0f;
        float py = 0.0f;
        final Minecraft minecraft = Minecraft.getInstance();
        if (RadioMenu.onTitle() && ModConfig.parallax
                && minecraft.getWindow().getScreenWidth() > 0) {
            // cursor in [-1, 1], mapped to a few degrees of camera drift per axis
            final double mx = minecraft.mouseHandler.xpos() / minecraft.getWindow().getScreenWidth() * 2.0 - 1.0;
            final double my = minecraft.mouseHandler.ypos() / minecraft.getWindow().getScreenHeight() * 2.0 - 1.0;
            // The vertical cursor position tilts the X rotation by up to 3 degrees and the
            // horizontal one turns Y by up to 5. A cursor at the right edge gives mx = 1, so py =
            // 5.
            px = (float) my * 3.0f;
            py = (float) mx * 5.0f;
        }
        (ModConfig.panorama ? nmv$cube() : vanilla).render(rotX + px, rotY + py);
    }
}
