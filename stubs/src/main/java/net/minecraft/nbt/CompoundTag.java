// Stand-in for Minecraft: a named-tag compound, kept as a plain map.
package net.minecraft.nbt;

import java.util.HashMap;

public class CompoundTag {
    final HashMap<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }
}
