// Stand-in for Minecraft: the game's built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Identifier.withDefaultNamespace("air"), id -> new Block());
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"), id -> new Item());
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(Identifier.withDefaultNamespace("pig"), id -> new EntityType<>());

    private BuiltInRegistries() {
    }
}
