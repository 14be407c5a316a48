package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Copies the three option boxes into activity flags and starts the attendance report.
 */
public class AttendanceOptionsClickListener implements DialogInterface.OnClickListener {

    final public CheckBox optionBox1;
    final public CheckBox optionBox2;
    final public CheckBox optionBox3;

    public final TeacherAidePro activity;

    public AttendanceOptionsClickListener(TeacherAidePro activity, int position, CheckBox optionBox1, CheckBox optionBox2, CheckBox optionBox3) {

        this.activity = activity;
        this.optionBox1 = optionBox1;
        this.optionBox2 = optionBox2;
        this.optionBox3 = optionBox3;

    }

    public void onClick(@SuppressWarnings("unused")DialogInterface dialog, int position) {

        // The flags are cleared first so unchecked boxes turn them off. The position given to the
        // constructor is not kept.
        activity.isBusy = false;
        activity.emailStudents = false;
        activity.isFullscreen = false;
        activity.currentFilter = "attendance";

        if (optionBox1.isChecked()) activity.isBusy = true;
        if (optionBox2.isChecked()) activity.emailStudents = true;
        if (optionBox3.isChecked()) activity.isFullscreen = true;

        activity.new SendMessagesTask().execute("hi", null, null);

    }

}
