/*
 * Saves combined term grades as a new gradebook in a chosen class slot. On a dialog choice it maps
 * the picked row to a class number, reloads students and computes grades, then writes preference
 * strings for that class: assignment titles, dates, max points, categories and weights, one grade
 * string per student, the year's term names and the class's period names. Every list is
 * comma-separated text that starts with " ," and is handed to
 * PreferenceStringWriter.putConcatenated with a " " argument; commas inside names become "*!". All
 * writes go through grades.prefsEditor and are committed once at the end, before an alert is
 * shown.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.CombineTermGrades;
import com.apps.ips.teacheraidepro3.R;


public class CombineTermGradesSaveListener implements DialogInterface.OnClickListener {
    public final CombineTermGrades grades;
    public final int[] indices;

    public CombineTermGradesSaveListener(CombineTermGrades combineTermGrades, int[] indicies) {
        grades = combineTermGrades;
        indices = indicies;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row picked in the dialog; indices maps that row to the class number used in
        // every key below.
        int classID = indices[which];

        // loadStudents runs before computeGrades, and the student loop below reads studentCount,
        // names, ids and gradeMatrix from grades.
        grades.loadStudents();
        grades.computeGrades();

        // Key suffix packs year, class and period into one number: year 2, class 3, period 1 gives
        // 2*10000 + 3*100 + 1 = 20301. A period of 100 or more spills into the class digits, and a
        // class of 100 or more spills into the year digits.
        int classIndex = classID * 100 + grades.currentYear * 10000 + grades.currentPeriod;
        // Reads the current class's classStudentNames entry (grades.classId, default " , ") and
        // copies it to the new class key, so the new gradebook has the same roster.
        String savedClassStudentNames = PreferenceKeyHelper.getPreferenceString(
                new StringBuilder("classStudentNames"),
                grades.classId,
                grades.prefs,
                " , ");
        SharedPrefsWriter.putIndexedString("classStudentNames", classIndex,
                grades.prefsEditor, savedClassStudentNames);

        // The new gradebook has categories and weighting turned on, because each term becomes its
        // own weighted category below.
        SharedPrefsUtil.putFlag("categoryEnabled", classIndex, grades.prefsEditor, true);
        SharedPrefsUtil.putFlag("weightingEnabled", classIndex, grades.prefsEditor, true);

        // Each list starts with " ,", so after splitting on commas element 0 is a blank and real
        // entries start at index 1.
        String classTitles = " ,";
        String classDesc = " ,";
        String classDate = " ,";
        String classMaxPoints = " ,";
        String classCategories = " ,";
        String classClassroomIds = " ,";
        String classWeighting = " ,";

        // One assignment is added per checked term, out of six. An unchecked term adds nothing to
        // any list, so every list keeps the same count of entries.
        for (int term = 0; term < 6; term++) {
            if (grades.termChecks[term].isChecked()) {
                // Commas in a term name become "*!" so that the name isn't split into two entries.
                classTitles = new StringBuilder(classTitles).append(grades.termNames[term].replace(",", "*!")).append(",").toString();
                classDesc = classDesc + ",";
                // Every combined assignment gets the current time as its date.
                classDate = new StringBuilder(classDate).append(System.currentTimeMillis())
                        .append(",").toString();
                classMaxPoints = classMaxPoints + "100,";
                classCategories = new StringBuilder(classCategories).append(grades.getString(R.string.Term))
                        .append(" ").append(term + 1).append(",").toString();
                classClassroomIds = classClassroomIds + ",";
                // Weighting stores pairs, so each checked term adds two entries: its category
                // label (the Term string plus term+1), then termWeights[term].
                classWeighting = new StringBuilder(classWeighting).append(grades.getString(R.string.Term))
                                .append(" ").append(term + 1)
                                .append(",").append(grades.termWeights[term]).append(",").toString();
            }
        }

        PreferenceStringWriter.putConcatenated(classTitles, " ", grades.prefsEditor,
                "title" + classIndex);
        PreferenceStringWriter.putConcatenated(classDesc, " ", grades.prefsEditor,
                "Adescription" + classIndex);
        PreferenceStringWriter.putConcatenated(classDate, " ", grades.prefsEditor,
                "Adate" + classIndex);
        PreferenceStringWriter.putConcatenated(classMaxPoints, " ", grades.prefsEditor,
                "mxp" + classIndex);
        PreferenceStringWriter.putConcatenated(classCategories, " ", grades.prefsEditor,
                "Acat" + classIndex);
        PreferenceStringWriter.putConcatenated(classClassroomIds, " ", grades.prefsEditor,
                "AclassroomId" + classIndex);
        PreferenceStringWriter.putConcatenated(classWeighting, " ", grades.prefsEditor,
                "w" + classIndex);

        // Each student's grade and comment lists line up with the assignment lists: one entry per
        // checked term.
        for (int studentIndex = 0; studentIndex < grades.studentCount; studentIndex++) {
            // The student key is first name, last name and id joined with no separator.
            String student = grades.studentFirstNames[studentIndex] + grades.studentLastNames[studentIndex] +
                    grades.studentIds[studentIndex];
            String studentGrades = " ,";
            String studentComments = " ,";
            for (int term = 0; term < 6; term++) {
                if (grades.termChecks[term].isChecked()) {
                    // A grade of -1.0 means there is no grade for that term, so it is stored as an
                    // empty entry rather than a number.
                    if (grades.gradeMatrix[studentIndex][term] != -1.0) {
                        studentGrades = new StringBuilder(studentGrades)
                                .append(grades.gradeMatrix[studentIndex][term])
                                .append(",").toString();
                    } else {
                        studentGrades = studentGrades + ",";
                    }
                    studentComments = studentComments + ",";
                }
            }
            PreferenceStringWriter.putConcatenated(studentGrades, " ", grades.prefsEditor,
                    "as" + classIndex + student);
            grades.prefsEditor.putString("assignmentCom" + classIndex + student,
                    studentComments + " ");
        }

        // Entry classID of termNames is set to the combined-grades menu label before the six term
        // names are saved for the current year.
        grades.termNames[classID] = grades.getString(R.string.MenuCombineTermGrades);
        String termNamesString = " ,";
        for (int term = 0; term < 6; term++) {
            termNamesString = new StringBuilder(termNamesString).append(grades.termNames[term].replace(",", "*!")).append(",").toString();
        }
        PreferenceStringWriter.putConcatenated(termNamesString, " ", grades.prefsEditor,
                new StringBuilder("termNames").append(grades.currentYear).toString());

        // Up to 20 period names are rebuilt for the class. Saved names are kept, and empty or
        // missing ones fall back to the Period string plus the 1-based number.
        String[] classNamePeriods = new String[20];
        String classNamePeriodPreference = new StringBuilder("cn")
                .append(grades.currentYear * 100 + classID).toString();
        String[] classNamePeriodsSplit = grades.prefs.getString(classNamePeriodPreference, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int period = 0; period < grades.maxPeriods; period++) {
            // Entry period+1 holds period, because element 0 is the leading blank. A period beyond
            // the split length gets the default name.
            if (classNamePeriodsSplit.length > period + 1) {
                if (classNamePeriodsSplit[period + 1].equals("")) {
                    classNamePeriods[period] = grades.getString(R.string.Period) + " " + (period + 1);
                } else {
                    classNamePeriods[period] = classNamePeriodsSplit[period + 1];
                }
            } else {
                classNamePeriods[period] = grades.getString(R.string.Period) + " " + (period + 1);
            }
        }
        // The current period's name is replaced with periodNames, with commas escaped as
        // elsewhere.
        classNamePeriods[grades.currentPeriod] = grades.periodNames[grades.currentPeriod].replace(",", "*!");
        String classNamePeriodsString = " ,";
        for (int period = 0; period < 20; period++) {
            classNamePeriodsString =
                    new StringBuilder(classNamePeriodsString).append(classNamePeriods[period]).append(",").toString();
        }
        PreferenceStringWriter.putConcatenated(classNamePeriodsString, " ", grades.prefsEditor,
                new StringBuilder("cn")
                        .append(grades.currentYear * 100 + classID).toString());
        // commit writes every edit above synchronously in one batch before the alert appears.
        grades.prefsEditor.commit();
        grades.showAlert(grades.getString(R.string.Alert),
                grades.getString(R.string.SavedFinalGradesAlertMessage));
    }
}
