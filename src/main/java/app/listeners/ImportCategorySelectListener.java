/*
 * Saves the tapped category on the import screen and shows it on the category button. The dialog's
 * items must be the same array, in the same order, as categories.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;

/**
 * The category picked for the imported assignment.
 */
public class ImportCategorySelectListener implements DialogInterface.OnClickListener {

    public final ImportAssignmentsCSVAuto auto;
    public final String[] categories;

    public ImportCategorySelectListener(ImportAssignmentsCSVAuto auto, String[] categories) {
        this.auto = auto;
        this.categories = categories;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ImportClassSelectListener clears this choice whenever the class changes.
        auto.selectedCategory = categories[which];
        auto.categoryButton.setText(categories[which]);
    }
}
