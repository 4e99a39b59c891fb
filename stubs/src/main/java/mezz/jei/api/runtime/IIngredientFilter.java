// Stand-in for JEI: the search box of the ingredient list.
package mezz.jei.api.runtime;

public interface IIngredientFilter {
    void setFilterText(String text);
}
