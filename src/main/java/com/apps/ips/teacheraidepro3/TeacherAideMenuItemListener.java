/*
 * Handles the popup menu of one grade column, linking it with Google Classroom. The clicked item's
 * id indexes items, and its label picks the action. For the network actions, it sets activity
 * state such as gradeColumn, action, courseId and courseWorkId, and then starts the next
 * background task. That task depends on which Classroom IDs are already stored for the current
 * period and column. The other actions clear the column's stored Classroom ID or open a video.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

public class TeacherAideMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Menu labels; each menu item id must be a valid index into this array.
     */
    public final String[] items;
    /**
     * The grade column the menu was opened for; it indexes assignmentClassroomIds.
     */
    public final int position;

    public final TeacherAidePro activity;

    public TeacherAideMenuItemListener(TeacherAidePro activity, String[] items, int position) {

        this.activity = activity;
        this.items = items;
        this.position = position;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The branches are separate ifs matched by label, so one click runs every branch whose
        // string equals the clicked label.
        if (items[item.getItemId()].equals(activity.getString(R.string.AddAssignmentToClassroom))) {

            if (activity.isNetworkAvailable()) {

                // An empty key means this period has no linked course yet.
                if (!(activity.assignmentKeys[activity.currentPeriod].equals(""))) {

                    activity.gradeColumn = position;
                    activity.courseId = activity.assignmentKeys[activity.currentPeriod];
                    // With a linked course, the assignment is published to it directly.
                    activity.new PublishAssignmentTask().execute("hi", null, null);

                }

                else {

                    // Without a linked course, action records the pending step so the course list
                    // flow can continue with publishing after a course is chosen.
                    activity.action = "addAssignmentToClassroom";
                    activity.gradeColumn = position;
                    activity.new CourseListTask().execute("hi", null, null);

                }

            } else activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.no_network));

        }

        if (items[item.getItemId()].equals(activity.getString(R.string.ExportGradesToClassroom))) {

            activity.gradeColumn = position;

            if (activity.isNetworkAvailable()) {

                activity.action = "syncAssignmentToClassroom";
                // The counter is reset before a new sync starts.
                activity.classCount = 0;

                //Make sure that valid courseWork and course IDs exist.
                if (!(activity.assignmentKeys[activity.currentPeriod].equals("")) && !(activity.assignmentClassroomIds[position].equals(""))) {

                    activity.courseId = activity.assignmentKeys[activity.currentPeriod];
                    activity.courseWorkId = activity.assignmentClassroomIds[position];
                    // Both the course and the coursework are known, so grades go straight out.
                    activity.new GradeExportTask().execute("hi", null, null);

                }

                else if (!(activity.assignmentKeys[activity.currentPeriod].equals(""))) {

                    activity.courseId = activity.assignmentKeys[activity.currentPeriod];
                    // The course is known but the column has no coursework yet, so the assignment
                    // list is fetched to pick one.
                    activity.new AssignmentListTask().execute("hi", null, null);

                }

                else activity.new CourseListTask().execute("hi", null, null);

            } else activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.no_network));

        }

        if (items[item.getItemId()].equals(activity.getString(R.string.ImportGradesFromClassroom))) {

            activity.gradeColumn = position;

            if (activity.isNetworkAvailable()) {

                activity.action = "syncAssignmentFromClassroom";
                activity.classCount = 0;

                //Make sure that valid courseWork and course IDs exist.
                if (!(activity.assignmentKeys[activity.currentPeriod].equals("")) && !(activity.assignmentClassroomIds[position].equals(""))) {

                    activity.courseId = activity.assignmentKeys[activity.currentPeriod];
                    activity.courseWorkId = activity.assignmentClassroomIds[position];
                    // Same three-way choice as export: both IDs import directly, course only lists
                    // assignments, neither lists courses.
                    activity.new GradeImportTask().execute("hi", null, null);

                }

                else if (!(activity.assignmentKeys[activity.currentPeriod].equals(""))) {

                    activity.courseId = activity.assignmentKeys[activity.currentPeriod];
                    activity.new AssignmentListTask().execute("hi", null, null);

                }

                else activity.new CourseListTask().execute("hi", null, null);

            } else activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.no_network));

        }

        if (items[item.getItemId()].equals(activity.getString(R.string.UnlinkFromClassroom))) {

            // Clearing the ID unlinks the column; it is saved at once so the change persists.
            activity.assignmentClassroomIds[position] = "";
            activity.saveClassroomIds();
            activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.UnlinkAssignmentMessage));

        }

        if (items[item.getItemId()].equals(activity.getString(R.string.YouTubeTutorial))) {

            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=0xL8si8ACLY")));

        }

        // Returning true marks the click as handled for every item, matched or not.
        return true;

    }
}
