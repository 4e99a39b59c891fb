/*
 * Integrates the mod with JEI on the client. During registration it makes JEI tell apart stacks of
 * several vanilla items by their custom model data, and it adds two shaped crafting recipes whose
 * slots show server item stacks while matching plain vanilla ingredients. When JEI hands over its
 * runtime, the plugin keeps it in a static field and hides every other crafting recipe that
 * produces the rain totem. The static helpers search, showRecipe and showTotemRecipe work only
 * while that field is set. They return false before onRuntimeAvailable runs and after
 * onRuntimeUnavailable clears it.
 */
package norrevo.visualssmp.client.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.SlotDisplay;

import norrevo.visualssmp.NoMoreVisuals;

/**
 * Интеграция с JEI: подтипы серверных предметов по CUSTOM_MODEL_DATA,
 * рецепты тотема дождя и спавнера, открытие рецептов и поиска из кода мода.
 */
public final class NmvJeiPlugin implements IModPlugin {

    /** Ключ рецепта тотема дождя, добавляемого в JEI. */
    private static final ResourceKey<Recipe<?>> TOTEM_RECIPE = ResourceKey.create(Registries.RECIPE,
            NoMoreVisuals.id("rain_totem"));

    /** Runtime JEI; null, пока он недоступен. */
    private static IJeiRuntime runtime;

    @Override
    public Identifier getPluginUid() {
        return NoMoreVisuals.id("jei");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Registering CUSTOM_MODEL_DATA as the subtype component makes JEI list stacks of the same
        // item with different model data as separate entries. Server items that reuse these
        // vanilla items then appear apart from the plain item.
        registration.registerFromDataComponentTypes(Items.WARPED_FUNGUS_ON_A_STICK,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.PRISMARINE_SHARD,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.NETHERRACK,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.DOLPHIN_SPAWN_EGG,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.VILLAGER_SPAWN_EGG,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.RABBIT_SPAWN_EGG,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.LARGE_AMETHYST_BUD,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.CREAKING_SPAWN_EGG,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.MAGMA_CUBE_SPAWN_EGG,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        // The orange dye and the netherrack registered above are the base items behind the clot
        // and doppel shard slots of the spawner recipe.
        registration.registerFromDataComponentTypes(Items.DYE.orange(),
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.SKELETON_HORSE_SPAWN_EGG,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
        registration.registerFromDataComponentTypes(Items.BONE,
                new DataComponentType[]{DataComponents.CUSTOM_MODEL_DATA});
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The fin stack is used only as the display for the 'p' slot.
        ItemStack fin = ServerItems.orcaFin();
        // Each define pairs the vanilla Ingredient the recipe matches with an optional SlotDisplay
        // shown in the grid. Both 't' and 'p' match a prismarine shard, but 'p' displays the fin,
        // and 'w' matches any potion but displays the water bottle. The grid therefore shows the
        // server items while matching stays on the base item.
        CraftingRecipe totem = registration.getVanillaRecipeFactory()
                .createShapedRecipeBuilder(CraftingBookCategory.MISC, show(ServerItems.rainTotem()))
                .pattern("tkw")
                .pattern("pup")
                .pattern("nrt")
                .define('t', Ingredient.of(Items.PRISMARINE_SHARD), show(new ItemStack(Items.PRISMARINE_SHARD)))
                .define('k', Ingredient.of(Items.MOSS_BLOCK))
                .define('w', Ingredient.of(Items.POTION), show(ServerItems.waterBottle()))
                .define('p', Ingredient.of(Items.PRISMARINE_SHARD), show(fin))
                .define('u', Ingredient.of(Items.TOTEM_OF_UNDYING))
                .define('n', Ingredient.of(Items.NAUTILUS_SHELL))
                .define('r', Ingredient.of(Items.SPIDER_EYE))
                .build();
        // The holder's id is TOTEM_RECIPE, the same key hideServerTotemRecipes filters out, so
        // this recipe stays visible while other totem recipes are hidden.
        registration.addRecipes(RecipeTypes.CRAFTING, List.of(new RecipeHolder<>(TOTEM_RECIPE, totem)));
        // и рецепт спавнера
        spawnerRecipe(registration);
    }

    /** Рецепт спавнера: сгустки по углам, цепи по краям, осколок доппеля в центре. */
    private void spawnerRecipe(IRecipeRegistration registration) {
        // Built the same way as the totem recipe: orange dye is displayed as the clot and
        // netherrack as the doppel shard, and the result is a vanilla spawner.
        CraftingRecipe spawner = registration.getVanillaRecipeFactory()
                .createShapedRecipeBuilder(CraftingBookCategory.MISC, show(new ItemStack(Items.SPAWNER)))
                .pattern("CcC")
                .pattern("cDc")
                .pattern("CcC")
                .define('C', Ingredient.of(Items.DYE.orange()), show(ServerItems.halloweenClot()))
                .define('c', Ingredient.of(Items.IRON_CHAIN))
                .define('D', Ingredient.of(Items.NETHERRACK), show(ServerItems.doppelShard()))
                .build();
        registration.addRecipes(RecipeTypes.CRAFTING, List.of(new RecipeHolder<>(key("spawner"), spawner)));
    }

    /**
     * Builds a recipe-registry key in the mod's namespace, the same way TOTEM_RECIPE is built.
     */
    private static ResourceKey<Recipe<?>> key(String path) {
        return ResourceKey.create(Registries.RECIPE, NoMoreVisuals.id(path));
    }

    private static void info(IRecipeRegistration registration, ItemStack stack, String... lines) {
        Component[] text = new Component[lines.length];
        for (int i = 0; i < lines.length; i++) text[i] = Component.literal(lines[i]);
        registration.addItemStackInfo(stack, text);
    }

    // === Доступ к JEI во время игры ===

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The runtime is stored before hiding recipes. Any failure while hiding is caught inside
        // the call, so the static helpers keep working either way.
        runtime = jeiRuntime;
        hideServerTotemRecipes(jeiRuntime);
    }

    /** Скрывает все прочие крафтовые рецепты тотема дождя, оставляя только наш. */
    private static void hideServerTotemRecipes(IJeiRuntime jeiRuntime) {
        try {
            IRecipeManager recipes = jeiRuntime.getRecipeManager();
            // An OUTPUT focus on the rain totem stack limits the lookup to crafting recipes that
            // produce it. The id filter then drops the plugin's own recipe.
            IFocus<ItemStack> focus = jeiRuntime.getJeiHelpers().getFocusFactory()
                    .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, ServerItems.rainTotem());
            List<RecipeHolder<CraftingRecipe>> others = recipes.createRecipeLookup(RecipeTypes.CRAFTING)
                    .limitFocus(List.of(focus))
                    .get()
                    .filter(holder -> !holder.id().equals(TOTEM_RECIPE))
                    .toList();
            // hideRecipes is called and the count logged only when at least one other recipe was
            // found.
            if (!others.isEmpty()) {
                recipes.hideRecipes(RecipeTypes.CRAFTING, others);
                NoMoreVisuals.LOGGER.info("JEI: скрыто рецептов тотема с сервера: {}", others.size());
            }
        } catch (RuntimeException e) {
            // A RuntimeException from the lookup or from hiding is logged rather than thrown out
            // of onRuntimeAvailable.
            NoMoreVisuals.LOGGER.warn("JEI: не удалось скрыть серверный рецепт тотема: {}", e.toString());
        }
    }

    @Override
    public void onRuntimeUnavailable() {
        // Clearing the field makes the static helpers return false instead of using a runtime JEI
        // has withdrawn.
        runtime = null;
    }

    /** Ставит текст в строку поиска JEI. false — JEI сейчас неактивен. */
    public static boolean search(String text) {
        if (runtime == null) return false;
        // Replaces whatever text the JEI ingredient filter currently holds.
        runtime.getIngredientFilter().setFilterText(text);
        return true;
    }

    /** Открывает рецепты, в которых предмет стоит результатом. */
    public static boolean showRecipe(ItemStack stack) {
        if (runtime == null) return false;
        // An OUTPUT focus opens the recipe view on recipes that produce the given stack.
        runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
        return true;
    }

    /** Открывает рецепты тотема дождя. */
    public static boolean showTotemRecipe() {
        if (runtime == null) return false;
        // Same as showRecipe, with the focus fixed on the rain totem stack.
        IFocus<ItemStack> focus = runtime.getJeiHelpers().getFocusFactory()
                .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, ServerItems.rainTotem());
        runtime.getRecipesGui().show(focus);
        return true;
    }

    /** Отображение стака в сетке крафта через SlotDisplay. */
    private static SlotDisplay show(ItemStack stack) {
        // Wraps the stack in a template, so the slot shows this stack in place of the ingredient's
        // default display.
        return new SlotDisplay.ItemStackSlotDisplay(ItemStackTemplate.fromNonEmptyStack(stack));
    }
}
