/*
 * Handles a pick in a list dialog of Dropbox files. The position is stored on the student list
 * screen first, so it is already in place when that screen's Dropbox download task is created and
 * started.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

public class DropboxMasterListSelectListener implements DialogInterface.OnClickListener {

    public final ManageStudentList studentList;

    public DropboxMasterListSelectListener(ManageStudentList studentList) {
        this.studentList = studentList;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The chosen file's position becomes selectedFileIndex before the Dropbox download starts.
        studentList.selectedFileIndex = id;
        studentList.new DropboxDownloadTask().execute("hi", null, null);
    }
}
