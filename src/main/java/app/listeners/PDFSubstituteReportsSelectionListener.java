/*
 * When the class-selection dialog is confirmed, joins the names in choices for each selected class
 * into a comma-separated label on classButton. When no class is selected, it shows the Select
 * prompt in UAColor instead.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;
import com.apps.ips.teacheraidepro3.R;

public class PDFSubstituteReportsSelectionListener implements DialogInterface.OnClickListener {

    public final PDFSubstituteReports reports;
    public final String[] choices;

    public PDFSubstituteReportsSelectionListener(PDFSubstituteReports reports, String[] choices) {
        this.reports = reports;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String text = "";
        int anchor = 0;

        // choices must have at least visibleClasses entries.
        for (int index = 0; index < reports.visibleClasses; index++) {
            if (reports.classSelected[index]) {
                // At index 0 anchor is still 0, so the first selected name is never preceded by ",
                // ".
                if (index == 0 || anchor == 0) {
                    text += choices[index];
                } else {
                    text = text + ", " + choices[index];
                }
                anchor++;
            }
        }

        // Example: with classes 0 and 2 selected out of three, the label is choices[0] + ", " +
        // choices[2], shown in the toolbar color for the current mode.
        if (anchor > 0) {

            if (reports.darkMode) {
                reports.classButton.setTextColor(reports.getColor(R.color.ToolBarColorDark));
            } else {
                reports.classButton.setTextColor(reports.getColor(R.color.ToolBarColor));
            }

            reports.classButton.setText(text);
        } else {
            reports.classButton.setTextColor(reports.getColor(R.color.UAColor));
            reports.classButton.setText(reports.getString(R.string.Select));
        }
    }
}
