// Stand-in for JEI: an ingredient in a role, that recipe views focus on.
package mezz.jei.api.recipe;

public interface IFocus<V> {
}
