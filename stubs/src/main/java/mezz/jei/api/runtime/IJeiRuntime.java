// Stand-in for JEI: JEI's services while it is running.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IJeiHelpers getJeiHelpers();

    IIngredientFilter getIngredientFilter();

    IRecipesGui getRecipesGui();
}
