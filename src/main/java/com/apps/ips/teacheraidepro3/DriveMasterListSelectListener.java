package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

public class DriveMasterListSelectListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public DriveMasterListSelectListener(ManageStudentList list) {

        this.list = list;

    }

    /**
     * The chosen file's index becomes selectedFileIndex, then the file is downloaded from Drive and imported.
     */
    public void onClick(@SuppressWarnings("unused")DialogInterface dialog, int item) {

        list.selectedFileIndex = item;

        list.new DriveDownloadTask().execute("hi", null, null);

    }

}
