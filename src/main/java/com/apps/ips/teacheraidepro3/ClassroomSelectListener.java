/*
 * Records the chosen course for the current class period, saves the per-period course list for the
 * current year and term, then publishes an assignment or lists assignments, depending on the
 * pending action.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

public class ClassroomSelectListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;

    public ClassroomSelectListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pro.courseId = pro.classIds[which];
        pro.assignmentKeys[pro.currentPeriod] = pro.classIds[which];

        // E.g. year 3 and term 2 give key 302, so one list is stored for each year and term.
        int classKey = 100 * pro.currentYear + pro.currentTerm;

        // Stored as " ," then 20 comma-terminated ids then " ", one slot per period, so
        // assignmentKeys must hold at least 20 entries.
        String keyList = " ,";
        for (int i = 0; i < 20; i++) {
            keyList = keyList + pro.assignmentKeys[i] + ",";
        }
        keyList += " ";
        pro.prefsEditor.putString("classClassroomIds" + classKey, keyList);
        pro.prefsEditor.commit();

        if (pro.action.equals("addAssignmentToClassroom")) {
            pro.new PublishAssignmentTask().execute("hi", null, null);
        }
        else {
            pro.new AssignmentListTask().execute("hi", null, null);
        }
    }
}
