/*
 * Dialog click handler that imports mapped CSV rows as students. The clicked item picks the class
 * period, with item 0 meaning none, and that period together with year and marking period forms a
 * numeric class key. For each row with a name or id it either merges the row into the student's
 * existing yearly record or creates a new one, and appends new students to the year's master list.
 * When a period was chosen, it also adds them to that class with placeholder attendance, score and
 * comment lists sized to the class's current dates and assignments. Lists are saved and committed
 * after every row, and finally the activity finishes, relaunching the app if the import came from
 * elsewhere.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.apps.ips.teacheraidepro3.ImportCSVView;

public class ImportCSVListener implements DialogInterface.OnClickListener {
    private final ImportCSVView view;

    public ImportCSVListener(ImportCSVView importCSVView) {
        this.view = importCSVView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int masterStudentCount;
        int markingPeriodClassKey;
        String classStudents;
        int classStudentsLength;
        int dateDataCount;
        int titleDataCount;
        String attendance;
        String assignmentAverage;
        String comments;
        String assignmentComments;
        Intent intent;

        // Item 0 becomes -1 and marks the import as pending, so only the master list and student
        // records are written. Item n selects period n - 1 and stores it as the current period,
        // which reaches storage with the commits below.
        view.spareCounter = which - 1;
        if (view.spareCounter >= 0) {
            view.prefsEditor.putInt("currentPeriod", view.spareCounter);
        } else {
            view.pendingSelection = true;
        }

        //Add to master student list
        String studentList;
        studentList = PreferenceKeyHelper.getPreferenceString(new StringBuilder("allStudentsList"), view.currentYear, view.prefs, " , ");
        // Stored lists are " ," plus fields plus " ", so splitting yields two sentinel elements
        // around three fields per student: " ,Ann,Lee,7, " splits into 5 elements, giving (5 - 2)
        // / 3 = 1.
        masterStudentCount = (studentList.split(",").length - 2) / 3;
        // Trimming drops the outer spaces so new entries can be appended straight after the last
        // comma; the spaces are added back when the list is saved.
        studentList = studentList.trim();

        //Set marking period key
        markingPeriodClassKey = view.currentYear * 10000 + view.currentMarkingPeriod * 100 + view.spareCounter;

        //Add to classList
        classStudents = PrefKeyLookup.getIndexed("classStudentNames", markingPeriodClassKey, view.prefs, " , ");
        // Class entries carry four fields each (first, last, id and status), so the same sentinel
        // rule gives (elements - 2) / 4 students.
        classStudentsLength = (classStudents.split(",").length - 2) / 4;
        classStudents = classStudents.trim();

        //Loop through the data
        for (int row = 0; row < view.studentCount; row++) {

            String firstName = "";
            // Each columnMapped flag says whether that field has a CSV column, and
            // columnSourceIndex gives that column. Commas are removed because every record is
            // comma-separated.
            if (view.columnMapped[0]) {
                firstName = view.cellData[row][view.columnSourceIndex[0]];
                firstName = firstName.replace(",", "").trim();
            }
            String lastName = "";
            if (view.columnMapped[1]) {
                lastName = view.cellData[row][view.columnSourceIndex[1]];
                lastName = lastName.replace(",", "").trim();
            }
            String idNumber = "";
            if (view.columnMapped[2]) {
                idNumber = view.cellData[row][view.columnSourceIndex[2]];
                idNumber = idNumber.replace(",", "").trim();
            }

            String studentKey = firstName + lastName + idNumber;
            // A row whose first name, last name and id are all empty adds nothing, though the
            // lists are still saved for it below.
            if (!studentKey.equals("")) {
                // The match text is ",first,last,id," so a substring search finds the student in
                // either list; a student is matched by all three values together.
                String studentDetailsToCheck = new StringBuilder().append(",").append(firstName).append(",").append(lastName).append(",").append(idNumber).append(",").toString();
                // The list is extended as rows are added, so a student repeated later in the same
                // file is treated as existing.
                boolean studentIsAlreadyInMasterList = studentList.contains(studentDetailsToCheck);

                //Get remaining student info
                if (view.columnMapped[3]) {
                    String gender = view.cellData[row][view.columnSourceIndex[3]].replace(",", "").trim();
                    // Only "M" or "F" is kept; any other value becomes empty, which on merge
                    // leaves the stored gender unchanged.
                    if (gender.equals("M") || gender.equals("F"))
                        view.gender = gender;
                    else
                        view.gender = "";
                } else
                    view.gender = "";

                // Every other optional field follows the same pattern: a mapped column is read
                // with commas removed, an unmapped one becomes empty, and an empty value means
                // keep the stored one on merge.
                if (view.columnMapped[4])
                    view.ethnicity = view.cellData[row][view.columnSourceIndex[4]].replace(",", "").trim();
                else
                    view.ethnicity = "";

                // City commas become "!*" rather than being dropped, so the text survives inside
                // the comma-separated record.
                if (view.columnMapped[5])
                    view.city = view.cellData[row][view.columnSourceIndex[5]].replace(",", "!*").trim();
                else
                    view.city = "";

                if (view.columnMapped[6])
                    view.freeLunch = view.cellData[row][view.columnSourceIndex[6]].replace(",", "").trim();
                else
                    view.freeLunch = "";

                if (view.columnMapped[7])
                    view.homeroomClass = view.cellData[row][view.columnSourceIndex[7]].replace(",", "").trim();
                else
                    view.homeroomClass = "";

                if (view.columnMapped[8])
                    view.homeroomPasscode = view.cellData[row][view.columnSourceIndex[8]].replace(",", "").trim();
                else
                    view.homeroomPasscode = "";

                if (view.columnMapped[9])
                    view.parentEmail = view.cellData[row][view.columnSourceIndex[9]].replace(",", "").trim();
                else
                    view.parentEmail = "";

                if (view.columnMapped[10])
                    view.stateAssessNum = view.cellData[row][view.columnSourceIndex[10]].replace(",", "").trim();
                else
                    view.stateAssessNum = "";

                if (view.columnMapped[11])
                    view.iepLimit = view.cellData[row][view.columnSourceIndex[11]].replace(",", "").trim();
                else
                    view.iepLimit = "";

                if (view.columnMapped[12])
                    view.iepFineArt = view.cellData[row][view.columnSourceIndex[12]].replace(",", "").trim();
                else
                    view.iepFineArt = "";

                if (view.columnMapped[13])
                    view.iepMath = view.cellData[row][view.columnSourceIndex[13]].replace(",", "").trim();
                else
                    view.iepMath = "";

                if (view.columnMapped[14]) {
                    Log.e("TAPro33", "" + view.columnSourceIndex[14]);
                    view.iepLanguage = view.cellData[row][view.columnSourceIndex[14]].replace(",", "").trim();
                } else
                    view.iepLanguage = "";

                if (view.columnMapped[15])
                    view.iepWriting = view.cellData[row][view.columnSourceIndex[15]].replace(",", "").trim();
                else
                    view.iepWriting = "";

                if (view.columnMapped[16])
                    view.parent2Phone2 = view.cellData[row][view.columnSourceIndex[16]].replace(",", "").trim();
                else
                    view.parent2Phone2 = "";

                if (view.columnMapped[17])
                    view.iepColPlanning = view.cellData[row][view.columnSourceIndex[17]].replace(",", "").trim();
                else
                    view.iepColPlanning = "";

                //Add student info to master student list
                if (studentIsAlreadyInMasterList) {
                    //Replace
                    String[] existingStudentInfo = view.prefs.getString(new StringBuilder("year").append(view.currentYear).append(studentKey).toString(), " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
                    // On merge the stored record under "year" + year + key is split by comma, or a
                    // default with blank fields is used when none exists. The name and id come
                    // from the row. Every other position takes the imported value when it is
                    // non-empty and keeps the stored one otherwise. Positions 4, 5, 11 to 14, 19,
                    // 20, 25 and 26 have no CSV column and are always copied.
                    String stud = " ," + firstName + "," + lastName + "," + idNumber + ",";
                    stud = new StringBuilder(stud).append(existingStudentInfo[4]).append(",").toString();
                    stud = new StringBuilder(stud).append(existingStudentInfo[5]).append(",").toString();

                    if (!view.gender.equals(""))
                        stud = new StringBuilder(stud).append(view.gender).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[6]).append(",").toString();

                    if (!view.ethnicity.equals(""))
                        stud = new StringBuilder(stud).append(view.ethnicity).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[7]).append(",").toString();

                    if (!view.freeLunch.equals(""))
                        stud = new StringBuilder(stud).append(view.freeLunch).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[8]).append(",").toString();

                    if (!view.city.equals(""))
                        stud = new StringBuilder(stud).append(view.city).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[9]).append(",").toString();

                    if (!view.homeroomClass.equals(""))
                        stud = new StringBuilder(stud).append(view.homeroomClass).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[10]).append(",").toString();

                    stud = new StringBuilder(stud).append(existingStudentInfo[11]).append(",").toString();
                    stud = new StringBuilder(stud).append(existingStudentInfo[12]).append(",").toString();
                    stud = new StringBuilder(stud).append(existingStudentInfo[13]).append(",").toString();
                    stud = new StringBuilder(stud).append(existingStudentInfo[14]).append(",").toString();

                    if (!view.stateAssessNum.equals(""))
                        stud = new StringBuilder(stud).append(view.stateAssessNum).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[15]).append(",").toString();

                    if (!view.iepLimit.equals(""))
                        stud = new StringBuilder(stud).append(view.iepLimit).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[16]).append(",").toString();

                    if (!view.iepFineArt.equals(""))
                        stud = new StringBuilder(stud).append(view.iepFineArt).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[17]).append(",").toString();

                    if (!view.iepMath.equals(""))
                        stud = new StringBuilder(stud).append(view.iepMath).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[18]).append(",").toString();

                    stud = new StringBuilder(stud).append(existingStudentInfo[19]).append(",").toString();
                    stud = new StringBuilder(stud).append(existingStudentInfo[20]).append(",").toString();

                    if (!view.iepLanguage.equals(""))
                        stud = new StringBuilder(stud).append(view.iepLanguage).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[21]).append(",").toString();

                    if (!view.iepWriting.equals(""))
                        stud = new StringBuilder(stud).append(view.iepWriting).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[22]).append(",").toString();

                    if (!view.parent2Phone2.equals(""))
                        stud = new StringBuilder(stud).append(view.parent2Phone2).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[23]).append(",").toString();

                    if (!view.iepColPlanning.equals(""))
                        stud = new StringBuilder(stud).append(view.iepColPlanning).append(",").toString();
                    else
                        stud = new StringBuilder(stud).append(existingStudentInfo[24]).append(",").toString();

                    stud = new StringBuilder(stud).append(existingStudentInfo[25]).append(",").toString();
                    stud = new StringBuilder(stud).append(existingStudentInfo[26]).append(",").toString();

                    // Positions 27 to 29 may be missing from shorter records. Each check needs one
                    // element past the one read, so the trailing " " sentinel is never copied as
                    // data; when it fails, an empty field is written.
                    if (!view.homeroomPasscode.equals(""))
                        stud = new StringBuilder(stud).append(view.homeroomPasscode).append(",").toString();
                    else if (existingStudentInfo.length > 28)
                        stud = new StringBuilder(stud).append(existingStudentInfo[27]).append(",").toString();
                    else
                        stud = stud + ",";

                    if (!view.parentEmail.equals(""))
                        stud = new StringBuilder(stud).append(view.parentEmail).append(",").toString();
                    else if (existingStudentInfo.length > 29)
                        stud = new StringBuilder(stud).append(existingStudentInfo[28]).append(",").toString();
                    else
                        stud = stud + ",";

                    // The last field closes with ", " so the record ends in the same space
                    // sentinel as the lists.
                    if (existingStudentInfo.length > 30)
                        stud = new StringBuilder(stud).append(existingStudentInfo[29]).append(", ").toString();
                    else
                        stud = stud + ", ";

                    view.prefsEditor.putString(new StringBuilder("year").append(view.currentYear).append(studentKey).toString(), stud);

                } else if (masterStudentCount < 1999) {
                    // New records are created only while the master list holds fewer than 1999
                    // students; past that, the row gets no record or master entry but can still
                    // join the class below. Fields sit at the same positions the merge branch
                    // reads, with fixed defaults such as "0", "available" and "Email" where the
                    // CSV has no column.
                    String stud = " ," + firstName + "," + lastName + "," + idNumber + ",";
                    stud = stud + ",";
                    stud = stud + "0,";
                    stud = new StringBuilder(stud).append(view.gender).append(",").toString();
                    stud = new StringBuilder(stud).append(view.ethnicity).append(",").toString();
                    stud = new StringBuilder(stud).append(view.freeLunch).append(",").toString();
                    stud = new StringBuilder(stud).append(view.city).append(",").toString();
                    stud = new StringBuilder(stud).append(view.homeroomClass).append(",").toString();
                    stud = stud + "available,";
                    stud = stud + ",";
                    stud = stud + ",";
                    stud = stud + ",";
                    stud = new StringBuilder(stud).append(view.stateAssessNum).append(",").toString();
                    stud = new StringBuilder(stud).append(view.iepLimit).append(",").toString();
                    stud = new StringBuilder(stud).append(view.iepFineArt).append(",").toString();
                    stud = new StringBuilder(stud).append(view.iepMath).append(",").toString();
                    stud = stud + "0,";
                    stud = stud + "Email,";
                    stud = new StringBuilder(stud).append(view.iepLanguage).append(",").toString();
                    stud = new StringBuilder(stud).append(view.iepWriting).append(",").toString();
                    stud = new StringBuilder(stud).append(view.parent2Phone2).append(",").toString();
                    stud = new StringBuilder(stud).append(view.iepColPlanning).append(",").toString();
                    stud = stud + "0,";
                    stud = stud + "Email,";
                    stud = new StringBuilder(stud).append(view.homeroomPasscode).append(",").toString();
                    stud = new StringBuilder(stud).append(view.parentEmail).append(",, ").toString();

                    // Appending here feeds the contains check for later rows, and the count below
                    // keeps the 1999 limit across the whole import.
                    studentList = studentList + firstName + "," + lastName + "," + idNumber + ",";

                    view.prefsEditor.putString(new StringBuilder("year").append(view.currentYear).append(studentKey).toString(), stud);
                    masterStudentCount++;
                }

                //Add to the class list when a period was selected
                if (!view.pendingSelection)
                    if (!classStudents.contains(studentDetailsToCheck)) {
                        // Students join the class only when a period was chosen, they are not
                        // already listed and the class holds fewer than maxDataRows entries; new
                        // entries get the status "active".
                        if (classStudentsLength < view.maxDataRows) {

                            //Add student info
                            classStudents = classStudents + firstName + "," + lastName + "," + idNumber + "," + "active,";

                            // The class's date and title lists set how many placeholder entries a
                            // new student needs, so their lists line up with existing columns;
                            // minus 2 drops the sentinels, so " ,d1,d2, " gives 2 dates.
                            String[] dateData = PreferenceSplitter.getSplitPreference("date", markingPeriodClassKey, view.prefs, " , ", ",");
                            dateDataCount = dateData.length - 2;
                            dateData = PreferenceSplitter.getSplitPreference("title", markingPeriodClassKey, view.prefs, " , ", ",");
                            titleDataCount = dateData.length - 2;

                            attendance = " ,";
                            assignmentAverage = " ,";
                            for (int x = 0; x < dateDataCount; x++) {
                                // Every existing date gets attendance "E" and a blank attendance
                                // comment.
                                attendance = attendance + "E,";
                                assignmentAverage = assignmentAverage + ",";
                            }
                            attendance = attendance + " ";
                            assignmentAverage = assignmentAverage + " ";

                            comments = " ,";
                            assignmentComments = " ,";
                            for (int x = 0; x < titleDataCount; x++) {
                                // Every existing assignment gets the score "EXEMPT" and a blank
                                // comment.
                                comments = comments + "EXEMPT,";
                                assignmentComments = assignmentComments + ",";
                            }
                            comments = comments + " ";
                            assignmentComments = assignmentComments + " ";

                            // Each list goes under its prefix with the class key and student key;
                            // the "as" entry receives the EXEMPT list and "attendanceCom" receives
                            // the blank list built as assignmentAverage.
                            IndexedPreferenceWriter.writeIndexed("attendance", markingPeriodClassKey, studentKey, view.prefsEditor, attendance);
                            IndexedPreferenceWriter.writeIndexed("as", markingPeriodClassKey, studentKey, view.prefsEditor, comments);
                            IndexedPreferenceWriter.writeIndexed("attendanceCom", markingPeriodClassKey, studentKey, view.prefsEditor, assignmentAverage);
                            view.prefsEditor.putString("assignmentCom" + markingPeriodClassKey + studentKey, assignmentComments);

                            // Counting the addition keeps later rows within the maxDataRows limit.
                            classStudentsLength++;
                        }
                    }
            }

            //Save changes
            view.prefsEditor.putString("allStudentsList" + view.currentYear, " " + studentList + " ");
            // With no period chosen, the class list is left untouched.
            if (!view.pendingSelection)
                view.prefsEditor.putString("classStudentNames" + markingPeriodClassKey, " " + classStudents + " ");
            view.prefsEditor.commit();
        }

        //Relaunch the app when the import was started from another app
        if (view.fromAnotherApp) {
            // finish runs in both branches; when the import came from another app, the launch
            // intent for this app's own package is then started.
            view.finish();
            intent = view.getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
            view.startActivity(intent);
        } else {
            view.finish();
        }
    }
}
