/*
 * A click handler for one bottom sheet option that keeps the sheet and the student list screen, so
 * one click can close the sheet and start an inner task of that screen.
 */
package com.apps.ips.teacheraidepro3;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Dismisses the bottom sheet, then starts the student list's Drive file listing.
 */
public class DriveImportSheetListener implements View.OnClickListener {

    public final ManageStudentList studentList;
    public final BottomSheetDialog sheet;

    public DriveImportSheetListener(ManageStudentList studentList, BottomSheetDialog sheet) {

        this.studentList = studentList;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {

        sheet.dismiss();
        // A new task object is created on each click, through the studentList instance it belongs
        // to.
        studentList.new DriveListFilesTask().execute("hi", null, null);
    }
}
