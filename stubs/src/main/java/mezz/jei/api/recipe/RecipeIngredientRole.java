// Stand-in for JEI: the role an ingredient plays in a recipe.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    /**
     * This stub has only OUTPUT; JEI also has INPUT, CATALYST and RENDER_ONLY.
     */
    OUTPUT
}
