// Stand-in for JEI: builds a shaped crafting recipe for display.
package mezz.jei.api.recipe.vanilla;

import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface IShapedRecipeBuilder {
    IShapedRecipeBuilder pattern(String row);

    IShapedRecipeBuilder define(char key, Ingredient ingredient);

    // The slot shows the display while matching uses the ingredient.
    IShapedRecipeBuilder define(char key, Ingredient ingredient, SlotDisplay display);

    CraftingRecipe build();
}
