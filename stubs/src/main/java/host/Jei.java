// Host example: stands in for JEI; calls each plugin's registrations and runtime start, and prints what the plugins registered.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.vanilla.IShapedRecipeBuilder;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.SlotDisplay;

final class Jei implements ISubtypeRegistration, IRecipeRegistration, IVanillaRecipeFactory, IJeiRuntime,
        IRecipeManager, IJeiHelpers, IFocusFactory, IIngredientFilter, IRecipesGui {
    private final List<Object> recipes = new ArrayList<>();

    /** A shaped recipe as JEI's factory builds it. */
    record Shaped(SlotDisplay result, List<String> rows, Map<Character, Ingredient> keys) implements CraftingRecipe {
    }

    record Focus<V>(RecipeIngredientRole role, V ingredient) implements IFocus<V> {
    }

    private Jei() {
    }

    static void run(List<Object> plugins) {
        Jei jei = new Jei();
        // the server's own recipe for the rain totem, as JEI gets it with the server's recipes
        jei.recipes.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.parse("server:rain_totem")),
                new Shaped(new SlotDisplay.ItemStackSlotDisplay(ItemStackTemplate.fromNonEmptyStack(
                        new ItemStack(Items.WARPED_FUNGUS_ON_A_STICK))), List.of("t"), Map.of())));
        for (Object o : plugins) {
            IModPlugin plugin = (IModPlugin) o;
            System.out.println("[jei] plugin " + plugin.getPluginUid());
            plugin.registerItemSubtypes(jei);
            plugin.registerRecipes(jei);
            plugin.onRuntimeAvailable(jei);
        }
    }

    private static String name(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getHoverName().getString() + "\"";
    }

    private static String name(SlotDisplay display) {
        return display instanceof SlotDisplay.ItemStackSlotDisplay s ? name(s.stack().stack()) : String.valueOf(display);
    }

    @Override
    public void registerFromDataComponentTypes(Item item, DataComponentType<?>... types) {
        // Only prints the count, where JEI would tell the item's variants apart by these
        // components.
        System.out.println("[jei] subtypes of " + BuiltInRegistries.ITEM.getKey(item) + " by " + types.length + " component(s)");
    }

    @Override
    public IVanillaRecipeFactory getVanillaRecipeFactory() {
        return this;
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> type, List<T> list) {
        for (T r : list) {
            recipes.add(r);
            if (r instanceof RecipeHolder<?> h && h.value() instanceof Shaped s) {
                System.out.println("[jei] recipe " + h.id() + " -> " + name(s.result()) + " " + String.join("/", s.rows()));
            }
        }
    }

    @Override
    public void addItemStackInfo(ItemStack stack, Component... descriptions) {
        System.out.println("[jei] info " + name(stack) + ": " + Arrays.stream(descriptions).map(Component::getString).toList());
    }

    @Override
    public IShapedRecipeBuilder createShapedRecipeBuilder(CraftingBookCategory category, SlotDisplay result) {
        List<String> rows = new ArrayList<>();
        Map<Character, Ingredient> keys = new TreeMap<>();
        return new IShapedRecipeBuilder() {
            @Override
            public IShapedRecipeBuilder pattern(String row) {
                rows.add(row);
                return this;
            }

            @Override
            public IShapedRecipeBuilder define(char key, Ingredient ingredient) {
                keys.put(key, ingredient);
                return this;
            }

            @Override
            public IShapedRecipeBuilder define(char key, Ingredient ingredient, SlotDisplay display) {
                // The display is dropped, so only the ingredient is kept, where JEI would show the
                // display in the slot.
                return define(key, ingredient);
            }

            @Override
            public CraftingRecipe build() {
                return new Shaped(result, rows, keys);
            }
        };
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IIngredientFilter getIngredientFilter() {
        return this;
    }

    @Override
    public IRecipesGui getRecipesGui() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        // The ingredient type is ignored, where JEI uses it to type the focused ingredient.
        return new Focus<>(role, ingredient);
    }

    /** The registered recipes whose result is the focused item. */
    @Override
    @SuppressWarnings("unchecked")
    public <R> IRecipeLookup<R> createRecipeLookup(IRecipeType<R> type) {
        List<R> all = (List<R>) recipes;
        return new IRecipeLookup<>() {
            private List<? extends IFocus<?>> focuses = List.of();

            @Override
            public IRecipeLookup<R> limitFocus(Collection<? extends IFocus<?>> limit) {
                focuses = List.copyOf(limit);
                return this;
            }

            @Override
            public Stream<R> get() {
                // A recipe passes only if each focus holds an ItemStack of its shaped result's
                // item, and with no focus all pass; roles are not checked, where JEI matches
                // focuses by role against the recipe's slots.
                return all.stream().filter(r -> focuses.stream().allMatch(f -> r instanceof RecipeHolder<?> h
                        && h.value() instanceof Shaped s && s.result() instanceof SlotDisplay.ItemStackSlotDisplay d
                        && ((Focus<?>) f).ingredient() instanceof ItemStack stack && d.stack().stack().is(stack.getItem())));
            }
        };
    }

    @Override
    public <R> void hideRecipes(IRecipeType<R> type, Collection<R> hidden) {
        // Removes them from the list, so later lookups miss them, where JEI only hides them from
        // view.
        recipes.removeAll(hidden);
        System.out.println("[jei] hidden " + hidden.size() + " recipe(s)");
    }

    @Override
    public void setFilterText(String text) {
        System.out.println("[jei] search " + text);
    }

    @Override
    public void show(IFocus<?> focus) {
        System.out.println("[jei] show recipes of " + name((ItemStack) ((Focus<?>) focus).ingredient()));
    }
}
