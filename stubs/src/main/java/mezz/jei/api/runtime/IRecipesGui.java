// Stand-in for JEI: the recipe view.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    void show(IFocus<?> focus);
}
