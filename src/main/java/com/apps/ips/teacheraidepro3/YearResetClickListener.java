/*
 * Switches the app back to year 0 and rebuilds the main screen for it. The click saves the year,
 * recomputes classId, and reloads term, period and class data. It then resets the labels and
 * selection, redraws the grid and dismisses the dialog. The calls run in order because each load
 * fills arrays that the following steps read.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.view.View;

public class YearResetClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public final TeacherAidePro activity;

    public YearResetClickListener(TeacherAidePro activity, Dialog dialog) {

        this.activity = activity;
        this.dialog = dialog;

    }

    public void onClick(@SuppressWarnings("unused")View view) {

        activity.addFab.show();

        activity.clearSelection();

        activity.currentYear = 0;
        // commit writes the preference synchronously, so the saved year is set before the reloads
        // below.
        activity.prefsEditor.putInt("currentYear", 0);
        activity.prefsEditor.commit();

        activity.invalidateOptionsMenu();
        activity.updateIconColors();

        // The class key packs year, term and period into one number; for example, year 0, term 2
        // and period 3 give 203.
        activity.classId = activity.currentYear * 10000 + activity.currentTerm * 100 + activity.currentPeriod;

        activity.loadTermNames();
        activity.loadPeriodData();

        // Stored names use "*!" where the label shows a comma. termNames and classNames are read
        // here after the loads above have filled them.
        activity.periodLabel.setText(activity.yearNames[activity.currentYear].replace("*!", ","));
        activity.secondaryLabel.setText(activity.termNames[activity.currentTerm].replace("*!", ","));
        activity.classLabel.setText(activity.classNames[activity.currentPeriod].replace("*!", ","));

        // -1 clears any assignment or column selection left from the previous year.
        activity.selectedAssignmentIndex = -1;
        activity.selectedColumn = -1;
        activity.loadClassData();
        activity.new ThumbnailLoadTask().execute("hi", null, null);

        activity.refreshStudentList();
        activity.rebuildGrid(true);

        // The dialog is closed only after the screen has been rebuilt.
        dialog.dismiss();

    }

}
