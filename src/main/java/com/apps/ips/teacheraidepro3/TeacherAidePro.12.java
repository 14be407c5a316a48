package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.GradeCalculator;
import app.listeners.MarketLinkListener;
import app.listeners.PreferenceStringWriter;
import app.listeners.TeacherAideProDialogListener;
import iaplistener.ActivityCallback;
import com.amazon.device.iap.PurchasingListener;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    public SharedPreferences.Editor prefsEditor;

    private final int LOAD_ASSIGNMENT = 50;

    public TextToSpeech tts;
    private static final int TTS_DATA_CHECK_CODE = 1200;

    public int screenHeight;
    public boolean commentPerRow;
    public boolean dataLoaded;

    public LinearLayout contentLayout;
    public Toolbar toolbar;

    public int classId;

    public LinearLayout footerLayout2;

    public int screenWidth2;
    public int assignmentCount50;

    public String market = "Google";

    public int currentIndex = 0;

    public String[] attendanceLabels = new String[5];

    public int assignmentCount2 = 0;
    public int selectedAssignmentIndex = -1;
    public String[] assignmentKeys = new String[20];
    public int[] assignmentColors = new int[12];

    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[][] scoreGrid = new String[201][200];
    public String[][] assignmentComments = new String[201][200];
    public final TextView[] nameViews = new TextView[201];
    public TextView[][] scoreViews  = new TextView[201][200];
    public boolean exitPending = false;

    public void showValuePicker(View v, final int row, final int col) {
        PopupMenu popup = new PopupMenu(this,v);
        int numberOfAttLabels = 0;
        for (int a = 0; a < 5; a++) {
            String attLabel = attendanceLabels[a];
            // Every attendance label must be non-null, because equals is called on each one.
            if (!attLabel.equals("")) {
                numberOfAttLabels++;
            }
        }
        // Four fixed entries (missing, absent, exempt, empty) follow the non-empty attendance
        // labels, so three labels give seven entries.
        numberOfAttLabels+=4;
        final String[] valueKeys = new String[numberOfAttLabels];
        String[] values = new String[numberOfAttLabels];

        int valueIndex = 0;
        
        for (int b = 0; b < 5; b++) {
            String attendLabel = attendanceLabels[b];
            if (!attendLabel.equals("")) {
                values[valueIndex] = attendLabel;
                // The key keeps the label's slot number, not its menu position: if slot 0 is empty
                // and slot 1 holds a label, that label is stored as "S2".
                valueKeys[valueIndex] = "S" + (b + 1);
                valueIndex++;
            }
        }

        values[valueIndex] = getString(R.string.MissingValue);
        valueKeys[valueIndex] = "MISSING";
        values[valueIndex+1] = getString(R.string.AbsentValue);
        valueKeys[valueIndex+1] = "ABSENT";
        values[valueIndex+2] = getString(R.string.ExemptValue);
        valueKeys[valueIndex+2] = "EXEMPT";
        values[valueIndex+3] = getString(R.string.EmptyValue);
        valueKeys[valueIndex+3] = "";


        for (int i = 0; i < (valueIndex+4); i++) {
            // The item id is the array index, and the click handler relies on this to look up the
            // stored key.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, values[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                int thisColumn;
                // Only in per-row mode does the shown cell follow the chosen column; otherwise the
                // view in column 0 of that row is updated.
                if (commentPerRow) {
                    thisColumn = col;
                } else {
                    thisColumn = 0;
                }
                GradeCalculator calc = new GradeCalculator();

                // The stored value is the key, not the localized text; the empty choice clears the
                // score to "".
                scoreGrid[row][col] = valueKeys[item.getItemId()];
                scoreViews[row][thisColumn].setText(calc.getDisplayScore(TeacherAidePro.this,scoreGrid[row][col],classId));

                String studentScores = " ,";
                String learningGoals = " ";
                for (int p = 0; p < assignmentCount2; p++) {
                    // Each stored score is followed by a comma after a leading " ,". For two
                    // assignments "8" and "9" this gives " ,8,9,".
                    studentScores += scoreGrid[row][p] + ",";
                }
                // The preference key joins the class id with the student's first name, last name
                // and id, so changing any of these points to a different entry.
                PreferenceStringWriter.putConcatenated(studentScores,learningGoals,prefsEditor,"as"+classId+firstNames[row]+lastNames[row]+studentIds[row]);
                // This is a synchronous commit, so the scores are written before the averages and
                // summaries are recomputed.
                prefsEditor.commit();
                colorScoreCell(row,col);
                computeAverages();
                updateStudentSummaries();

                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case LOAD_ASSIGNMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // If the extra is absent, the first assignment (index 0) is selected.
                    selectedAssignmentIndex = data.getIntExtra("visAssignmentInt", 0);
                }
                break;
            case 60:
                if (resultCode == Activity.RESULT_OK) {
                    new ExportTask().execute(new String[]{"hi", null, null});
                }
                break;
            case TTS_DATA_CHECK_CODE:
                // On Amazon devices the engine is created whatever the voice-data check returned.
                if (Build.MANUFACTURER.equals("Amazon")) {
                    tts = new TextToSpeech(this, this);
                } else {
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        //the user has the necessary data - create the TTS
                        tts = new TextToSpeech(this, this);
                    }
                    else {
                        //no data - offer to get it from the app store
                        AlertDialog.Builder TTSAlert = new AlertDialog.Builder(this);
                        TTSAlert.setTitle(getString(R.string.TTSAlertTitle)).setMessage(getString(R.string.TTSAlertMessage)).setCancelable(false).setPositiveButton(getString(R.string.GetFromAppStore), new MarketLinkListener(this)).setNegativeButton(getString(R.string.Dismiss), new TeacherAideProDialogListener(this));
                        AlertDialog theAlert = TTSAlert.create();
                        theAlert.show();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // A back press while exitPending is set only clears that state, and does not offer to
        // exit.
        if (exitPending) {
            exitPending = false;
            updateAddButtonState();
        } else {
            String confirmQuitText = getString(R.string.ConfirmExit);
            AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
            exitBuilder.setMessage(confirmQuitText).setCancelable(true).setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Do Nothing
                }
            });
            AlertDialog quitAlert = exitBuilder.create();
            quitAlert.show();
        }
    }
}
