// Stand-in for JEI: makes vanilla-style recipes for display.
package mezz.jei.api.recipe.vanilla;

import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface IVanillaRecipeFactory {
    IShapedRecipeBuilder createShapedRecipeBuilder(CraftingBookCategory category, SlotDisplay result);
}
