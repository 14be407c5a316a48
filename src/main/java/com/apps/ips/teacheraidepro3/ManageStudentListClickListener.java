package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

public class ManageStudentListClickListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public ManageStudentListClickListener(ManageStudentList list) {

        this.list = list;

    }

    /**
     * The chosen list index becomes pageSize, then the student list is rebuilt in the background.
     */
    public void onClick(@SuppressWarnings("unused")DialogInterface dialog, int item) {

        list.pageSize = item;

        list.new UpdateStudentListTask(null).execute("hi", null, null);

    }

}
