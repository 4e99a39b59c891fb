// Stand-in for Minecraft: a map of data components.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable here; the game's map is read-only.
 */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) values.get(type);
    }

    // A null value removes the component.
    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null) {
            values.remove(type);
        } else {
            values.put(type, value);
        }
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }
}
