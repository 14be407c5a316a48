package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

public class DriveMasterListSelectListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public DriveMasterListSelectListener(ManageStudentList list) {

        this.list = list;

    }

    /**
     * The chosen file's index becomes pageSize, then the file is downloaded from Drive and imported.
     */
    public void onClick(@SuppressWarnings("unused")DialogInterface dialog, int item) {

        list.pageSize = item;

        list.new DriveDownloadTask().execute("hi", null, null);

    }

}
