package norrevo.visualssmp.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.gui.menu.MultiplayerStyle;
import norrevo.visualssmp.client.gui.menu.PinnedServer;

/**
 * Tells the multiplayer style when the screen opens, draws its background and slide-in, and keeps
 * the edit and delete buttons disabled while the pinned server is selected.
 */
@Mixin(JoinMultiplayerScreen.class)
abstract class JoinMultiplayerScreenMixin extends Screen {

    /**
     * Needed only so the mixin compiles when extending Screen; the target class's own constructor
     * is the one that runs.
     */
    protected JoinMultiplayerScreenMixin(final Component title) {
        super(title);
    }

    @Shadow
    protected ServerSelectionList serverSelectionList;

    /**
     * Runs once the constructor has finished, each time a new multiplayer screen is built.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void nmv$opened(final Screen lastScreen, final CallbackInfo ci) {
        MultiplayerStyle.opened();
    }

    /**
     * Draws the style's slideshow under the widgets, then shifts the contents by the slide-in
     * offset until the TAIL injector pops it again.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"), require = 0)
    private void nmv$background(final GuiGraphicsExtractor g, final int mouseX, final int mouseY,
                                final float partialTick, final CallbackInfo ci) {
        if (MultiplayerStyle.on(this)) {
            MultiplayerStyle.background(g, this, mouseX, mouseY);
            g.pose().pushMatrix();
            g.pose().translate(MultiplayerStyle.enterOffset(this), 0.0f);
        }
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"), require = 0)
    private void nmv$enterDone(final GuiGraphicsExtractor g, final int mouseX, final int mouseY,
                               final float partialTick, final CallbackInfo ci) {
        if (MultiplayerStyle.on(this)) {
            g.pose().popMatrix();
        }
    }

    @Shadow
    private Button editButton;

    @Shadow
    private Button deleteButton;

    // the pinned server can be neither edited nor deleted
    @Inject(method = "onSelectedChange", at = @At("TAIL"))
    private void nmv$lockPinned(final CallbackInfo ci) {
        if (serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry entry
                && PinnedServer.is(entry.getServerData())) {
            // Runs after vanilla has set the button states, so these values win; selecting another
            // row lets vanilla enable them again.
            editButton.active = false;
            deleteButton.active = false;
        }
    }

}
