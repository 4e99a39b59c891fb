/*
 * Hooks a server row's drawing and swapping. After the row draws, the pinned server's row gets its
 * decoration; during drawing, each move-arrow sprite call is kept or dropped; and a swap is
 * cancelled when either index holds the pinned server. The arrow rule and the swap rule both read
 * the screen's live ServerList, so they follow its current order.
 */
package norrevo.visualssmp.client.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.gui.menu.PinnedServer;

/** Decorates the pinned server's row and keeps it from being moved. */
@Mixin(targets = "net.minecraft.client.gui.screens.multiplayer.ServerSelectionList$OnlineServerEntry")
abstract class OnlineServerEntryMixin {

    /**
     * The owning screen is used only to reach its server list.
     */
    @Shadow
    @Final
    private JoinMultiplayerScreen screen;

    /**
     * This row's server is compared by reference against list entries to find the row's index.
     */
    @Shadow
    @Final
    private ServerData serverData;

    @Inject(method = "extractContent", at = @At("TAIL"), require = 0)
    private void nmv$pinFrame(final GuiGraphicsExtractor g, final int mouseX, final int mouseY,
            final boolean hovered, final float alpha, final CallbackInfo ci) {
        if (PinnedServer.is(serverData)) {
            // The double cast lets the mixin class be treated as the entry it is merged into.
            final ServerSelectionList.Entry self = (ServerSelectionList.Entry) (Object) this;
            // right edge of the server name, which starts 35 px into the content
            final int nameRight = self.getContentX() + 35
                    + Minecraft.getInstance().font.width(serverData.name);
            PinnedServer.decorate(g, self.getX(), self.getY(), self.getWidth(), self.getHeight(),
                    nameRight);
        }
    }

    // hides both move arrows on the pinned row, and the up arrow of the row right below it
    @WrapWithCondition(method = "extractContent", require = 0,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;"
            + "blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
            + "Lnet/minecraft/resources/Identifier;IIII)V"))
    private boolean nmv$hideMoves(final GuiGraphicsExtractor g,
            final RenderPipeline pipeline,
            final Identifier sprite,
            final int x, final int y, final int w, final int h) {
        // Returning true keeps the blit, so any sprite outside the two move-arrow paths is drawn
        // normally.
        final String path = sprite.getPath();
        final boolean up = path.startsWith("server_list/move_up");
        if (!up && !path.startsWith("server_list/move_down")) return true;
        if (PinnedServer.is(serverData)) return false; // the pin itself moves nowhere
        // With the pin at index 0 and this row at index 1, the up arrow is dropped while the down
        // arrow stays. Rows at index 2 or beyond keep both arrows.
        final ServerList servers = screen.getServers();
        // the up arrow of row 1 would swap with the pin in row 0
        return !up || nmv$index(servers) != 1 || !PinnedServer.is(servers.get(0));
    }

    // any swap involving the pinned server is cancelled
    @Inject(method = "swap", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$noSwap(final int currentIndex, final int newIndex, final CallbackInfo ci) {
        final ServerList servers = screen.getServers();
        if (nmv$pinned(servers, currentIndex) || nmv$pinned(servers, newIndex)) ci.cancel();
    }

    @Unique
    private int nmv$index(final ServerList servers) {
        // Matching is by reference, so a copy with equal fields is not found, and -1 means the
        // row's server is absent from the list.
        for (int i = 0; i < servers.size(); i++)
            if (servers.get(i) == serverData) return i;
        return -1;
    }

    @Unique
    private static boolean nmv$pinned(final ServerList servers, final int index) {
        // Negative or past-the-end indexes count as not pinned, so on their own they never block a
        // swap.
        return index >= 0 && index < servers.size() && PinnedServer.is(servers.get(index));
    }
}
