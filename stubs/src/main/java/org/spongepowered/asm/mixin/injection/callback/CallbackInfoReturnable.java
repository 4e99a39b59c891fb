// Stand-in for Mixin: the callback of an injector into a method that returns a value.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R value;

    public CallbackInfoReturnable(R value) {
        this.value = value;
    }

    public R getReturnValue() {
        return value;
    }

    public int getReturnValueI() {
        return (Integer) value;
    }

    public void setReturnValue(R value) {
        this.value = value;
        cancel();
    }
}
