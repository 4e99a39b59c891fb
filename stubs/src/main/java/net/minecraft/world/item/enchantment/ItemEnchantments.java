// Stand-in for Minecraft: the enchantments of an item with their levels.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ItemEnchantments {
    private final Map<Identifier, Integer> levels = new LinkedHashMap<>();

    public void set(Identifier enchantment, int level) {
        levels.put(enchantment, level);
    }

    public List<Entry> entrySet() {
        return levels.entrySet().stream()
                .map(e -> new Entry(new Holder<>(ResourceKey.create(Registries.ENCHANTMENT, e.getKey())), e.getValue()))
                .toList();
    }

    // Named like the game's map entries: the enchantment and its level.
    public record Entry(Holder<Enchantment> getKey, int getIntValue) {
    }
}
