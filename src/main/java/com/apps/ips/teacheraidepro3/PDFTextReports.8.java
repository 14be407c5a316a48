package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogBuilderUtil;
import app.listeners.DateRangeListener2;
import app.listeners.EndDateClickListener;
import app.listeners.PDFReportsDismissListener;
import app.listeners.PreferenceListHelper;
import app.listeners.PreferenceSplitter;
import app.listeners.PreferenceSplitter2;
import app.listeners.PreferenceKeyHelper;
import app.listeners.SeatingChartRenderer;
import app.listeners.StartDateClickListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Report setup screen. It holds the chosen term, class, report type, name style and date range,
 * and loads one class's data from SharedPreferences into fixed-size arrays. Every stored list is
 * read from index 1, because entry 0 is a leading placeholder.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
    public TextView dateRangeView, termButton, classButton, reportButton, nameTypeView, dateHeaderView, startDateView, endDateView;
    public boolean darkMode = false, needsRefresh;
    public String reportType, nameType;

    /**
     * capacity bounds students and dates, and periodCount bounds classes. Both must be declared
     * before the array initializers below, because field initializers run in text order.
     */
    public int termCount, gradingPeriod, classCount, currentYear, currentTerm, classIndex, studentCount, categoryCount,
            capacity = 200, periodCount = 20, dateCount, paddingUnit, assignmentCount, remainderRows;
    public String[] termNames, classNames = new String[periodCount], classFileNames = new String[periodCount], firstNames = new String[capacity], lastNames = new String[capacity], studentIds = new String[capacity], categoryNames, periodDisplayNames,
            weightValues;

    // Used for selecting only students that met a criteria.
    public String filterType;
    public long rangeStart, rangeEnd, startDate, endDate, earliestNoteTime;
    public float density;
    public long[] attendanceDates = new long[capacity], assignmentDates;
    /**
     * Indexed as [student][date]. Both dimensions are bounded by capacity.
     */
    public String[][] attendanceCodes = new String[capacity][capacity], attendanceNotes;
    public String[] assignmentNames, assignmentCategories, assignmentDateLabels, attendanceDescriptions, attendanceCodeKeys;

    public int[] assignmentPoints;

    public String[][] assignmentScores, noteDateLabels, noteTexts, itemStatuses;

    public long[][] itemDates;

    public int[] noteCounts;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Select range popup.
     *
     * @param view the view
     */
    public void selectRangePopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        String[] rangeLabels = new String[]{
                getString(R.string.All),
                getString(R.string.SpecificDateRange),
        };
        for (int i = 0; i < rangeLabels.length; i++) {
            popup.getMenu().add(0, i, 0, rangeLabels[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids equal indexes into rangeLabels.
                if (item.getItemId() == 0) {
                    // All values will be included in the report.
                    startDate = 1483254000000L;
                    // The L suffix keeps the product in long arithmetic. 365 days is
                    // 31,536,000,000 ms, which would overflow int. The end of the range is one
                    // year past now.
                    endDate = System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000;
                    dateRangeView.setText(rangeLabels[item.getItemId()]);
                    filterType = "all";
                }
                if (item.getItemId() == 1) {
                    // User has request a report for a specific range of dates.
                    // Show a custom date range picker.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    // A rangeStart of 0 marks "no range chosen yet", and the date fields then show
                    // "Select". A range left over from a specific selection is shown again.
                    if (filterType.equals("all")) {
                        rangeStart = 0;
                        rangeEnd = 0;
                    } else {
                        rangeStart = startDate;
                        rangeEnd = endDate;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(PDFTextReports.this);

                    LinearLayout dialogLayout = new LinearLayout(PDFTextReports.this);
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);
                    // Converts 140 dp to pixels for the label width.
                    int buttonWidth = (int) (density * 140.0F);

                    LinearLayout startDateRow = new LinearLayout(PDFTextReports.this);
                    startDateRow.setOrientation(LinearLayout.HORIZONTAL);
                    startDateRow.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit, paddingUnit); // Add padding to row

                    TextView startDateLabel = new TextView(PDFTextReports.this);
                    startDateLabel.setText(getString(R.string.StartDate) + ":");
                    startDateLabel.setWidth(buttonWidth);
                    startDateLabel.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit); // Add padding to TextView
                    startDateLabel.setTextSize(16); // Adjust text size

                    startDateView = new TextView(PDFTextReports.this);
                    startDateView.setText(getString(R.string.Select));
                    startDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit); // Add padding to button
                    if (darkMode) {
                        startDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                    } else {
                        startDateView.setTextColor(getColor(R.color.ToolBarColor));
                    }
                    startDateView.setTextSize(16); // Adjust text size
                    if (rangeStart == 0) {
                        startDateView.setText(getString(R.string.Select));
                    } else {
                        // In this branch, rangeStart equals startDate.
                        Date selectedDate = new Date(startDate);
                        startDateView.setText(dateFormat.format(selectedDate));
                    }
                    startDateView.setOnClickListener(new StartDateClickListener(PDFTextReports.this));
                    startDateRow.addView(startDateLabel);
                    startDateRow.addView(startDateView);

                    LinearLayout endDateRow = new LinearLayout(PDFTextReports.this);
                    endDateRow.setOrientation(LinearLayout.HORIZONTAL);
                    endDateRow.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit); // Add padding to row

                    TextView endDateLabel = new TextView(PDFTextReports.this);
                    endDateLabel.setText(getString(R.string.EndDate) + ":");
                    endDateLabel.setWidth(buttonWidth);
                    endDateLabel.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit); // Add padding to TextView
                    endDateLabel.setTextSize(16); // Adjust text size

                    endDateView = new TextView(PDFTextReports.this);
                    endDateView.setText(getString(R.string.Select));
                    endDateView.setWidth(buttonWidth);
                    endDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit); // Add padding to button
                    if (darkMode) {
                        endDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                    } else {
                        endDateView.setTextColor(getColor(R.color.ToolBarColor));
                    }
                    endDateView.setTextSize(16); // Adjust text size
                    if (rangeStart == 0) {
                        startDateView.setText(getString(R.string.Select));
                    } else {
                        Date selectedDate = new Date(endDate);
                        endDateView.setText(dateFormat.format(selectedDate));
                    }
                    endDateView.setOnClickListener(new EndDateClickListener(PDFTextReports.this));
                    endDateRow.addView(endDateLabel);
                    endDateRow.addView(endDateView);

                    dialogLayout.addView(startDateRow);
                    dialogLayout.addView(endDateRow);


                    builder.setTitle(getString(R.string.SelectDateRange))
                            .setView(dialogLayout)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Save), new DateRangeListener2(PDFTextReports.this, dateFormat))
                            .setNegativeButton(getString(R.string.Dismiss), new PDFReportsDismissListener(PDFTextReports.this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Show class list.
     *
     * @param view the view
     */
    public void showClassList(View view) {
        PopupMenu classListPopup = new PopupMenu(PDFTextReports.this, view);
        // classCount must not exceed periodCount (20), the size of classNames.
        for (int i = 0; i < classCount; i++) {
            classListPopup.getMenu().add(0, i, 0, classNames[i]);
        }

        classListPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                classButton.setText(classNames[item.getItemId()]);
                classIndex = item.getItemId();
                // The grading-period key packs year, term and class into one number. For example,
                // year 3, term 1, class 5 gives 30105. This stays unique only while the term and
                // class index are below 100.
                gradingPeriod = currentYear * 10000 + currentTerm * 100 + classIndex;
                return true;
            }
        });
        classListPopup.show();
    }

    /**
     * Show name options.
     *
     * @param view the view
     */
    public void showNameOptions(View view) {
        String[] nameOptions = new String[]{
                getString(R.string.UseName),
                getString(R.string.UseId),
                getString(R.string.UseNameAndID),
        };

        PopupMenu nameOptionsPopup = new PopupMenu(PDFTextReports.this, view);
        for (int i = 0; i < nameOptions.length; i++) {
            nameOptionsPopup.getMenu().add(0, i, 0, nameOptions[i]);
        }

        nameOptionsPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int selectedId = item.getItemId();
                if (selectedId == 0) {
                    // Use First and Last Name
                    nameType = "name";
                    nameTypeView.setText(getString(R.string.UseName));
                }
                if (selectedId == 1) {
                    // Use Student ID
                    nameType = "id";
                    nameTypeView.setText(getString(R.string.UseId));
                }
                if (selectedId == 2) {
                    // Use First and Last Name and Student ID
                    nameType = "both";
                    nameTypeView.setText(getString(R.string.UseNameAndID));
                }
                // Save the selected name type.
                prefsEditor.putString("nameType", nameType);
                // commit() writes synchronously, so the choice is saved before the popup closes.
                prefsEditor.commit();
                return true;
            }
        });
        nameOptionsPopup.show();
    }

    /**
     * Shows a list of report options.
     *
     * @param view The view.
     */
    public void showReportList(View view) {
        String[] reportNames = new String[]{
                getString(R.string.StudentContactReportPDF),
                getString(R.string.ClassSnapshot),
                getString(R.string.PDFAttendanceSummary),
                getString(R.string.AttendanceDetailedReportPDF),
                getString(R.string.PDFAssignmentSummary),
                getString(R.string.MissingAssignmentReport),
                getString(R.string.StudentNotes),
                getString(R.string.PDFGradesSummary),
                getString(R.string.PDFBirthdays),
        };

        PopupMenu reportsPopup = new PopupMenu(PDFTextReports.this, view);
        for (int i = 0; i < reportNames.length; i++) {
            reportsPopup.getMenu().add(0, i, 0, reportNames[i]);
        }

        reportsPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int selectedId = item.getItemId();
                reportButton.setText(reportNames[selectedId]);
                // reportType holds the localized label, not an id. Any comparison against it must
                // use the same string resources.
                reportType = reportNames[selectedId];
                // Ids 0 and 7 are the contact report and the grades summary, which take no date
                // range. These ids follow the order of reportNames, so they must be updated if
                // that array is reordered.
                if (selectedId == 0 || selectedId == 7) {
                    dateHeaderView.setVisibility(View.GONE);
                    dateRangeView.setVisibility(View.GONE);
                } else { // If any other report is selected, show the date range
                    dateHeaderView.setVisibility(View.VISIBLE);
                    dateRangeView.setVisibility(View.VISIBLE);
                    // filterType must be set before this popup is used; a null value throws here.
                    if (filterType.equals("all")) {
                        dateRangeView.setText(getString(R.string.All));
                    } else {
                        Date startFormatted = new Date(startDate);
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        Date endFormatted = new Date(endDate);
                        SimpleDateFormat drv = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        dateRangeView.setText(dateFormat.format(startFormatted) + " - " + dateFormat.format(endFormatted));
                    }
                }
                if (darkMode) {
                    reportButton.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    reportButton.setTextColor(getColor(R.color.ToolBarColor));
                }
                return true;
            }
        });
        reportsPopup.show();
    }

    /**
     * Show term list.
     *
     * @param view the view
     */
    public void showTermList(View view) {
        PopupMenu termPopup = new PopupMenu(PDFTextReports.this, view);
        // termNames must hold at least termCount entries.
        for (int i = 0; i < termCount; i++) {
            termPopup.getMenu().add(0, i, 0, termNames[i]);
        }

        termPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                termButton.setText(termNames[item.getItemId()]);
                currentTerm = item.getItemId();
                gradingPeriod = currentYear * 10000 + currentTerm * 100 + classIndex;
                // Class names depend on the term, so they are reloaded. classIndex is kept, so the
                // button shows the same slot in the new term.
                loadPeriodNames();
                classButton.setText(classNames[classIndex]);
                return true;
            }
        });
        termPopup.show();
    }

    /**
     * Load attendance.
     */
    public void loadAttendance() {
        // Get the attendance codes of each student in the current class.
        for (int student = 0; student < studentCount; student++) {
            String studentPreferenceKey = "attendance" + gradingPeriod + firstNames[student] + lastNames[student] + studentIds[student];
            // The stored value must hold at least dateCount entries after the leading placeholder,
            // or the loop below indexes past the array.
            String[] codesArray = prefs.getString(studentPreferenceKey, " , ").split(",");
            for (int m = 0; m < dateCount; m++) {
                attendanceCodes[student][m] = codesArray[m + 1];

                if (attendanceCodes[student][m].equals("")) {
                    attendanceNotes[student][m] = "";
                } else {
                    // Compare the saved code against each of the attendance codes and get the associated description.
                    for (int k = 0; k < 12; k++) {
                        if (attendanceCodes[student][m].equals(attendanceCodeKeys[k])) {
                            attendanceNotes[student][m] = attendanceDescriptions[k];
                        }
                    }
                }
            }
        }
        // Retrieve attendance dates
        String[] attendanceDatesArray = PreferenceListHelper.getSplitValues(new StringBuilder("date"), gradingPeriod, prefs, " , ", ",");
        // Dates stored with a decimal point are converted to milliseconds.
        for (int j = 0; j < dateCount; j++) {
            // Values with a decimal point are seconds, and whole values are already milliseconds.
            // For example, "1500000000.5" becomes 1500000000500.
            if (attendanceDatesArray[j + 1].contains(".")) {
                double doubleAttendDates = Double.parseDouble(attendanceDatesArray[j + 1]);
                attendanceDates[j] = (long) (doubleAttendDates * 1000);
            } else {
                attendanceDates[j] = Long.parseLong(attendanceDatesArray[j + 1]);
            }
        }
    }

    /**
     * Load period names.
     */
    public void loadPeriodNames() {
        // Class names are keyed by year and term only (year * 100 + term), so all classes of a
        // term share one list. The default is a run of empty entries between spaces, so every slot
        // falls back to "Period N".
        String[] classNamesFromPrefs = PreferenceSplitter.getSplitPreference("cn", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < periodCount; i++) {
            // The length check covers stored lists shorter than periodCount. Missing slots also
            // get "Period N".
            if (classNamesFromPrefs.length > i + 1) {
                if (classNamesFromPrefs[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1); // for the UI.
                    classFileNames[i] = getString(R.string.Period) + " " + (i + 1);
                    periodDisplayNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    // "*!" is how a comma is stored inside a comma-separated value.
                    classNames[i] = classNamesFromPrefs[i + 1].replace("*!", ",");
                    // File names swap characters that are not allowed in paths for "-".
                    classFileNames[i] = classNames[i].replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "-");
                    periodDisplayNames[i] = classNames[i];
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
                classFileNames[i] = getString(R.string.Period) + " " + (i + 1);
                periodDisplayNames[i] = getString(R.string.Period) + " " + (i + 1);
            }

        }
    }

    /**
     * Load assignments.
     */
    // Load the assignments, scores, date.
    public void loadAssignments() {
        String assignmentNamesPreferenceLabel = "title"; // The label used to save the assignment title is "title".
        String assignmentNamesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel), gradingPeriod, prefs, "");
        // Retrieve the assignment point values.
        String assignmentNamesPreferenceLabel2 = "mxp"; // The label used to save the maximum point value.
        String assignmentMaxPointValuesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel2), gradingPeriod, prefs, "");
        // Retrieve the assignment categories.
        String assignmentNamesPreferenceLabel3 = "Acat"; // The label used to save the assignment category.
        String assignmentCategoriesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel3), gradingPeriod, prefs, "");
        // Retrieve the assignment dates.
        String assignmentNamesPreferenceLabel4 = "Adate"; // The label used to save the assignment date.
        String assignmentDatesPreference = PreferenceKeyHelper.getPreferenceString(new StringBuilder(assignmentNamesPreferenceLabel4), gradingPeriod, prefs, "");

        String[] assignmentNameArray = assignmentNamesPreference.split(",");
        String[] assignmentMaxArray = assignmentMaxPointValuesPreference.split(",");
        String[] assignmentCategoryArray = assignmentCategoriesPreference.split(",");
        String[] assignmentDateArray = assignmentDatesPreference.split(",");
        for (int i = 0; i < assignmentCount; i++) {
            assignmentNames[i] = assignmentNameArray[i + 1];
            // Same rule as the attendance dates: a decimal value is seconds and is multiplied by
            // 1000, otherwise it is taken as milliseconds.
            if (assignmentDateArray[i + 1].contains(".")) {
                double dateFromPreference = Double.parseDouble(assignmentDateArray[i + 1]);
                assignmentDates[i] = (long) (dateFromPreference * 1000);
            } else {
                assignmentDates[i] = Long.parseLong(assignmentDateArray[i + 1]);
            }
            // The maximum points are trimmed, parsed as a double and truncated, so "10.5" becomes
            // 10.
            assignmentPoints[i] = (int) Double.parseDouble(assignmentMaxArray[i + 1].trim());
            assignmentCategories[i] = assignmentCategoryArray[i + 1];

            // Convert dates to month and day labels.
            SeatingChartRenderer dayOfWeekProvider = new SeatingChartRenderer();
            assignmentDateLabels[i] = dayOfWeekProvider.formatMonthName(this, assignmentDates[i]) + " " + dayOfWeekProvider.formatDayOfMonth(this, assignmentDates[i]);
        }

        for (int j = 0; j < studentCount; j++) {
            StringBuilder studentsPositiveReinforcementPreferenceName = new StringBuilder("as").append(gradingPeriod).append(firstNames[j]).append(lastNames[j]);
            String[] positiveReinforcementPreferencesString = PreferenceSplitter2.splitPreference(studentsPositiveReinforcementPreferenceName, studentIds[j], prefs, " , ", ",");

            for (int k = 0; k < assignmentCount; k++) {
                // A score is taken only if one more entry follows it. For example, " ,9,8, "
                // splits into 4 entries, giving scores "9" and "8" for k = 0 and 1, and "" for k =
                // 2 and later.
                if (positiveReinforcementPreferencesString.length > k + 2) {
                    assignmentScores[j][k] = positiveReinforcementPreferencesString[k + 1];
                } else {
                    assignmentScores[j][k] = "";
                }

            }
        }
    }

    /**
     * Load notes.
     */
    public void loadNotes() {
        // earliestNoteTime starts at now. With no notes at all, it stays at the current time.
        earliestNoteTime = System.currentTimeMillis();
        for (int studentDate = 0; studentDate < studentCount; studentDate++) {
            StringBuilder noteTimesPreferenceLabel = new StringBuilder("sNotes").append(gradingPeriod).append(firstNames[studentDate]).append(lastNames[studentDate]);
            String[] studentNotePreferences = PreferenceSplitter2.splitPreference(noteTimesPreferenceLabel, studentIds[studentDate], prefs, " , ", ",");
            // Notes are stored as triples of time, text and status, between a leading and a
            // trailing placeholder. For example, 8 entries give (8 - 2) / 3 = 2 notes.
            noteCounts[studentDate] = (studentNotePreferences.length - 2) / 3;
            for (int noteDate2 = 0; noteDate2 < noteCounts[studentDate]; noteDate2++) {
                // The time is needed for calculating the earliest note time. So it has to be retrieved here.
                try {
                    if (studentNotePreferences[(noteDate2 * 3) + 1].contains(".")) {
                        double dateFromPreference = Double.parseDouble(studentNotePreferences[(noteDate2 * 3) + 1]);
                        itemDates[studentDate][noteDate2] = (long) (dateFromPreference * 1000);
                    } else {
                        itemDates[studentDate][noteDate2] = Long.parseLong(studentNotePreferences[(noteDate2 * 3) + 1]);
                    }

                } catch (java.lang.NumberFormatException e) {
                    // An unparsable time falls back to now, so it never lowers earliestNoteTime.
                    itemDates[studentDate][noteDate2] = System.currentTimeMillis();
                }

                if (earliestNoteTime > itemDates[studentDate][noteDate2]) {
                    earliestNoteTime = itemDates[studentDate][noteDate2];
                }

                // Convert dates to month and day labels.
                SeatingChartRenderer dayOfWeekProvider = new SeatingChartRenderer();
                noteDateLabels[studentDate][noteDate2] = dayOfWeekProvider.formatMonthName(this, itemDates[studentDate][noteDate2]) + " " + dayOfWeekProvider.formatDayOfMonth(this, itemDates[studentDate][noteDate2]);
                // Load note text
                // Restore commas and turn line separators into <br>
                noteTexts[studentDate][noteDate2] = studentNotePreferences[(noteDate2 * 3) + 2].replace("*!", ",").replace("|", "<br>");
                itemStatuses[studentDate][noteDate2] = studentNotePreferences[(noteDate2 * 3) + 3]; // Load the note status
            }
        }
    }

    /**
     * Load students.
     */
    public void loadStudents() {
        // Get the first names, last names, and ids.
        String classStudentNamesPreferenceLabel = "classStudentNames";
        String[] studentNamesFromPrefs = PreferenceListHelper.getSplitValues(new StringBuilder(classStudentNamesPreferenceLabel), gradingPeriod, prefs, " , ", ",");
        // Each student takes four entries, of which only the first three are read. A leading and a
        // trailing placeholder are also stored. So 2 + 4n entries give n students, and the default
        // " , " gives 0. The result must not exceed capacity (200).
        studentCount = (studentNamesFromPrefs.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = studentNamesFromPrefs[i * 4 + 1];
            lastNames[i] = studentNamesFromPrefs[i * 4 + 2];
            studentIds[i] = studentNamesFromPrefs[i * 4 + 3];
        }

    }

    /**
     * Load weights.
     */
    public void loadWeights() {
        // Get category names and weight names.
        String weightLabel = "w";
        // The default is ten pairs, each an empty name with weight 0, between placeholders: 22
        // entries, so 10 pairs. Pairs with an empty name are skipped, so the default yields
        // categoryCount 0.
        String[] weightNamesFromPrefs = PreferenceListHelper.getSplitValues(new StringBuilder(weightLabel), gradingPeriod, prefs, " ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ", ",");
        int weightsLength = (weightNamesFromPrefs.length - 2) / 2;
        categoryCount = 0;
        for (int i = 0; i < weightsLength; i++) {
            if (!weightNamesFromPrefs[(i * 2) + 1].equals("")) {
                // Named categories are packed to the front. Indexes below categoryCount therefore
                // do not line up with the stored pair positions.
                categoryNames[categoryCount] = weightNamesFromPrefs[(i * 2) + 1];
                weightValues[categoryCount] = weightNamesFromPrefs[(i * 2) + 2];
                categoryCount++;
            }
        }
    }

    /**
     * Show an alert dialog with a message.
     *
     * @param title   The alert dialog title.
     * @param message The alert dialog message.
     */
    public void showMessage(String title, String message) {
        // The Dismiss button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogBuilderUtil.applyDialogSettings(builder, title, message, true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int optionID) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callback that receives a picked date as year, month and day of month.
     */
    public interface DateSetListener {

        void accept(int year, int month, int dayOfMonth);
    }

}
