// Stand-in for Minecraft: the custom model data of an item.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    // Null when there is no float at that index.
    public Float getFloat(int index) {
        return index < floats.size() ? floats.get(index) : null;
    }
}
