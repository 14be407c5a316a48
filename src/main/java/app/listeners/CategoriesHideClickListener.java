/*
 * Hides the categories screen's help overlay on click; GONE also takes it out of the layout, while
 * INVISIBLE would keep its space.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

public class CategoriesHideClickListener implements View.OnClickListener {
    public final CategoriesAndWeightingNew categories;
    public CategoriesHideClickListener(CategoriesAndWeightingNew categories) {
        this.categories = categories;
    }
    @Override
    public void onClick(View v) {
        categories.helpOverlay.setVisibility(View.GONE);
    }
}
