/*
 * Imports one assignment column of scores from the clipboard, or opens a help video when the
 * dialog's second option is chosen. The clipboard text is read as tab-separated rows of first
 * name, last name, student ID and score. Each student on the main screen is matched to a row. The
 * matched row's score is converted, stored in scoreGrid at column, shown in the grid and saved,
 * then averages and summaries are recomputed.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ScoreImportClickListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro teacherAide;
    public final int column;
    public ScoreImportClickListener(TeacherAidePro teacherAide, int column) {
        this.teacherAide = teacherAide;
        this.column = column;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == 0) {
            ClipboardManager ClipMan = (ClipboardManager) teacherAide.getSystemService(Context.CLIPBOARD_SERVICE);
            if (ClipMan.hasPrimaryClip()==true) {
                ClipData.Item item = ClipMan.getPrimaryClip().getItemAt(0);
                String clipboardString = item.getText() == null ? "" : item.getText().toString();
                // split into rows on line breaks that are not inside quoted cells
                String[] rowStrings = clipboardString.split("\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                int rows = rowStrings.length;
                // Only the first row decides the format. It must have exactly 4 tab-separated
                // cells, or the whole paste is rejected with a format message.
                String[] cells = rowStrings[0].split("\t");
                int cols = cells.length;
                String[][] clipboardScores = new String[rows][cols];
                if (cols==4) {
                    for (int row=0; row<rows; row++) {
                        for (int col = 0; col < cols; col++) {
                            // Cells start as "" so that rows with fewer than four cells leave
                            // blanks, not nulls, in the match key and the score.
                            clipboardScores[row][col] = "";
                        }
                    }
                    for (int row=0; row<rows; row++) {
                        String[] thisrow = rowStrings[row].split("\t");
                        // Cells after the fourth are ignored.
                        for (int col=0; col<thisrow.length && col<cols; col++) {
                            clipboardScores[row][col] = thisrow[col];
                        }
                    }
                    for (int smu=0; smu<teacherAide.studentCount; smu++) {
                        boolean assigned = false;
                        // The fields are joined with no separator, so a row matches when its three
                        // cells join to the same text. For example, "Ann", "Lee" and "7" give
                        // "AnnLee7".
                        String thisStudent = teacherAide.firstNames[smu]+teacherAide.lastNames[smu]+teacherAide.studentIds[smu];
                        for (int row=0; row<rows; row++) {
                            // Once a student is assigned, later rows are skipped, so the first
                            // matching row wins; rows that match no student are ignored.
                            if  (assigned==false) {
                                String clipboardStudent = clipboardScores[row][0]+clipboardScores[row][1]+clipboardScores[row][2];
                                if (thisStudent.equals(clipboardStudent)) {
                                    GradeCalculator calc = new GradeCalculator();
                                    teacherAide.scoreGrid[smu][column] = calc.toStoredScore(teacherAide, clipboardScores[row][3], teacherAide.classId);

                                    // Without commentPerRow the text goes to the view in column 0
                                    // of that student's row; with it, to the view at column.
                                    int comCol = 0;
                                    if (teacherAide.commentPerRow == true) {
                                        comCol = column;
                                    }
                                    try {
                                        // A numeric stored score is shown as the display score, "
                                        // / ", then maxPoints, such as "8 / 10". A non-numeric
                                        // score throws here and is shown alone.
                                        Double.parseDouble(teacherAide.scoreGrid[smu][column]);
                                        teacherAide.scoreViews[smu][comCol].setText(calc.getDisplayScore(teacherAide, teacherAide.scoreGrid[smu][column], teacherAide.classId) + " / " + teacherAide.maxPoints[column]);
                                    } catch (NumberFormatException e) {
                                        teacherAide.scoreViews[smu][comCol].setText(calc.getDisplayScore(teacherAide, teacherAide.scoreGrid[smu][column], teacherAide.classId));
                                    }
                                    teacherAide.saveAssignmentScores(smu);
                                    teacherAide.colorScoreCell(smu,column);
                                    // Preferences are committed and averages recomputed after each
                                    // matched student, not once at the end.
                                    teacherAide.prefsEditor.commit();
                                    teacherAide.computeAverages();
                                    teacherAide.updateStudentSummaries();
                                    assigned = true;
                                }
                            }
                        }
                    }
                } else {
                    teacherAide.showMessageDialog(teacherAide.getString(R.string.Alert), teacherAide.getString(R.string.ImportScoresFormatMessage));
                }
            }
        }
        // Option 1 opens a help video in whatever app handles ACTION_VIEW for that URI.
        if (whichButton == 1) {
            teacherAide.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ro55VxZhNOs")));
        }
    }
}
