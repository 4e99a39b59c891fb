package norrevo.visualssmp.client.mixin;

import java.util.List;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.gui.menu.PinnedServer;

/** Keeps the pinned server at the top of the list in memory, out of the saved file, and safe
    from removal, swaps and replacement. */
@Mixin(ServerList.class)
abstract class ServerListMixin {

    @Shadow
    @Final
    private List<ServerData> serverList;

    @Unique
    private ServerData nmv$pinned;

    /** Puts the pinned server at the top of the freshly loaded list. */
    @Inject(method = "load", at = @At("RETURN"))
    private void nmv$addPinned(final CallbackInfo ci) {
        // Runs after every load, which rebuilds the list from the file; the pinned entry is never
        // saved, so only this single copy is inserted at index 0.
        if (PinnedServer.enabled()) serverList.add(0, PinnedServer.create());
    }

    // the pin is taken off the list while it is written and put back afterwards
    @Inject(method = "save", at = @At("HEAD"))
    private void nmv$takePinned(final CallbackInfo ci) {
        nmv$pinned = null;
        // Only an entry at index 0 is set aside to be put back; a pinned entry anywhere else is
        // dropped by the next line and not restored.
        if (!serverList.isEmpty() && PinnedServer.is(serverList.get(0)))
            PinnedServer.store(nmv$pinned = serverList.remove(0));
        serverList.removeIf(PinnedServer::is); // stray copies are dropped for good
    }

    /**
     * Puts the entry set aside at HEAD back at the top; the field is cleared so a later save does
     * not reinsert it.
     */
    @Inject(method = "save", at = @At("TAIL"))
    private void nmv$returnPinned(final CallbackInfo ci) {
        if (nmv$pinned != null) {
            serverList.add(0, nmv$pinned);
            nmv$pinned = null;
        }
    }

    /**
     * Matched by PinnedServer.is, so removing any pinned entry is cancelled silently.
     */
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void nmv$keepPinned(final ServerData data, final CallbackInfo ci) {
        if (PinnedServer.is(data)) ci.cancel();
    }

    // any swap by index involving the pinned slot is cancelled
    @Inject(method = "swap", at = @At("HEAD"), cancellable = true)
    private void nmv$noSwap(final int currentIndex, final int newIndex, final CallbackInfo ci) {
        if (nmv$pinnedAt(currentIndex) || nmv$pinnedAt(newIndex)) ci.cancel();
    }

    @Inject(method = "replace", at = @At("HEAD"), cancellable = true)
    private void nmv$noReplace(final int index, final ServerData data, final CallbackInfo ci) {
        if (nmv$pinnedAt(index)) ci.cancel();
    }

    @Unique
    private boolean nmv$pinnedAt(final int index) {
        // Indices out of range count as not pinned, so those calls go through to vanilla
        // unchanged.
        return index >= 0 && index < serverList.size() && PinnedServer.is(serverList.get(index));
    }
}
