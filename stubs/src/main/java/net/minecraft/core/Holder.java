// Stand-in for Minecraft: a reference to a registry entry by its key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record Holder<T>(ResourceKey<T> key) {
    /**
     * Always present here; a direct holder in the game has no key.
     */
    public Optional<ResourceKey<T>> unwrapKey() {
        return Optional.of(key);
    }
}
