/*
 * Handles a pick from the period list: links the current class to the chosen classroom, names the
 * class after that period if it still has its default name, then starts the student import.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;

public class PeriodPickerListener implements DialogInterface.OnClickListener {

    public final ManageStudentList studentList;
    public final String[] periodNames;

    public PeriodPickerListener(ManageStudentList studentList,
                                String[] periodNames) {

        this.studentList = studentList;
        this.periodNames = periodNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item, used for both classKeys and periodNames.
        studentList.fetchIndex = which;
        studentList.classroomIds[studentList.currentClass] = studentList.classKeys[which];
        studentList.saveClassroomIds();
        // Only the default name, "Period" plus the 1-based class number, is replaced; a name the
        // user set is kept.
        if (studentList.classNames[studentList.currentClass].equals(studentList.getString(R.string.Period) + " " + (studentList.currentClass + 1))) {

            // Commas are stored as "*!" because the saved name list is comma-separated.
            studentList.classNames[studentList.currentClass] = periodNames[which].replace(",", "*!");
            studentList.classNameLabel.setText(periodNames[which]);
            String classNameList = " ,";

            // The whole list up to initialCapacity is rewritten, padded as " ,a,b, ".
            for (int i = 0; i < studentList.initialCapacity; i++) {

                classNameList += studentList.classNames[i] + ",";
            }

            // Names are saved per year and term; year 7 and term 3 give key 703.
            int key = (studentList.currentYear * 100) + studentList.currentTerm;
            studentList.prefsEditor.putString("cn" + key, classNameList + " ");
            studentList.prefsEditor.commit();
        }

        // Surrounding whitespace is trimmed from the names before StudentImportTask runs.
        studentList.classStudentNames = studentList.classStudentNames.trim();
        studentList.new StudentImportTask().execute("hi", null, null);
    }
}
