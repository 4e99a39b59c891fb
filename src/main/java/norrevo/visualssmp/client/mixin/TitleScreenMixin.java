/*
 * On the title screen, draws the radio menu in two layers while RadioMenu.active() is true. The
 * first layer is drawn just before the call to the base Screen render, which draws the widgets,
 * and the second is drawn at the end of the title screen's render, on top of them. It also makes
 * realmsNotificationsEnabled always return false. The class extends Screen so that this can be
 * passed to RadioMenu as a Screen.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.gui.menu.RadioMenu;

/**
 * На главном экране: отрисовка радио-меню до и после виджетов,
 * уведомления Realms отключены.
 */
@Mixin(TitleScreen.class)
abstract class TitleScreenMixin extends Screen {

    /**
     * Exists only so that the class compiles against Screen's constructor; a mixin constructor
     * like this one is not merged into the target.
     */
    protected TitleScreenMixin(Component title) {
        super(title);
    }

    /** Радио (фон экрана) — до отрисовки виджетов. */
    @Inject(method = "extractRenderState", require = 0, at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void nmv$beforeWidgets(GuiGraphicsExtractor g, int mouseX, int mouseY,
                                   float partialTick, CallbackInfo ci) {
        if (RadioMenu.active()) {
            // Runs at the point where the base Screen render is invoked, so anything drawn here
            // ends up under the buttons.
            RadioMenu.before(g, this, mouseX, mouseY);
        }
    }

    /** Слой радио-меню поверх виджетов. */
    @Inject(method = "extractRenderState", at = @At("TAIL"), require = 0)
    private void nmv$afterWidgets(GuiGraphicsExtractor g, int mouseX, int mouseY,
                                  float partialTick, CallbackInfo ci) {
        if (RadioMenu.active()) {
            // Only this layer receives partialTick, which it can use for animation.
            RadioMenu.after(g, this, mouseX, mouseY, partialTick);
        }
    }

    /** Уведомления Realms на главном экране не показываются. */
    @Inject(method = "realmsNotificationsEnabled", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$noRealms(CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value on this cancellable head injection returns false at once, and the
        // vanilla body never runs.
        cir.setReturnValue(false);
    }
}
