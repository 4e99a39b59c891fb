// Stand-in for Minecraft: the vanilla items, each registered under its vanilla id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    /**
     * Only a subset of the vanilla items is listed in this stub.
     */
    public static final Item AIR = get("air");
    public static final Item BARRIER = get("barrier");
    public static final Item BEDROCK = get("bedrock");
    public static final Item BLUE_EGG = get("blue_egg");
    public static final Item BONE = get("bone");
    public static final Item CREAKING_SPAWN_EGG = get("creaking_spawn_egg");
    public static final Item DOLPHIN_SPAWN_EGG = get("dolphin_spawn_egg");
    public static final Item IRON_CHAIN = get("iron_chain");
    public static final Item LARGE_AMETHYST_BUD = get("large_amethyst_bud");
    public static final Item MAGMA_CREAM = get("magma_cream");
    public static final Item MAGMA_CUBE_SPAWN_EGG = get("magma_cube_spawn_egg");
    public static final Item MOSS_BLOCK = get("moss_block");
    public static final Item NAUTILUS_SHELL = get("nautilus_shell");
    public static final Item NETHERITE_INGOT = get("netherite_ingot");
    public static final Item NETHERRACK = get("netherrack");
    public static final Item PAPER = get("paper");
    public static final Item POTION = get("potion");
    public static final Item PRISMARINE_SHARD = get("prismarine_shard");
    public static final Item RABBIT_SPAWN_EGG = get("rabbit_spawn_egg");
    public static final Item SKELETON_HORSE_SPAWN_EGG = get("skeleton_horse_spawn_egg");
    public static final Item SPAWNER = get("spawner");
    public static final Item SPIDER_EYE = get("spider_eye");
    public static final Item SPYGLASS = get("spyglass");
    public static final Item SULFUR_CUBE_SPAWN_EGG = get("sulfur_cube_spawn_egg");
    public static final Item TOTEM_OF_UNDYING = get("totem_of_undying");
    public static final Item VILLAGER_SPAWN_EGG = get("villager_spawn_egg");
    public static final Item WARPED_FUNGUS_ON_A_STICK = get("warped_fungus_on_a_stick");
    public static final Dyes DYE = new Dyes();

    private Items() {
    }

    private static Item get(String name) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(name));
    }

    // The dyes by colour.
    public static final class Dyes {
        public Item orange() {
            return get("orange_dye");
        }
    }
}
