// Stand-in for JEI: a kind of ingredient, used as a token.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
