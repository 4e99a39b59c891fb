// Stand-in for Minecraft: a registry of values keyed by id.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final Identifier defaultId;
    private final Function<Identifier, T> factory;

    // An unknown id gets a new plain value from the factory; a null id gives the default entry.
    public Registry(Identifier defaultId, Function<Identifier, T> factory) {
        this.defaultId = defaultId;
        this.factory = factory;
    }

    /**
     * The game's registry never adds entries on lookup.
     */
    public T getValue(Identifier id) {
        Identifier key = id == null ? defaultId : id;
        T value = byId.get(key);
        if (value == null) {
            value = factory.apply(key);
            byId.put(key, value);
            keys.put(value, key);
        }
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
