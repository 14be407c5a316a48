package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

public class ManageStudentSortListener implements DialogInterface.OnClickListener {

    public final ManageStudentList studentList;

    public ManageStudentSortListener(ManageStudentList studentList) {
        this.studentList = studentList;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The chosen item's position becomes the sort order before the sort task starts.
        studentList.sortIndex = id;
        studentList.new SortStudentsTask().execute("hi", null, null);
    }
}
