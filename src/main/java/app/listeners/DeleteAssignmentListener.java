package app.listeners;

import android.content.DialogInterface;

import androidx.activity.b_2;
import com.apps.ips.teacheraidepro3.TeacherAidePro;
import joins.CsvIntAppender;
import joins.StringJoiner;
import strings.StringUtils;

/**
 * Removes the assignment at column, compacts every per-assignment array and rewrites all stored
 * lists for this class key.
 */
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
            // The old last column is left as it was, but after the decrement it lies beyond
            // assignmentCount2 and is never written back below.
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
        // If the last column was selected, the selection steps back because that index no longer
        // exists: count 5 and index 4 gives index 3. With a single assignment it becomes -1.
        if (activity.selectedAssignmentIndex == activity.assignmentCount2 - 1)
            activity.selectedAssignmentIndex--;
        activity.assignmentCount2--;

        for (int x = 0; x < activity.studentCount; x++) {
            String studentKey = activity.firstNames[x] + activity.lastNames[x] + activity.studentIds[x];
            // Stored lists open with " ," and get a trailing space after the loop, the same
            // framing the other stored lists use.
            String scores = " ,";
            String comments = " ,";
            for (int y = 0; y < activity.assignmentCount2; y++) {
                scores = StringJoiner.join(b_2.a(scores), activity.scoreGrid[x][y], ",");
                comments = StringJoiner.join(b_2.a(comments), activity.assignmentComments[x][y], ",");
            }
            scores = StringUtils.concat(scores, " ");
            comments = StringUtils.concat(comments, " ");
            // Keys are a prefix, markingPeriodClassKey and first name, last name and id; changing
            // any of them points to a different entry.
            activity.prefsEditor.putString(b_2.a("as").append(activity.markingPeriodClassKey).append(studentKey).toString(), scores);
            activity.prefsEditor.putString(b_2.a("assignmentCom").append(activity.markingPeriodClassKey).append(studentKey).toString(), comments);
        }

        // Every assignment-level list is rebuilt from the compacted arrays, so all lists keep one
        // entry per remaining assignment in the same order.
        String titles = " ,";
        String descriptions = " ,";
        String assignmentDates = " ,";
        String maximumPoints = " ,";
        String categories = " ,";
        String classroomIds = " ,";
        for (int y = 0; y < activity.assignmentCount2; y++) {
            titles = StringJoiner.join(b_2.a(titles), activity.assignmentTitles2[y], ",");

            descriptions = StringJoiner.join(b_2.a(descriptions), activity.assignmentDescriptions2[y], ",");

            assignmentDates = b_2.a(assignmentDates).append(activity.assignmentDates[y]).append(",").toString();

            maximumPoints = CsvIntAppender.append(b_2.a(maximumPoints), activity.maxPoints[y], ",");

            categories = StringJoiner.join(b_2.a(categories), activity.categoryNames[y], ",");

            classroomIds = StringJoiner.join(b_2.a(classroomIds), activity.assignmentClassroomIds[y], ",");
        }
        PreferenceStringWriter.putJoined(titles, " ", activity.prefsEditor, b_2.a("title").append(activity.markingPeriodClassKey).toString());
        PreferenceStringWriter.putJoined(descriptions, " ", activity.prefsEditor, b_2.a("Adescription").append(activity.markingPeriodClassKey).toString());
        PreferenceStringWriter.putJoined(assignmentDates, " ", activity.prefsEditor, b_2.a("Adate").append(activity.markingPeriodClassKey).toString());
        PreferenceStringWriter.putJoined(maximumPoints, " ", activity.prefsEditor, b_2.a("mxp").append(activity.markingPeriodClassKey).toString());
        PreferenceStringWriter.putJoined(categories, " ", activity.prefsEditor, b_2.a("Acat").append(activity.markingPeriodClassKey).toString());
        PreferenceStringWriter.putJoined(classroomIds, " ", activity.prefsEditor, b_2.a("AclassroomId").append(activity.markingPeriodClassKey).toString());
        // commit() writes synchronously, so the lists are stored before the grid is rebuilt.
        activity.prefsEditor.commit();
        activity.rebuildGrid(false);
    }
}
