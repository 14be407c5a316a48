/*
 * Copies a student from the class identified by the activity's classId into another class picked
 * in a dialog, carrying attendance, scores, comments and notes across. On click it builds the
 * target class key from year, term and the chosen index. It then appends the student to that
 * class's roster string, unless the roster is full or already holds them. Next it realigns the
 * student's per-date attendance and per-assignment scores to the target class's own dates and
 * assignments. Rows are kept in the activity's SharedPreferences as comma-separated strings padded
 * with " ," in front and " " behind, and all writes in this file are committed together at the
 * end.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

import java.util.Calendar;
import java.util.GregorianCalendar;


/**
 * Handles a pick from the class list dialog by adding the student at position to the picked class.
 */
public class AddStudentToClassListener implements DialogInterface.OnClickListener
{
    /**
     * Source of the year, term, class id, active-student arrays, preferences and editor used
     * throughout.
     */
    public final ManageStudentList activity;
    /**
     * Maps each dialog item position to the class index placed in the last two digits of the
     * target key.
     */
    public final int[] indexes;
    /**
     * Index into activeFirstNames, activeLastNames and activeIds of the student being added.
     */
    public final int position;

    public AddStudentToClassListener(ManageStudentList activity, int[] indexes, int position)
    {
        this.activity = activity;
        this.indexes = indexes;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Packs year, term and class index into one number; for example year 1, term 2 and index 7
        // give 10000 + 200 + 7 = 10207.
        int key = (activity.currentYear * 10000) + (activity.currentTerm * 100) + indexes[which];
        // Roster entry prefix "first,last,id," without the status field, so the duplicate check
        // below matches whatever status is stored.
        String student = new StringBuilder().append(activity.activeFirstNames[position]).append(",")
                .append(activity.activeLastNames[position]).append(",").append(activity.activeIds[position]).append(",").toString();

        // The default " , " splits into two padding fields and so counts as an empty roster.
        String students = PrefKeyLookup.getIndexed("classStudentNames", key, activity.prefs, " , ");
        // Each roster entry holds four fields (first, last, id, status), and two fields are
        // padding; " ,a,b,c,active, " splits into 6 fields, giving (6-2)/4 = 1 student, so the
        // limit is reached at 199 students.
        if ((students.split(",").length - 2) / 4 >= 199)
            activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.ClassHasMaxStudents));
        else if (students.contains("," + student))
            activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.StudentAlreadyPresentInClass));
        else
        {
            // For an empty roster, " , ".trim() is ",", so the result is " ,first,last,id,active,
            // ", which keeps the leading " ," and trailing ", " padding that the count above
            // relies on.
            student = " " + students.trim() + student + "active, ";
            // Only staged on the editor; nothing is saved until the commit at the end, so both
            // alert branches leave storage unchanged.
            activity.prefsEditor.putString("classStudentNames" + key, student);
            // First name, last name and id joined with no separator form the suffix of every
            // per-student key read and written below.
            String studentKey = activity.activeFirstNames[position] + activity.activeLastNames[position] +
                    activity.activeIds[position];

            // Dates of the student's current class
            String[] sessionDatesRaw = PreferenceListHelper.getSplitValues(new StringBuilder("date"), activity.classId, activity.prefs, " , ", ",");
            // The first and last split fields are padding, hence length - 2 dates read from offset
            // j + 1; the default " , " yields no dates. The entries are millisecond timestamps,
            // and a non-numeric entry makes parseLong throw.
            Long [] sessionDates = new Long[sessionDatesRaw.length - 2];
            for (int j=0; j<sessionDates.length; j++)
                sessionDates[j] = Long.parseLong(sessionDatesRaw[j + 1]);

            // Attendance marks and comments share the date row's layout, so mark l for date l sits
            // at index l + 1.
            String[] attendance = activity.prefs.getString(
                    new StringBuilder("attendance").append(activity.classId).append(studentKey).toString(), " , ").split(",");
            String[] attendanceComs = activity.prefs.getString(
                    new StringBuilder("attendanceCom").append(activity.classId).append(studentKey).toString(), " , ").split(",");

            // Dates of the target class
            String[] classDatesRaw = PreferenceSplitter.getSplitPreference("date", key, activity.prefs, " , ", ",");
            // Same padding rule as the source dates, applied to the target class's date row.
            Long [] classDates = new Long[classDatesRaw.length - 2];
            for (int j=0; j<classDates.length; j++)
                classDates[j] = Long.parseLong(classDatesRaw[j + 1]);

            // Reused for every comparison; only year, month and day are compared, so different
            // times on the same day count as the same session.
            Calendar oldDate = new GregorianCalendar();
            Calendar newDate = new GregorianCalendar();

            // Output rows start with the same " ," padding and receive exactly one field per
            // target date.
            String markedData = " ,";
            String markedComs = " ,";
            // For target dates D1 and D2, where only D2 has a source session marked P, the result
            // is " ,E,P, " and the comments row is " ,,, ".
            for (int k=0; k<classDates.length; k++)
            {
                newDate.setTimeInMillis(classDates[k]);
                boolean match = false;
                for (int l=0; l<sessionDates.length; l++)
                {
                    oldDate.setTimeInMillis(sessionDates[l]);
                    if (newDate.get(Calendar.MONTH) == oldDate.get(Calendar.MONTH)
                            && newDate.get(Calendar.DAY_OF_MONTH) == oldDate.get(Calendar.DAY_OF_MONTH)
                            && newDate.get(Calendar.YEAR) == oldDate.get(Calendar.YEAR))
                    {
                        // When several source sessions fall on the same day, only the first one is
                        // copied, keeping one field per target date.
                        if (!match)
                        {
                            markedData = new StringBuilder(markedData).append(attendance[l + 1]).append(",").toString();
                            // A comments row too short to hold index l + 1 contributes an empty
                            // comment instead of throwing.
                            if (attendanceComs.length < l + 2)
                                markedComs = markedComs + ",";
                            else
                                markedComs = new StringBuilder(markedComs).append(attendanceComs[l + 1]).append(",").toString();
                            match = true;
                        }
                    }
                }
                // A target date with no source session on the same day gets the mark E.
                if (!match)
                {
                    markedData = markedData + "E,";
                    markedComs = markedComs + ",";
                }
            }
            // Restores the trailing " " padding so the row has the same shape as the defaults.
            markedData = markedData + " ";
            markedComs = markedComs + " ";

            IndexedPreferenceWriter.writeIndexed("attendance", key, studentKey, activity.prefsEditor, markedData);
            IndexedPreferenceWriter.writeIndexed("attendanceCom", key, studentKey, activity.prefsEditor, markedComs);

            // Scores are matched per assignment only when the standardEnabled flag is the same in
            // both classes (both on or both off); otherwise every target assignment is marked
            // EXEMPT in the else branch.
            if (PrefsBooleanReader.getBoolean(new StringBuilder("standardEnabled"), activity.classId, activity.prefs, false)
                    == activity.prefs.getBoolean("standardEnabled" + key, false))
            {
                // Title and max-point rows of the source class, aligned with the student's scores
                // and comments by index k + 1.
                String[] titles = PreferenceListHelper.getSplitValues(new StringBuilder("title"), activity.classId, activity.prefs, " , ", ",");
                String[] maxPoints = PreferenceListHelper.getSplitValues(new StringBuilder("mxp"), activity.classId, activity.prefs, " , ", ",");

                String[] scores = activity.prefs.getString(
                        new StringBuilder("as").append(activity.classId).append(studentKey).toString(), " , ").split(",");
                String[] comments = activity.prefs.getString(
                        new StringBuilder("assignmentCom").append(activity.classId).append(studentKey).toString(), " , ").split(",");

                String[] stdTitles = PreferenceSplitter.getSplitPreference("title", key, activity.prefs, " , ", ",");
                String[] stdMaxPoints = PreferenceSplitter.getSplitPreference("mxp", key, activity.prefs, " , ", ",");

                String markedValues = " ,";
                String markedComments = " ,";
                // Walks the target class's assignments, skipping both padding fields, and emits
                // one score per assignment.
                for (int j=0; j<stdTitles.length - 2; j++)
                {
                    boolean match = false;
                    for (int k=0; k<titles.length - 2; k++)
                    {
                        // An assignment counts as the same only when both title and max points
                        // match exactly; the first match wins, and later duplicates are ignored.
                        if (stdTitles[j + 1].equals(titles[k + 1]) && stdMaxPoints[j + 1].equals(maxPoints[k + 1]))
                        {
                            if (!match)
                            {
                                markedValues = new StringBuilder(markedValues).append(scores[k + 1]).append(",").toString();
                                // With length k + 2, index k + 1 would be the trailing padding
                                // field, so that case is also written as an empty comment.
                                if (comments.length <= k + 2)
                                    markedComments = markedComments + ",";
                                else
                                    markedComments = new StringBuilder(markedComments).append(comments[k + 1]).append(",").toString();
                                match = true;
                            }
                        }
                    }
                    // An assignment with no counterpart in the source class gets EXEMPT and an
                    // empty comment.
                    if (!match)
                    {
                        markedValues = markedValues + "EXEMPT,";
                        markedComments = markedComments + ",";
                    }
                }
                markedValues = markedValues + " ";
                markedComments = markedComments + " ";

                IndexedPreferenceWriter.writeIndexed("as", key, studentKey, activity.prefsEditor, markedValues);
                IndexedPreferenceWriter.writeIndexed("assignmentCom", key, studentKey, activity.prefsEditor, markedComments);
            }
            else
            {
                // With mismatched flags, every target assignment is marked EXEMPT, keeping the row
                // length equal to the target's assignment count.
                String[] stdTitles = PreferenceSplitter.getSplitPreference("title", key, activity.prefs, " , ", ",");
                String markedValues = " ,";
                String markedComments = " ,";
                for (int j = 0; j < stdTitles.length - 2; j++)
                {
                    markedValues = markedValues + "EXEMPT,";
                    markedComments = markedComments + ",";
                }
                markedValues = markedValues + " ";
                markedComments = markedComments + " ";

                IndexedPreferenceWriter.writeIndexed("as", key, studentKey, activity.prefsEditor, markedValues);
                IndexedPreferenceWriter.writeIndexed("assignmentCom", key, studentKey, activity.prefsEditor, markedComments);
            }

            // Notes are carried over unchanged, with " , " used when the student has none.
            String notes = activity.prefs.getString(
                    new StringBuilder("sNotes").append(activity.classId).append(studentKey).toString(), " , ");
            IndexedPreferenceWriter.writeIndexed("sNotes", key, studentKey, activity.prefsEditor, notes);

            // Commits the roster entry and all rows staged above in one step.
            activity.prefsEditor.commit();
        }
    }
}
