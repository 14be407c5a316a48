/*
 * Applies the attendance message options chosen in a dialog and starts sending. onClick copies the
 * three checkbox states into the activity's flags. It then marks the filter as attendance and
 * launches SendMessagesTask, which runs with those settings.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.widget.CheckBox;

public class AttendanceOptionsClickListener implements DialogInterface.OnClickListener {

    final public CheckBox smsStudentsBox;
    final public CheckBox emailStudentsBox;
    final public CheckBox parentsBox;

    public final TeacherAidePro activity;

    public AttendanceOptionsClickListener(TeacherAidePro activity, int position, CheckBox smsStudentsBox, CheckBox emailStudentsBox, CheckBox parentsBox) {

        this.activity = activity;
        this.smsStudentsBox = smsStudentsBox;
        this.emailStudentsBox = emailStudentsBox;
        this.parentsBox = parentsBox;

    }

    public void onClick(@SuppressWarnings("unused")DialogInterface dialog, int position) {

        // All three flags are cleared first so a choice from an earlier dialog does not carry over
        // when its box is now unchecked.
        activity.smsStudents = false;
        activity.emailStudents = false;
        activity.notifyParents = false;
        activity.currentFilter = "attendance";

        if (smsStudentsBox.isChecked()) activity.smsStudents = true;
        if (emailStudentsBox.isChecked()) activity.emailStudents = true;
        if (parentsBox.isChecked()) activity.notifyParents = true;

        // The flags above must be set before execute, since they are assigned just ahead of the
        // task starting.
        activity.new SendMessagesTask().execute("hi", null, null);

    }

}
