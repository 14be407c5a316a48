/*
 * Handles picking a coursework item from a list fetched from an online classroom, and the pending
 * action decides the result. For an import, the item is linked to the current grade column. Its
 * title, description, due date and max points are appended as a new column to the class's
 * comma-separated preference lists, and every student's lists get an empty entry. Published items
 * then fetch grades with GradeImportTask, while the others are committed, reloaded and redrawn at
 * once. A sync action exports grades, and any other action saves the ids and imports grades.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public class ImportAssignmentListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;

    public ImportAssignmentListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pro.courseWorkId = pro.assignmentIds[which];
        // Links the chosen coursework to the selected grade column before the id list is rebuilt
        // below.
        pro.assignmentClassroomIds[pro.gradeColumn] = pro.assignmentIds[which];
        StringBuilder courseWorkIds = new StringBuilder();

        if (pro.action.equals("importAssignment")) {
            courseWorkIds.append(" ,");
            // Writes entries 0 through assignmentCount2 in the form " ,id0,id1,... ", stored under
            // the class id.
            for (int q = 0; q < pro.assignmentCount2 + 1; q++) {
                courseWorkIds.append(pro.assignmentClassroomIds[q]).append(",");
            }

            String courseWorkList = courseWorkIds.toString() + " ";
            SharedPreferences.Editor prefsEditor = pro.prefsEditor;
            prefsEditor.putString("AclassroomId" + pro.classId, courseWorkList);
            // Committed now because the classroom id list is read back from prefs below and must
            // already hold the new id.
            pro.prefsEditor.commit();

            // Commas would split the stored list, so they are stored as "*!", which the display
            // code turns back into commas.
            String title = pro.assignmentTitles[which].replace(",", "*!");
            String description = pro.assignmentDescriptions[which];
            long date = pro.assignmentDueDates[which];
            int maxPoints = pro.assignmentMaxPoints[which];
            String state = pro.assignmentStates[which];

            // Missing lists default to " , ", which trims to ","; appending a first title then
            // gives e.g. " ,Quiz 1, ".
            String oldImportedAssignments = pro.prefs.getString("title" + pro.classId, " , ").trim();
            String oldImportedDescriptions = pro.prefs.getString("Adescription" + pro.classId, " , ").trim();
            String oldImportedDates = pro.prefs.getString("Adate" + pro.classId, " , ").trim();
            String oldImportedMaxPoints = pro.prefs.getString("mxp" + pro.classId, " , ").trim();
            String oldImportedCategories = pro.prefs.getString("Acat" + pro.classId, " , ").trim();
            String oldImportedClassroomIds = pro.prefs.getString("AclassroomId" + pro.classId, " , ").trim();

            StringBuilder importedAssignmentStringBuilder = new StringBuilder();
            StringBuilder importedAssignmentDescriptionStringBuilder = new StringBuilder();
            StringBuilder importedAssignmentDateStringBuilder = new StringBuilder();
            StringBuilder importedAssignmentMaxPointsStringBuilder = new StringBuilder();
            StringBuilder importedAssignmentCategoryStringBuilder = new StringBuilder();
            StringBuilder importedAssignmentClassroomIdStringBuilder = new StringBuilder();

            // Each list gains one entry: a leading space, the old list, the new value and ", ",
            // which keeps the shape of a leading space and a trailing ", ".
            importedAssignmentStringBuilder.append(" ").append(oldImportedAssignments).append(title).append(", ");
            importedAssignmentDescriptionStringBuilder.append(" ").append(oldImportedDescriptions).append(description).append(", ");
            importedAssignmentDateStringBuilder.append(" ").append(oldImportedDates).append(date).append(", ");
            importedAssignmentMaxPointsStringBuilder.append(" ").append(oldImportedMaxPoints).append(maxPoints).append(", ");
            // Category only gets an empty entry for the new column; the classroom id list already covers it.
            importedAssignmentCategoryStringBuilder.append(" ").append(oldImportedCategories).append(", ");
            // No value is appended: the list read back already holds the new id, so only the
            // leading and trailing spaces are restored.
            importedAssignmentClassroomIdStringBuilder.append(" ").append(oldImportedClassroomIds).append(" ");

            String importedAssignmentString = importedAssignmentStringBuilder.toString();
            String importedAssignmentDescriptionString = importedAssignmentDescriptionStringBuilder.toString();
            String importedAssignmentDateString = importedAssignmentDateStringBuilder.toString();
            String importedAssignmentMaxPointsString = importedAssignmentMaxPointsStringBuilder.toString();
            String importedAssignmentCategoryString = importedAssignmentCategoryStringBuilder.toString();
            String importedAssignmentClassroomCourseWorkIdString = importedAssignmentClassroomIdStringBuilder.toString();

            prefsEditor = pro.prefsEditor;
            prefsEditor.putString("title" + pro.classId, importedAssignmentString);

            prefsEditor = pro.prefsEditor;
            prefsEditor.putString("Adescription" + pro.classId, importedAssignmentDescriptionString);

            prefsEditor = pro.prefsEditor;
            prefsEditor.putString("Adate" + pro.classId, importedAssignmentDateString);

            prefsEditor = pro.prefsEditor;
            prefsEditor.putString("mxp" + pro.classId, importedAssignmentMaxPointsString);

            prefsEditor = pro.prefsEditor;
            prefsEditor.putString("Acat" + pro.classId, importedAssignmentCategoryString);

            prefsEditor = pro.prefsEditor;
            prefsEditor.putString("AclassroomId" + pro.classId, importedAssignmentClassroomCourseWorkIdString);

            // Setting -1 clears the selected column now that the column count has changed.
            pro.selectedAssignmentIndex = -1;
            // Published items only get an empty comment entry per student; their grade lists are
            // left to GradeImportTask, which runs after the loop.
            if (state.equals("PUBLISHED")) {
                for (int w = 0; w < pro.studentCount; w++) {
                    // The student key is first name, last name and id run together, matching the
                    // per-student preference keys.
                    String lastAndFirst = pro.firstNames[w] + pro.lastNames[w] + pro.studentIds[w];
                    String oldAssignmentCommentString =
                            pro.prefs.getString("assignmentCom" + pro.classId + lastAndFirst, " , ").trim();

                    StringBuilder assignmentCommentStringBuilder = new StringBuilder();
                    assignmentCommentStringBuilder.append(" ").append(oldAssignmentCommentString).append(", ");
                    String assignmentCommentString = assignmentCommentStringBuilder.toString();

                    pro.prefsEditor.putString("assignmentCom" + pro.classId + lastAndFirst, assignmentCommentString);
                }
                pro.new GradeImportTask().execute("hi", null, null);
            }
            else {
                for (int w = 0; w < pro.studentCount; w++) {
                    String lastAndFirst = pro.firstNames[w] + pro.lastNames[w] + pro.studentIds[w];

                    String oldAssignmentString =
                            pro.prefs.getString("as" + pro.classId + lastAndFirst, " , ").trim();
                    String oldAssignmentCommentString =
                            pro.prefs.getString("assignmentCom" + pro.classId + lastAndFirst, " , ").trim();

                    StringBuilder assignmentStringBuilder = new StringBuilder();
                    StringBuilder assignmentCommentStringBuilder = new StringBuilder();

                    // Adds an empty grade and an empty comment for the new column, so each
                    // student's lists stay as long as the column lists.
                    assignmentStringBuilder.append(" ").append(oldAssignmentString).append(", ");
                    assignmentCommentStringBuilder.append(" ").append(oldAssignmentCommentString).append(", ");

                    String assignmentString = assignmentStringBuilder.toString();
                    String assignmentCommentString = assignmentCommentStringBuilder.toString();

                    pro.prefsEditor.putString("as" + pro.classId + lastAndFirst, assignmentString);
                    pro.prefsEditor.putString("assignmentCom" + pro.classId + lastAndFirst, assignmentCommentString);
                }
                // Committed before loadClassData so that the reload reads the new column.
                pro.prefsEditor.commit();

                pro.loadClassData();
                pro.rebuildGrid(true);
            }
        }
        else if (pro.action.equals("syncAssignmentToClassroom")) {
            pro.new GradeExportTask().execute("hi", null, null);
        }
        else {
            // Other actions save the id list before importing grades.
            pro.saveClassroomIds();
            pro.new GradeImportTask().execute("hi", null, null);
        }
    }
}
