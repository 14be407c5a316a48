/*
 * Handles the popup menu for one category row. Item 0 opens the edit dialog for that row. Item 1
 * deletes the row by writing the stored list again without it, then reloads the in-memory arrays
 * from preferences.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

public class CategoryMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final CategoriesAndWeightingNew categories;
    public final int position;
    public CategoryMenuListener(CategoriesAndWeightingNew categories, int position) {
        this.categories = categories;
        this.position = position;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId()==0) {
            categories.showEditCategoryDialog(position);
        }
        if (item.getItemId()==1) {
            // The stored form is " ," then name,weight pairs each followed by a comma, then a
            // trailing space. Without that space " ,A,40," would split to three parts, since split
            // drops trailing empty strings, and the count below would become zero.
            String categoriesString = " ,";
            for (int b=0; b<categories.categoryCount; b++) {
                if (b!=position) {
                    categoriesString = categoriesString + categories.categoryNames[b] + ",";
                    categoriesString = categoriesString + categories.categoryWeights[b] + ",";
                }
            }
            categories.prefsEditor.putString("w"+categories.periodKey, categoriesString + " ");
            categories.prefsEditor.commit();
            String[] categoryArray = categories.prefs.getString("w" + categories.periodKey, " , ").split(",");
            int categoryArrayLength = categoryArray.length;
            // Strips the two padding fields and counts pairs: " ,A,40,B,60, " splits into 6 parts,
            // so (6-2)/2 = 2 categories.
            categoryArrayLength = (categoryArrayLength - 2) / 2;
            categories.categoryCount = 0;
            for (int a=0; a<categoryArrayLength; a++) {
                int arrayRef = a * 2;
                // Pairs with an empty name are skipped, so categoryCount can end up lower than the
                // number of pairs read.
                if (!categoryArray[arrayRef + 1].equals("")) {
                    categories.categoryNames[categories.categoryCount] = categoryArray[arrayRef + 1];
                    categories.categoryWeights[categories.categoryCount] = categoryArray[arrayRef + 2];
                    categories.categoryCount++;
                }
            }
            categories.refreshCategoryRows();
        }
        return true;
    }
}
