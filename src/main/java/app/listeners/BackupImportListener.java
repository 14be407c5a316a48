/*
 * Imports a comma-separated backup, picked from a dialog, into the "UserDB" shared preferences for
 * the current year. The picked file is read twice, first to size a string matrix and then to fill
 * it. If its first cell is "Version 16", the year is cleared through ClassDataDeleter and the
 * matrix is walked as six terms of thirty class blocks. Student settings, rosters, category flags
 * and lists, and class names all go through one editor, committed at the end. selectedTerm picks
 * one term, or all of them at 10.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;


import com.apps.ips.teacheraidepro3.ImportFromVersion2;
import com.apps.ips.teacheraidepro3.R;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class BackupImportListener implements DialogInterface.OnClickListener {
    public final ImportFromVersion2 activity;
    public final File[] files;

    public BackupImportListener(ImportFromVersion2 i2, File[] files2) {
        activity = i2;
        files = files2;
    }

    public void onClick(DialogInterface dialog, int which) {
        int x;
        int k;
        int classCount;
        int classWeightedOn;
        String item;

        // The user picked a backup file to import
        ClassDataDeleter logic = new ClassDataDeleter();
        String path = files[which].getPath();
        logic.currentYear = activity.currentYear;
        //get the shared prefs "UserDB" and its editor
        if (logic.prefs == null) {
            // Mode 0 is the private mode; prefs and editor are made only if the helper lacks them,
            // and every write below goes through this one editor.
            logic.prefs = activity.getSharedPreferences("UserDB", 0);
        }
        if (logic.editor == null) {
            logic.editor = logic.prefs.edit();
        }
        File f = new File(path);
        //if the file exists (it should) do the counting of rows and columns
        if (f.exists()) {
            BufferedReader buf = null;
            String count;
            int totalRows;
            int cols = 0;
            //count the rows and the maximum number of columns
            try {
                buf = new BufferedReader(new FileReader(f));
                totalRows = 0;
                cols = 0;
                while ((count = buf.readLine()) != null) {
                    // StringTokenizer treats a run of commas as one delimiter, so an empty field
                    // yields no token; k counts only non-empty values, and later values shift left
                    // the same way.
                    StringTokenizer counter = new StringTokenizer(count, ",");
                    k = 0;
                    //if the token counter shows more columns that previously found as
                    //the longest row, save that as the longest row
                    while (counter.hasMoreTokens()) {
                        counter.nextToken();
                        k++;
                    }
                    if (cols < k) {
                        cols = k;
                    }
                    totalRows++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // With no rows the matrix has only its two spare rows, so infoList[0][0] is null
                // and the version check fails.
                totalRows = 0;
            } finally {
                FileUtils.closeQuietly(buf);
            }
            //allocate a matrix large enough to store the longest column by the number of rows
            String[][] infoList = new String[totalRows + 2][cols + 2];
            // Reads the csv from txt file to the data array
            try {
                buf = new BufferedReader(new FileReader(f));
                // Cells past a row's last token stay null.
                int row = 0;
                while ((count = buf.readLine()) != null) {
                    // Use string tokenizer to separate at each comma
                    StringTokenizer st = new StringTokenizer(count, ",");
                    //once separated, store each value in the infolist matrix
                    int col = 0;
                    while (st.hasMoreTokens()) {
                        infoList[row][col] = st.nextToken();
                        col++;
                    }
                    row++;
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                FileUtils.closeQuietly(buf);
            }
            // Row 0 holds the version tag, so the first block starts at row 1, since sc is 0 on
            // the first step.
            x = 1;
            int sc = 0;    //rows to skip to reach the next class block
            if ("Version 16".equals(infoList[0][0])) {
                logic.clearYearData(activity, logic.currentYear);

                // allNames and its set span all terms, so each distinct student gets one list
                // entry and one settings string, from the first block that holds them.
                String allNames = " ,";
                Set<String> allNamesSeen = new HashSet<String>();
                // superS is the term (0 to 5) and s the block within it (0 to 29); every block is
                // walked even for unselected terms, because x reaches later blocks only by adding
                // each block's size.
                for (int superS = 0; superS < 6; superS++) {
                    String classNames2 = " ,";
                    for (int s = 0; s < 30; s++) {
                        x += sc;
                        //classCount keeps track of the current class number which is used to set the index of the destination values in the preferences
                        classCount = s;
                        // Only the first 20 blocks of a term give class names, rosters and
                        // categories; blocks 20 to 29 are only stepped over.
                        if (s < 20) {
                            StringBuilder classNamesBuilder = new StringBuilder(classNames2);
                            classNames2 = classNamesBuilder.append(infoList[x][5]).append(",").toString();
                        }
                        Log.e("TAPRO", "s" + superS + " p" + s);
                        // With all terms imported, this index is used for roster and category
                        // keys; a single-term import replaces it below.
                        int classNumberComboIndex = IndexMath.linearIndex(superS, 100, logic.currentYear * 10000, classCount);
                        // Column 2 of the block header must parse as an integer after trimming, or
                        // parseInt throws.
                        int studentCount = Integer.parseInt(infoList[x][2].trim());
                        String studentNames = " ,";
                        Set<String> studentNamesSeen = new HashSet<String>();
                        if (activity.selectedTerm == superS || activity.selectedTerm == 10) {
                            for (k = 0; k < studentCount; k++) {
                                // Students past the first 200 of a block are not imported, though
                                // their rows still count toward the block size.
                                if (k < 200 && s < 20) {
                                    // Student rows start seven rows below the header; theName
                                    // joins columns 0, 2 and 3 with commas for the lists, and key
                                    // joins them with no separator for the settings key.
                                    String theName = infoList[k + x + 7][0].trim() + "," + infoList[k + x + 7][2].trim() + "," + infoList[k + x + 7][3].trim();
                                    String key = infoList[k + x + 7][0].trim() + infoList[k + x + 7][2].trim() + infoList[k + x + 7][3].trim();
                                    //add student to allStudentsList
                                    if (allNamesSeen.add(theName)) {
                                        allNames = allNames + theName + ",";
                                        // build the stored settings string for this student
                                        StringBuilder settingBuilder = new StringBuilder(" ,");
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][0]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][2]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][3]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][1]).append(",").toString() + "0,");
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][7]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][5]).append(",").toString());
                                        String studentSettingAppended = settingBuilder.append(infoList[x + 7 + k][6]).append(",").toString();
                                        // Each non-blank value in columns 9 to 11 gets "!*" after
                                        // it, and column 12 is trimmed with none, so A, blank, B,
                                        // C give the one field "A!*B!*C".
                                        if (!infoList[x + 7 + k][9].trim().equals("")) {
                                            item = new StringBuilder("").append(infoList[x + 7 + k][9]).append("!*").toString();
                                        } else {
                                            item = "";
                                        }
                                        if (!infoList[x + 7 + k][10].trim().equals("")) {
                                            item = new StringBuilder(item).append(infoList[x + 7 + k][10]).append("!*").toString();
                                        }
                                        if (!infoList[x + 7 + k][11].trim().equals("")) {
                                            item = new StringBuilder(item).append(infoList[x + 7 + k][11]).append("!*").toString();
                                        }
                                        if (!infoList[x + 7 + k][12].trim().equals("")) {
                                            item = new StringBuilder(item).append(infoList[x + 7 + k][12].trim()).toString();
                                        }
                                        settingBuilder = new StringBuilder(studentSettingAppended + item + ",");
                                        // Then come column 4, the literal available and three
                                        // empty fields, columns 19 to 22, a 0, columns 23 and 25
                                        // to 28, a 0, and column 29 with a trailing comma and
                                        // space.
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][4]).append(",").toString() + "available,,,,");
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][19]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][20]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][21]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][22]).append(",").toString() + "0,");
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][23]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][25]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][26]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][27]).append(",").toString());
                                        settingBuilder = new StringBuilder(settingBuilder.append(infoList[x + 7 + k][28]).append(",").toString() + "0,");
                                        studentSettingAppended = settingBuilder.append(infoList[x + 7 + k][29]).append(", ").toString();
                                        // Year 3 gives the key "year3" followed by the three
                                        // joined values.
                                        logic.editor.putString(new StringBuilder("year").append(logic.currentYear).append(key).toString(), studentSettingAppended);
                                    }
                                    // This set is per class, so a student repeated in one block is
                                    // listed once, with the active flag, yet may appear in several
                                    // classes.
                                    if (studentNamesSeen.add(theName)) {
                                        studentNames = studentNames + theName + ",active,";
                                    }
                                }
                            }
                        }
                        // save the class student list and categories
                        if (s < 20 && (activity.selectedTerm == superS || activity.selectedTerm == 10)) {

                            if (activity.selectedTerm == superS) {
                                // A single-term import drops the term from the index: year*10000 +
                                // class, so year 3, class 4 gives 30004.
                                classNumberComboIndex = logic.currentYear * 10000 + classCount;
                            }
                            PreferenceStringWriter.putConcatenated(studentNames, " ", logic.editor, "classStudentNames" + classNumberComboIndex);

                            // Category data is read only for blocks with students, so an empty
                            // class gets no categoryEnabled or weightingEnabled key.
                            if (studentCount > 0) {
                                // With x = 1 and 25 students, rowsCorrect is 26, so the flag row
                                // is 44 and the ten category rows are 45 to 54.
                                int rowsCorrect = x + studentCount;
                                //category and weighting flags for this class
                                if (infoList[rowsCorrect + 18][1].equals("true")) {
                                    logic.editor.putBoolean("categoryEnabled" + classNumberComboIndex, true);
                                    if (infoList[rowsCorrect + 18][0].equals("true")) {
                                        logic.editor.putBoolean("weightingEnabled" + classNumberComboIndex, true);
                                    } else {
                                        logic.editor.putBoolean("weightingEnabled" + classNumberComboIndex, false);
                                    }
                                    String temp = " ,";
                                    // Each of the ten rows adds its columns 0 and 1 to one list
                                    // that starts with " ".
                                    for (k = 0; k < 10; k++) {
                                        StringBuilder categoryBuilder = new StringBuilder(temp);
                                        categoryBuilder = new StringBuilder(categoryBuilder.append(infoList[rowsCorrect + 19 + k][0]).append(",").toString());
                                        temp = categoryBuilder.append(infoList[rowsCorrect + 19 + k][1]).append(",").toString();
                                    }
                                    PreferenceStringWriter.putConcatenated(temp, " ", logic.editor, "w" + classNumberComboIndex);
                                } else {
                                    logic.editor.putBoolean("categoryEnabled" + classNumberComboIndex, false);
                                    logic.editor.putBoolean("weightingEnabled" + classNumberComboIndex, false);
                                }

                            }

                        }
                        // sc is this block's size, added to x at the next block: studentCount + 30
                        // rows, or 2 for an empty block with a blank name; 25 students at row 1
                        // put the next block at row 56.
                        if (studentCount > 0) {
                            sc = studentCount + 30;
                        } else {
                            if (infoList[x][5].trim().equals("")) {
                                sc = 2;
                            } else {
                                sc = studentCount + 30;
                            }
                        }
                    }
                    if (activity.selectedTerm == superS || activity.selectedTerm == 10) {
                        // Each term's class-name list is indexed by year * 100 + term, e.g. year
                        // 3, term 2 gives 302; one term imported goes to term 0, with its rosters.
                        classWeightedOn = logic.currentYear * 100 + (activity.selectedTerm == 10 ? superS : 0);
                        PreferenceStringWriter.putConcatenated(classNames2, " ", logic.editor, "cn" + classWeightedOn);
                    }
                }
                PreferenceStringWriter.putConcatenated(allNames, " ", logic.editor, new StringBuilder("allStudentsList").append(logic.currentYear).toString());
                // commit writes the queued changes synchronously; nothing from this import reaches
                // the preferences before it.
                logic.editor.commit();
            } else {
                Toast.makeText(activity.getApplicationContext(), "This backup file is not supported.", Toast.LENGTH_LONG).show();
            }
        }
        // The alert is reached on every path, missing and unsupported files included; its wording
        // depends on whether all terms or one term was imported.
        if (activity.selectedTerm == 10) {
            activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.V2ImportConfirmation));
        } else {
            activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.V2ImportConfirmationOneTerm));
        }
    }
}
