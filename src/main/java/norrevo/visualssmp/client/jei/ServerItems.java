/*
 * Builds client-side ItemStacks that mirror the server's custom items. Each public factory passes
 * a vanilla base item, a model-data float, a styled name and optional lore lines to item(), which
 * sets them as data components on a new stack. line() builds the lore text that item() stores.
 * waterBottle() does not use item(), and boneEgg() adds a damage-resistance component after item()
 * returns. Every call builds a new stack, so callers may change the result without touching later
 * results.
 */
package norrevo.visualssmp.client.jei;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Client-side copies of the server's custom items: vanilla base items carrying a
 * {@code CUSTOM_MODEL_DATA} value, a non-italic custom name and optional lore.
 */
public final class ServerItems {

    // CUSTOM_MODEL_DATA values of the custom items.
    public static final float TOTEM_MODEL = 4101;
    /**
     * The values are floats because item() stores each one as the only entry in CustomModelData's
     * float list.
     */
    public static final float FIN_MODEL = 6001;
    public static final float SHARD_MODEL = 3001;
    public static final float ORCA_EGG_MODEL = 7001;
    public static final float DOPPEL_EGG_MODEL = 7002;
    public static final float AMETHYST_EGG_MODEL = 7003;
    public static final float WOODMAN_EGG_MODEL = 7004;
    public static final float TIKVI_EGG_MODEL = 7005;
    public static final float HALLOWEEN_CLOT_MODEL = 8001;
    public static final float BONE_SNAKE_EGG_MODEL = 7010;
    public static final float BONE_EGG_MODEL = 7011;

    private ServerItems() {
    }

    public static ItemStack rainTotem() {
        return item(Items.WARPED_FUNGUS_ON_A_STICK, TOTEM_MODEL,
                Component.literal("Тотем дождя").withStyle(ChatFormatting.AQUA),
                line("ПКМ — сменить дождь", ChatFormatting.GRAY),
                line("ЛКМ — призвать", ChatFormatting.GRAY));
    }

    public static ItemStack orcaFin() {
        return item(Items.PRISMARINE_SHARD, FIN_MODEL,
                Component.literal("Плавник касатки").withStyle(ChatFormatting.WHITE),
                line("Срезан с касатки", ChatFormatting.GRAY));
    }

    public static ItemStack doppelShard() {
        // The second lore line is first made non-italic by line(), then copied and given ITALIC,
        // so it renders italic while the first line stays upright.
        return item(Items.NETHERRACK, SHARD_MODEL,
                Component.literal("Осколок двойника").withStyle(ChatFormatting.DARK_RED),
                line("То, что осталось от того, кого не было", ChatFormatting.DARK_GRAY),
                line("Не переименовывается", ChatFormatting.DARK_GRAY).copy().withStyle(ChatFormatting.ITALIC));
    }

    public static ItemStack orcaEgg() {
        return item(Items.DOLPHIN_SPAWN_EGG, ORCA_EGG_MODEL,
                Component.literal("Яйцо призыва касатки").withStyle(ChatFormatting.WHITE));
    }

    public static ItemStack doppelEgg() {
        return item(Items.VILLAGER_SPAWN_EGG, DOPPEL_EGG_MODEL,
                Component.literal("Яйцо призыва двойника").withStyle(ChatFormatting.WHITE));
    }

    public static ItemStack amethystEgg() {
        return item(Items.LARGE_AMETHYST_BUD, AMETHYST_EGG_MODEL,
                Component.literal("Яйцо призыва фиолетового кролика").withStyle(ChatFormatting.WHITE));
    }

    public static ItemStack woodmanEgg() {
        return item(Items.CREAKING_SPAWN_EGG, WOODMAN_EGG_MODEL,
                Component.literal("Яйцо призыва манекена зла").withStyle(ChatFormatting.WHITE));
    }

    public static ItemStack tikviEgg() {
        return item(Items.MAGMA_CUBE_SPAWN_EGG, TIKVI_EGG_MODEL,
                Component.literal("Яйцо призыва Тикви").withStyle(ChatFormatting.WHITE));
    }

    public static ItemStack halloweenClot() {
        return item(Items.DYE.orange(), HALLOWEEN_CLOT_MODEL,
                Component.literal("Сгусток хэллоуина").withStyle(ChatFormatting.WHITE));
    }

    /** A plain vanilla water bottle. */
    public static ItemStack waterBottle() {
        // Created through PotionContents instead of item(), so it has no custom name, lore or
        // model data.
        return PotionContents.createItemStack(Items.POTION, Potions.WATER);
    }

    public static ItemStack boneSnakeEgg() {
        return item(Items.SKELETON_HORSE_SPAWN_EGG, BONE_SNAKE_EGG_MODEL,
                Component.literal("Яйцо призыва костяной змеи").withStyle(ChatFormatting.WHITE));
    }

    /** A bone that also copies netherite's DAMAGE_RESISTANT component. */
    public static ItemStack boneEgg() {
        ItemStack stack = item(Items.BONE, BONE_EGG_MODEL,
                Component.literal("Костяное яйцо").withStyle(ChatFormatting.WHITE));
        // The value comes from the netherite ingot's default components, so the bone resists the
        // same damage types netherite does.
        stack.set(DataComponents.DAMAGE_RESISTANT,
                Items.NETHERITE_INGOT.components().get(DataComponents.DAMAGE_RESISTANT));
        return stack;
    }

    private static ItemStack item(Item base, float model, Component name, Component... lore) {
        ItemStack stack = new ItemStack(base);
        // Only the float list is filled, with the single model value; the flag, string and color
        // lists stay empty.
        stack.set(DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(List.of(model), List.of(), List.of(), List.of()));
        // The name is copied before restyling so the caller's component is not mutated.
        // withItalic(false) overrides the italic style that custom names render with by default.
        stack.set(DataComponents.CUSTOM_NAME,
                name.copy().withStyle(style -> style.withItalic(false)));
        // Factories that pass no lore lines, such as orcaEgg(), get no LORE component at all.
        if (lore.length > 0) {
            // The varargs order is kept, so the first lore argument is the top tooltip line.
            stack.set(DataComponents.LORE, new ItemLore(List.of(lore)));
        }
        return stack;
    }

    private static Component line(String text, ChatFormatting color) {
        // Both color and italic are set explicitly, because lore text otherwise renders italic in
        // its default color.
        return Component.literal(text).withStyle(style -> style.withColor(color).withItalic(false));
    }
}
