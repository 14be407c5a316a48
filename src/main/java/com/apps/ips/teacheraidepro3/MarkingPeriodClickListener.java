/*
 * Switches the screen to the marking period tapped in a dialog: saves the choice, recomputes the
 * class id, reloads the data and labels, clears selections, redraws the grid and closes the
 * dialog.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.view.View;

public class MarkingPeriodClickListener implements View.OnClickListener {

    public final TeacherAidePro pro;
    public final int index;
    public final Dialog dialog;

    public MarkingPeriodClickListener(TeacherAidePro pro, int index, Dialog dialog) {
        this.pro = pro;
        this.index = index;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        pro.addFab.show();
        pro.clearSelection();
        // Set first because the saved preference, the class id and the term label below all read
        // it.
        pro.currentTerm = index;

        pro.prefsEditor.putInt("currentMP", pro.currentTerm);
        pro.prefsEditor.commit();

        pro.invalidateOptionsMenu();
        pro.updateIconColors();
        // E.g. year 3, term 2 and period 5 give 30205; term and period must stay below 100 for the
        // ids to stay distinct.
        pro.classId = 10000 * pro.currentYear + 100 * pro.currentTerm + pro.currentPeriod;
        pro.loadPeriodData();
        // "*!" is the stored form of a comma and is turned back for display.
        pro.secondaryLabel.setText(pro.termNames[pro.currentTerm].replace("*!", ","));
        pro.classLabel.setText(pro.classNames[pro.currentPeriod].replace("*!", ","));

        pro.selectedAssignmentIndex = -1;
        pro.selectedColumn = -1;
        pro.loadClassData();

        pro.new ThumbnailLoadTask().execute("hi", null, null);
        pro.refreshStudentList();
        pro.rebuildGrid(true);

        dialog.dismiss();
    }
}
