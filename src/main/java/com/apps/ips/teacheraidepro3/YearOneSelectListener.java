/*
 * Switches the gradebook to year 1 and reloads all of the year's state on the owning activity. It
 * saves the choice in preferences, rebuilds the class id and loads term and period names. It then
 * refreshes the labels, clears the selection and reloads class data, thumbnails, the student list
 * and the grid before closing the dialog.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.view.View;

public class YearOneSelectListener implements View.OnClickListener {
    public final TeacherAidePro teacherAidePro;
    public final Dialog dialog;

    public YearOneSelectListener(TeacherAidePro owner, Dialog dialog) {
        this.teacherAidePro = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.teacherAidePro.addFab.show();
        this.teacherAidePro.clearSelection();
        this.teacherAidePro.currentYear = 1;
        // commit() writes the preference synchronously before the reload steps run.
        this.teacherAidePro.prefsEditor.putInt("currentYear", 1);
        this.teacherAidePro.prefsEditor.commit();
        this.teacherAidePro.invalidateOptionsMenu();
        this.teacherAidePro.updateIconColors();
        // The class id packs year, term and period as year*10000 + term*100 + period. Year 1, term
        // 2, period 3 gives 10203.
        this.teacherAidePro.classId = (this.teacherAidePro.currentYear * 10000) + (this.teacherAidePro.currentTerm * 100) + this.teacherAidePro.currentPeriod;
        this.teacherAidePro.loadTermNames();
        this.teacherAidePro.loadPeriodData();
        // Names are loaded just above, before these lookups; stored "*!" sequences are shown as
        // commas.
        this.teacherAidePro.periodLabel.setText(this.teacherAidePro.yearNames[this.teacherAidePro.currentYear].replace("*!", ","));
        this.teacherAidePro.secondaryLabel.setText(this.teacherAidePro.termNames[this.teacherAidePro.currentTerm].replace("*!", ","));
        this.teacherAidePro.classLabel.setText(this.teacherAidePro.classNames[this.teacherAidePro.currentPeriod].replace("*!", ","));
        // The selection is reset to -1 before loadClassData so no old assignment or column stays
        // selected.
        this.teacherAidePro.selectedAssignmentIndex = -1;
        this.teacherAidePro.selectedColumn = -1;
        this.teacherAidePro.loadClassData();
        this.teacherAidePro.new ThumbnailLoadTask().execute("hi", null, null);
        this.teacherAidePro.refreshStudentList();
        this.teacherAidePro.rebuildGrid(true);
        dialog.dismiss();
    }
}
