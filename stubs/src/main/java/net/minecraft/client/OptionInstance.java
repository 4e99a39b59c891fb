// Stand-in for Minecraft: one game option holding a value.
package net.minecraft.client;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(T value, Consumer<T> onValueUpdate) {
        this.value = value;
        this.onValueUpdate = onValueUpdate;
    }

    public static OptionInstance<Boolean> createBoolean(String caption, TooltipSupplier<Boolean> tooltip,
            boolean initialValue, Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(initialValue, onValueUpdate);
    }

    public static <T> TooltipSupplier<T> cachedConstantTooltip(Component tooltip) {
        return value -> tooltip;
    }

    public T get() {
        return value;
    }

    // the update callback runs only when the value changes
    public void set(T value) {
        // No value check is made here, while Minecraft first validates the value against the
        // option's allowed values.
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            onValueUpdate.accept(value);
        }
    }

    public interface TooltipSupplier<T> {
        Component apply(T value);
    }
}
