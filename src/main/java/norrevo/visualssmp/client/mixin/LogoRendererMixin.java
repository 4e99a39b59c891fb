package norrevo.visualssmp.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LogoRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.gui.menu.RadioMenu;

/** Draws the custom logo instead of vanilla's, if there is one, and no logo at all on the
    title screen. */
@Mixin(LogoRenderer.class)
abstract class LogoRendererMixin {

    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IFI)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$logo(final GuiGraphicsExtractor g, final int width, final float alpha,
            final int heightOffset, final CallbackInfo ci) {
        // the title screen draws its own logo
        if (RadioMenu.onTitle()) { ci.cancel(); return; }
        // Without a custom logo, vanilla draws its own.
        final RadioMenu.Logo logo = RadioMenu.logo();
        if (logo == null) return;
        ci.cancel();
        // fit into 256 x 64, keeping the aspect ratio
        int w = 256;
        // Width is fixed at 256 first, e.g. a 512 x 256 logo gives h = 128, which is over 64, so
        // it becomes 128 x 64.
        int h = Math.round((float) (w * logo.h()) / logo.w());
        if (h > 64) {
            h = 64;
            w = Math.round((float) (h * logo.w()) / logo.h());
        }
        // Centred horizontally; the whole texture (UV 0..1) is stretched onto the box.
        final int x = width / 2 - w / 2;
        g.blit(logo.id(), x, heightOffset, x + w, heightOffset + h, 0.0f, 1.0f, 0.0f, 1.0f);
    }
}
