/*
 * Handles the popup menu of one attendance day, where row is that day's column index and
 * displayDate is its label for dialog titles. Each branch compares the tapped title with a
 * localized string and is checked on its own. Most branches open a follow-up dialog and hand it a
 * listener with row. The sort branch instead reorders the activity's shared roster arrays in
 * place, saves them and redraws the screen. The method returns true on every path.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.AttendanceOptionsClickListener;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles taps in an attendance day's popup menu. As in the assignment column's menu, each branch
 * matches the tapped item's title, since the items depend on the layout and on Play services.
 */
public class AttendanceDateMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final TeacherAidePro activity;
    public final int row;
    public final String displayDate;

    public AttendanceDateMenuListener(TeacherAidePro activity, int row, String displayDate) {
        this.activity = activity;
        this.row = row;
        this.displayDate = displayDate;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String title = item.getTitle().toString();
        if (title.equals(activity.getString(R.string.ShowAnotherDate))) {
            // Dates are listed newest first, as ReverseSelectionListener reads them.
            String[] dates = new String[activity.entryCount];
            SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM d", Locale.getDefault());
            for (int i = 0; i < activity.entryCount; i++) {
                // The dates are filled in reverse order. With entryCount 3, dateMillis[0] goes to
                // dates[2] and dateMillis[2] to dates[0], so list position p maps to entry
                // entryCount - 1 - p.
                dates[activity.entryCount - i - 1] = dateFormat.format(new Date(activity.dateMillis[i]));
            }
            new AlertDialog.Builder(activity).setTitle(title)
                    .setItems(dates, new ReverseSelectionListener(activity)).show();
        }
        if (title.equals(activity.getString(R.string.EditDate))) {
            // The date picker's edit path overwrites the date of column lastSeenCount.
            activity.isAddingDay = false;
            activity.lastSeenCount = row;
            // The calendar is seeded with this day's time, so the picker opens on the column's
            // current date.
            activity.calendar.setTimeInMillis(activity.dateMillis[row]);
            activity.showDatePicker();
        }
        if (title.equals(activity.getString(R.string.SortStudentsByAttendanceSymbol))) {
            // Students follow the order of the attendance codes; unmarked students come last.
            int[] ranks = new int[activity.studentCount];
            for (int i = 0; i < activity.studentCount; i++) {
                // The default rank is one past the last code, so a mark that matches no code sorts
                // after every coded one. The loop keeps the last matching index. With codes {P, A,
                // T}, a mark "A" gets rank 1 and a blank mark gets rank 3.
                ranks[i] = activity.statusCodes.length;
                for (int k = 0; k < activity.statusCodes.length; k++) {
                    if (activity.statusCodes[k].equals(activity.attendanceMarks[i][row])) ranks[i] = k;
                }
            }
            boolean swapped;
            // This is a bubble sort that swaps neighbours only when the rank is strictly greater,
            // so students with equal ranks keep their relative order. The first name, last name,
            // ID and flag arrays move together with ranks, so entry i still describes one student.
            do {
                swapped = false;
                for (int i = 0; i < activity.studentCount - 1; i++) {
                    if (ranks[i] > ranks[i + 1]) {
                        String firstName = activity.firstNames[i];
                        activity.firstNames[i] = activity.firstNames[i + 1];
                        activity.firstNames[i + 1] = firstName;
                        String lastName = activity.lastNames[i];
                        activity.lastNames[i] = activity.lastNames[i + 1];
                        activity.lastNames[i + 1] = lastName;
                        String studentId = activity.studentIds[i];
                        activity.studentIds[i] = activity.studentIds[i + 1];
                        activity.studentIds[i + 1] = studentId;
                        String info = activity.activeFlags[i];
                        activity.activeFlags[i] = activity.activeFlags[i + 1];
                        activity.activeFlags[i + 1] = info;
                        int rank = ranks[i];
                        ranks[i] = ranks[i + 1];
                        ranks[i + 1] = rank;
                        swapped = true;
                    }
                }
            } while (swapped);
            // The saved string starts with " ," and ends with " ", with four comma-separated
            // fields per student. ImportClassSelectListener reads this layout back as (pieces - 2)
            // / 4 students; for example, 2 students split into 10 pieces.
            String studentNames = " ,";
            for (int i = 0; i < activity.studentCount; i++) {
                studentNames = studentNames + activity.firstNames[i] + "," + activity.lastNames[i] + "," + activity.studentIds[i] + "," + activity.activeFlags[i] + ",";
            }
            // The string is saved under a key built from classStudentNames and activity.classId.
            PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), activity.classId, activity.prefsEditor, studentNames + " ");
            TeacherAideCommitHelper.commitAndCreate(activity.prefsEditor, activity, activity, null).execute(new String[]{"hi", null, null});
            // The student list is reloaded before refreshView so that the redraw shows the new
            // order.
            activity.refreshStudentList();
            activity.refreshView();
        }
        if (title.equals(activity.getString(R.string.AutoMessageAttendanceText))) {
            if (!activity.premiumUnlocked) {
                activity.showSubscriptionAlert(activity.getString(R.string.AvailableWithSubscription));
            } else {
                // The three boxes start unchecked. The Send listener gets the CheckBox views
                // themselves rather than their values.
                LinearLayout options = new LinearLayout(activity);
                options.setOrientation(LinearLayout.VERTICAL);
                CheckBox smsStudents = new CheckBox(activity);
                smsStudents.setText(activity.getString(R.string.Students) + ": " + activity.getString(R.string.SendSMS));
                CheckBox emailStudents = new CheckBox(activity);
                emailStudents.setText(activity.getString(R.string.Students) + ": " + activity.getString(R.string.SendEmailHeader));
                CheckBox parents = new CheckBox(activity);
                parents.setText(activity.getString(R.string.Parents));
                options.addView(smsStudents);
                options.addView(emailStudents);
                options.addView(parents);
                new AlertDialog.Builder(activity).setTitle(title + " " + displayDate).setView(options)
                        .setPositiveButton(activity.getString(R.string.Send), new AttendanceOptionsClickListener(activity, row, smsStudents, emailStudents, parents))
                        .setNeutralButton(activity.getString(R.string.SetupBulkEmail), new TeacherAideProSettingsListener(activity))
                        .setNegativeButton(activity.getString(R.string.Cancel), new EmptyClickListener(activity)).show();
            }
        }
        if (title.equals(activity.getString(R.string.AttendanceReport))) {
            // Without premium, a report is allowed only when the period, year and term indexes are
            // all 0. Any nonzero index shows the subscription alert instead.
            if (!activity.premiumUnlocked && (activity.currentPeriod != 0 || activity.currentYear != 0 || activity.currentTerm != 0)) {
                activity.showSubscriptionAlert(activity.getString(R.string.NeedSubscriptionForReport));
            } else {
                // An unnamed class falls back to a one-based period label, so currentPeriod 2
                // shows Period 3. In stored names, commas are kept as "*!" and are turned back
                // into commas here for display.
                String className = activity.classNames[activity.currentPeriod].equals("")
                        ? activity.getString(R.string.Period) + " " + (activity.currentPeriod + 1)
                        : activity.classNames[activity.currentPeriod].replace("*!", ",");
                // Item 0 reports on this class and item 1 on all classes. The listener is told
                // which day column to use.
                new AlertDialog.Builder(activity).setTitle(title + " " + displayDate)
                        .setItems(new String[]{className, activity.getString(R.string.AllClasses)},
                                new AttendanceReportDialogListener(activity, row)).show();
            }
        }
        if (title.equals(activity.getString(R.string.DeleteDayText))) {
            // Nothing is deleted until the Delete button is pressed.
            new AlertDialog.Builder(activity).setTitle(title + " " + displayDate)
                    .setPositiveButton(activity.getString(R.string.Delete), new TeacherAideProDeleteListener(activity, row))
                    .setNegativeButton(activity.getString(R.string.Cancel), new EmptyClickListener(activity)).show();
        }
        // Returning true marks the tap as handled, even when no title matched.
        return true;
    }
}
