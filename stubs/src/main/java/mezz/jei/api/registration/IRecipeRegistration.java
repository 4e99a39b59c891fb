// Stand-in for JEI: where a plugin adds recipes and item notes.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    IVanillaRecipeFactory getVanillaRecipeFactory();

    <T> void addRecipes(IRecipeType<T> type, List<T> recipes);

    void addItemStackInfo(ItemStack stack, Component... descriptions);
}
