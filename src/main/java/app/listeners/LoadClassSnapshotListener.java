/*
 * Copies a saved class snapshot into the current class when the dialog is confirmed. The snapshot
 * is addressed by a number built from the year, term and period, while the copies are written
 * through PrefsWriter under keys ending in the current classId. Every write is staged on
 * prefsEditor and handed to TeacherAideCommitHelper before the student list and grid are
 * refreshed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * OnClickListener for confirming the load of a class and period snapshot.
 * It copies the class name, student roster, seating chart data, grading
 * settings and grade scales of the saved period into the current class
 * and refreshes the screen.
 */
public class LoadClassSnapshotListener implements DialogInterface.OnClickListener {

    private final TeacherAidePro activity;

    public LoadClassSnapshotListener(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Variables
        int longTermYear = activity.currentYear;
        int longTermQuarter = activity.currentTerm;

        // Example: year 3, term 2, period 4 gives 3*10000 + 4 + 1*100 = 30104, so the keys checked
        // below look like seatingChartTemplateInt30104.
        int longTermPeriod = longTermYear * 10000 + activity.currentPeriod + (longTermQuarter - 1) * 100; //"periodLongLongTerm"
        // With the same numbers this is 3*100 + 1 = 301; the class names are read from the cn key
        // for that value but written below under cn302, built from the unadjusted term.
        int longTermQuarterYear = activity.currentYear * 100 + (longTermQuarter - 1);

        String[] cnArray = PreferenceSplitter.getSplitPreference("cn", longTermQuarterYear, activity.prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        // Element 0 of the split is the leading blank, so period p sits at index p + 1; an empty
        // slot leaves the current name untouched.
        if (!cnArray[activity.currentPeriod + 1].equals("")) {
            activity.classNames[activity.currentPeriod] = cnArray[activity.currentPeriod + 1];
            activity.classLabel.setText(activity.classNames[activity.currentPeriod].replace("*!", ","));
            String combinedClassNames = " ";

            // All 20 class names are joined, each after a comma, behind a leading space, matching
            // the layout that is split on commas above.
            for (int i = 0; i < 20; i++) {
                combinedClassNames = combinedClassNames + "," + activity.classNames[i];
            }
            int classTermYearIntegerName = activity.currentYear * 100 + activity.currentTerm;
            PreferenceStringWriter.putConcatenated(combinedClassNames, ", ", activity.prefsEditor, "cn" + classTermYearIntegerName);
        }

        String classStudentNamesString = PrefKeyLookup.getIndexed("classStudentNames", longTermPeriod, activity.prefs, " , ");
        // The roster, first seating chart and weighting string are always overwritten, with " , "
        // passed as the lookup's default when the snapshot has none.
        PrefsWriter.putIndexedString(new StringBuilder("classStudentNames"), activity.classId, activity.prefsEditor, classStudentNamesString);

        String seatCoordinatesString = PrefKeyLookup.getIndexed("seatCoordinates", longTermPeriod, activity.prefs, " , ");
        PrefsWriter.putIndexedString(new StringBuilder("seatCoordinates"), activity.classId, activity.prefsEditor, seatCoordinatesString);

        // The second seating chart, both template ints and the custom grades and grade scale are
        // copied only when the snapshot holds them, so otherwise the current class keeps its
        // values.
        if (activity.prefs.contains("seatCoordinatesTwo" + longTermPeriod)) {
            seatCoordinatesString = PrefKeyLookup.getIndexed("seatCoordinatesTwo", longTermPeriod, activity.prefs, " , ");
            PrefsWriter.putIndexedString(new StringBuilder("seatCoordinatesTwo"), activity.classId, activity.prefsEditor, seatCoordinatesString);
        }

        if (activity.prefs.contains("seatingChartTemplateInt" + longTermPeriod)) {
            int templateInt = activity.prefs.getInt("seatingChartTemplateInt" + longTermPeriod, 0);
            activity.prefsEditor.putInt("seatingChartTemplateInt" + activity.classId, templateInt);
        }

        if (activity.prefs.contains("seatingChartTemplateIntTwo" + longTermPeriod)) {
            int templateIntTwo = activity.prefs.getInt("seatingChartTemplateIntTwo" + longTermPeriod, 0);
            activity.prefsEditor.putInt("seatingChartTemplateIntTwo" + activity.classId, templateIntTwo);
        }

        // These three flags are always written; a snapshot without them sets them to false.
        boolean standardEnabled = activity.prefs.getBoolean("standardEnabled" + longTermPeriod, false);
        activity.prefsEditor.putBoolean("standardEnabled" + activity.classId, standardEnabled);

        boolean weightedGrading = activity.prefs.getBoolean("weightingEnabled" + longTermPeriod, false);
        activity.prefsEditor.putBoolean("weightingEnabled" + activity.classId, weightedGrading);

        boolean categories = activity.prefs.getBoolean("categoryEnabled" + longTermPeriod, false);
        activity.prefsEditor.putBoolean("categoryEnabled" + activity.classId, categories);

        String weightingString = PrefKeyLookup.getIndexed("w", longTermPeriod, activity.prefs, " , ");
        PrefsWriter.putIndexedString(new StringBuilder("w"), activity.classId, activity.prefsEditor, weightingString);

        if (activity.prefs.contains("customGrades" + longTermPeriod)) {
            seatCoordinatesString = PrefKeyLookup.getIndexed("customGrades", longTermPeriod, activity.prefs, " , ");
            PrefsWriter.putIndexedString(new StringBuilder("customGrades"), activity.classId, activity.prefsEditor, seatCoordinatesString);
        }

        if (activity.prefs.contains("gradeScale" + longTermPeriod)) {
            seatCoordinatesString = PrefKeyLookup.getIndexed("gradeScale", longTermPeriod, activity.prefs, " , ");
            PrefsWriter.putIndexedString(new StringBuilder("gradeScale"), activity.classId, activity.prefsEditor, seatCoordinatesString);
        }

        // The staged edits are handed to the commit helper before the student list and grid are
        // rebuilt.
        TeacherAideCommitHelper.commitAndCreate(activity.prefsEditor, activity, activity, null).execute(new String[]{"hi", null, null});

        // Refresh UI with loaded data
        activity.refreshStudentList();
        activity.rebuildGrid(true);

    }
}
