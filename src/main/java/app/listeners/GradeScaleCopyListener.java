package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class GradeScaleCopyListener implements DialogInterface.OnClickListener {
    public final GradeScale scale;
    public final int year;

    public GradeScaleCopyListener(GradeScale gradeScale, int year) {
        this.scale = gradeScale;
        this.year = year;
    }

    /**
     * which is the term picked in this dialog; it is combined with the year to choose what to
     * read.
     */
    public void onClick(DialogInterface dialog, int which) {
        int k;
        String preferenceName = "cn";
        String defaultValue = " ,,,,,,,,,,,,,,,,,,,,, ";
        String splitValue = ",";

        GradeScale tap = scale;

        //read the preference and parse it to build the array of period names
        String periodString[] = PreferenceSplitter.getSplitPreference(preferenceName, year * 100 + which, tap.prefs, defaultValue, splitValue);
        for (k = 0; k < tap.visibleClasses; k++) {
            // Missing or empty entries fall back to "Period" plus a 1-based number, e.g. k = 0
            // gives "Period 1". Stored "*!" is restored to commas.
            if (periodString.length > k + 1) {
                if (periodString[k + 1].equals("")) {
                    tap.copyClassNames[k] = tap.getString(R.string.Period) + " " + (k + 1);

                } else {
                    tap.copyClassNames[k] = periodString[k + 1].replace("*!", ",");
                }
            } else {
                tap.copyClassNames[k] = tap.getString(R.string.Period) + " " + (k + 1);
            }
        }
        //object array for the dialog builder
        String namePeriod[] = new String[tap.visibleClasses];
        for (int i = 0; i < tap.visibleClasses; i++) {
            namePeriod[i] = tap.copyClassNames[i];
        }

        //let the user pick the period to copy categories from
        AlertDialog.Builder copyDialog = new AlertDialog.Builder(tap);
        copyDialog.setTitle(tap.getString(R.string.CopyCategoriesClassMessage));
        // The next dialog gets both the year and which, so the copy can find its source.
        copyDialog.setItems(namePeriod, new GradeScaleDialogListener(tap, year, which));
        AlertDialog copyalertDialog = copyDialog.create();
        copyalertDialog.show();
    }
}
