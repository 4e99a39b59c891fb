/*
 * Hooks the head of the plain button's draw method. On the title screen, or on a screen
 * MultiplayerStyle.on accepts, RadioMenu draws the button and the vanilla drawing is cancelled.
 * Elsewhere the vanilla drawing runs unchanged.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.gui.menu.MultiplayerStyle;
import norrevo.visualssmp.client.gui.menu.RadioMenu;

/** Plain vanilla buttons are drawn in the radio menu style on the title screen and on
 *  screens styled by {@link MultiplayerStyle}. */
@Mixin(targets = "net.minecraft.client.gui.components.Button$Plain")
abstract class ButtonPlainMixin {

    /**
     * With require = 0, the hook silently does nothing if the target method is missing.
     */
    @Inject(method = "extractContents", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$radio(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (RadioMenu.onTitle() || MultiplayerStyle.on(Minecraft.getInstance().gui.screen())) {
            // The cast goes through Object because the mixin class is not declared as a subtype of
            // AbstractWidget.
            AbstractWidget self = (AbstractWidget) (Object) this;
            // Hover and keyboard focus both count as highlighted.
            RadioMenu.button(g, self, self.isHoveredOrFocused());
            ci.cancel();
        }
    }
}
