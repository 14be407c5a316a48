/*
 * Handles a choice from an auto-fill list for one score column. Index 0 opens a second dialog with
 * a numeric field, and its accept button hands the entry and column to ClassCellEditListener. Any
 * other index writes a preset value into every empty cell of the column. Both paths then commit
 * the preference editor and refresh the activity view.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

public class AutoFillDialogListener implements DialogInterface.OnClickListener {
    /**
     * Presets sit one place behind the dialog indices, because index 0 is taken by custom entry.
     */
    public final String[] fillValues;
    public final int column;
    public final TeacherAidePro activity;

    public AutoFillDialogListener(TeacherAidePro activity, int column, String[] fillValues) {
        this.activity = activity;
        this.column = column;
        this.fillValues = fillValues;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int row;

        if (which == 0) {
            TeacherAidePro teacher = activity;
            int aFillColumn = column;
            Objects.requireNonNull(teacher);
            AlertDialog.Builder nAlert = new AlertDialog.Builder(teacher);
            nAlert.setTitle(teacher.getString(R.string.EnterAutoFillValue));
            LinearLayout alertLayout = new LinearLayout(teacher);
            alertLayout.setOrientation(LinearLayout.VERTICAL);
            EditText evaluationScore = new EditText(teacher);
            evaluationScore.setFocusable(true);
            evaluationScore.requestFocus();
            String defaultInputMethod = Settings.Secure.getString(teacher.getContentResolver(), "default_input_method");

            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

            // Unless the default input method id contains com.sec.android.inputmethod, input is
            // limited to a minus sign, digits and the locale's decimal separator. Inside that
            // family, a comma separator gets DecimalCommaWatcher instead, and a period separator
            // gets no filter.
            if (!defaultInputMethod.contains("com.sec.android.inputmethod")) {
                evaluationScore.setKeyListener(DigitsKeyListener.getInstance(
                        "-0123456789" + decimalFormatSymbols.getDecimalSeparator()));
            } else if (String.valueOf(decimalFormatSymbols.getDecimalSeparator()).equals(",")) {
                evaluationScore.addTextChangedListener(new DecimalCommaWatcher(teacher, evaluationScore));
            }

            alertLayout.addView(evaluationScore);
            nAlert.setView(alertLayout);
            nAlert.setPositiveButton(teacher.getString(R.string.AcceptGrade), new ClassCellEditListener(teacher, evaluationScore, aFillColumn));
            nAlert.setNegativeButton(teacher.getString(R.string.Cancel), new KeyboardDismissListener(teacher, evaluationScore));
            nAlert.show();
            evaluationScore.requestFocus();
            ((InputMethodManager) teacher.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
        } else {
            // Only blank cells are filled, so existing scores are kept, and each changed row is
            // saved on its own. Example: fillValues {"10","0"} with which 2 writes "0" into the
            // blanks.
            for (row = 0; row < activity.studentCount; row++) {
                if (activity.scoreGrid[row][column].equals("")) {
                    activity.scoreGrid[row][column] = fillValues[which - 1];
                    activity.saveAssignmentScores(row);
                }
            }
        }

        // Runs on both branches; for index 0 it commits before any value is typed, since that
        // value is handled later by the accept button.
        activity.prefsEditor.commit();
        activity.refreshView();
    }
}
