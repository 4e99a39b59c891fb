package norrevo.visualssmp.client.mixin;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.world.SkyEditor;

/** The mouse wheel goes to the sky editor first; a turn it uses does not reach the game. */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {

    /**
     * At HEAD the editor sees the wheel before the game does. With require = 0, a missing onScroll
     * quietly drops the hook.
     */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$skyEditorScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (SkyEditor.scroll(yOffset)) ci.cancel();
    }
}
