/*
 * Dialog click handler that deletes one assignment column from the activity's grade book. It
 * shifts every later column's title, description, date, category, maximum points, classroom id,
 * scores and comments one place left and shrinks the assignment count. It then rewrites each
 * student's score and comment lists and the class's six per-assignment lists to preferences,
 * commits once and asks the activity to rebuild its grid. The column index is fixed when the
 * listener is made, so it must still match the arrays when the click arrives.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class DeleteAssignmentListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro activity;
    private final int column;

    public DeleteAssignmentListener(TeacherAidePro teacherAidePro, int xPosition) {
        this.activity = teacherAidePro;
        this.column = xPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Shift the following assignments one column to the left
        for (int y = column; y < activity.assignmentCount2 - 1; y++) {
            // The copy stops at count - 2 because source index count - 1 is the last filled
            // column; that last slot keeps stale data but falls outside the range once the count
            // drops.
            activity.assignmentTitles2[y] = activity.assignmentTitles2[y + 1];
            activity.assignmentDescriptions2[y] = activity.assignmentDescriptions2[y + 1];
            activity.assignmentDates[y] = activity.assignmentDates[y + 1];
            activity.categoryNames[y] = activity.categoryNames[y + 1];
            activity.maxPoints[y] = activity.maxPoints[y + 1];
            activity.assignmentClassroomIds[y] = activity.assignmentClassroomIds[y + 1];
            for (int x = 0; x < activity.studentCount; x++) {
                activity.scoreGrid[x][y] = activity.scoreGrid[x][y + 1];
                activity.assignmentComments[x][y] = activity.assignmentComments[x][y + 1];
            }
        }
        // If the selection sits on the last column, which no longer exists after the shift, it
        // moves one left: count 5 with selection 4 gives 3.
        if (activity.selectedAssignmentIndex == activity.assignmentCount2 - 1)
            activity.selectedAssignmentIndex--;
        activity.assignmentCount2--;

        for (int x = 0; x < activity.studentCount; x++) {
            String studentKey = activity.firstNames[x] + activity.lastNames[x] + activity.studentIds[x];
            // Each list starts with " ," and ends with " " after the last comma, so scores 90 and
            // 85 are saved as " ,90,85, ".
            String scores = " ,";
            String comments = " ,";
            for (int y = 0; y < activity.assignmentCount2; y++) {
                scores = new StringBuilder(scores).append(activity.scoreGrid[x][y]).append(",").toString();
                comments = new StringBuilder(comments).append(activity.assignmentComments[x][y]).append(",").toString();
            }
            scores = scores + " ";
            comments = comments + " ";
            // Keys are a prefix, classId and first name, last name and id; changing
            // any of them points to a different entry.
            activity.prefsEditor.putString(new StringBuilder("as").append(activity.classId).append(studentKey).toString(), scores);
            activity.prefsEditor.putString(new StringBuilder("assignmentCom").append(activity.classId).append(studentKey).toString(), comments);
        }

        String titles = " ,";
        String descriptions = " ,";
        String assignmentDates = " ,";
        String maximumPoints = " ,";
        String categories = " ,";
        String classroomIds = " ,";
        // All six lists are built in the same loop, so position y refers to the same assignment in
        // every list.
        for (int y = 0; y < activity.assignmentCount2; y++) {
            titles = new StringBuilder(titles).append(activity.assignmentTitles2[y]).append(",").toString();

            descriptions = new StringBuilder(descriptions).append(activity.assignmentDescriptions2[y]).append(",").toString();

            assignmentDates = new StringBuilder(assignmentDates).append(activity.assignmentDates[y]).append(",").toString();

            maximumPoints = new StringBuilder(maximumPoints).append(activity.maxPoints[y]).append(",").toString();

            categories = new StringBuilder(categories).append(activity.categoryNames[y]).append(",").toString();

            classroomIds = new StringBuilder(classroomIds).append(activity.assignmentClassroomIds[y]).append(",").toString();
        }
        // Each list goes to a key made of its prefix and the class id, with the closing space
        // passed separately.
        PreferenceStringWriter.putConcatenated(titles, " ", activity.prefsEditor, new StringBuilder("title").append(activity.classId).toString());
        PreferenceStringWriter.putConcatenated(descriptions, " ", activity.prefsEditor, new StringBuilder("Adescription").append(activity.classId).toString());
        PreferenceStringWriter.putConcatenated(assignmentDates, " ", activity.prefsEditor, new StringBuilder("Adate").append(activity.classId).toString());
        PreferenceStringWriter.putConcatenated(maximumPoints, " ", activity.prefsEditor, new StringBuilder("mxp").append(activity.classId).toString());
        PreferenceStringWriter.putConcatenated(categories, " ", activity.prefsEditor, new StringBuilder("Acat").append(activity.classId).toString());
        PreferenceStringWriter.putConcatenated(classroomIds, " ", activity.prefsEditor, new StringBuilder("AclassroomId").append(activity.classId).toString());
        // Every edit above reaches storage in this single commit; rebuildGrid runs after it so the
        // redrawn grid matches what was saved.
        activity.prefsEditor.commit();
        activity.rebuildGrid(false);
    }
}
