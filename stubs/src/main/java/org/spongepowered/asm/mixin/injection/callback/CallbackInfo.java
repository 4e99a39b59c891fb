// Stand-in for Mixin: the callback handed to an injector; cancel() is remembered.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Unlike Mixin, never checks whether the injection is cancellable.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
