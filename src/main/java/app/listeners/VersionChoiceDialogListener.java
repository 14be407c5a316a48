/*
 * Records the term picked in the import dialog. Labels and values are parallel arrays indexed by
 * the clicked position. The label is shown on the term button, the value is stored as
 * selectedTerm, and the button is recoloured.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportFromVersion2;
import com.apps.ips.teacheraidepro3.R;

public class VersionChoiceDialogListener implements DialogInterface.OnClickListener {
    public final ImportFromVersion2 importer;
    public final int[] values;
    public final String[] labels;

    public VersionChoiceDialogListener(ImportFromVersion2 importer, String[] labels, int[] values) {
        this.importer = importer;
        this.labels = labels;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        importer.termButton.setText(labels[which]);
        importer.selectedTerm = values[which];
        importer.termButton.setTextColor(importer.getColor(R.color.PColor));
    }
}
