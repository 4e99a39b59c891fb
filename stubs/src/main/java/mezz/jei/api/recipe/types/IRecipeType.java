// Stand-in for JEI: a kind of recipe, used as a token.
package mezz.jei.api.recipe.types;

public interface IRecipeType<T> {
}
