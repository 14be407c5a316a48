/*
 * Saves a minutes-late note as a student's attendance comment for one entry. It updates the
 * on-screen comment view, rewrites the student's whole attendance comment row in preferences and
 * hides the keyboard. The minutes dialog built by LateMinutesMenuListener uses it as its Save
 * action.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;


public class LateCommentSaveListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro pro;
    public final EditText text;
    public final int column;
    public final int row;
    public LateCommentSaveListener(TeacherAidePro pro, EditText text, int column, int row) {
        this.pro = pro;
        this.text = text;
        this.column = column;
        this.row = row;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //update comments array with the number of minutes late
        String minutes = EditTextReplaceTwice.replaceInText(this.text, "\n", " ", "\r", " ");
        // Input "5" becomes "5 " plus the MinutesLate string; empty input stays empty and is
        // treated as clearing the comment.
        if (!minutes.equals(""))
            minutes = minutes + " " + this.pro.getString(R.string.MinutesLate);
        // When commentPerRow is false, the text is shown in view column 0, while the stored
        // comment further down still uses the real column.
        int columnToUse = this.pro.commentPerRow ? this.column : 0;
        // An empty comment shows the AddComments placeholder in grey italics, with a darker grey
        // in dark mode.
        if (minutes.equals("")) {
            this.pro.commentViews[this.row][columnToUse].setText(this.pro.getString(R.string.AddComments));
            this.pro.commentViews[this.row][columnToUse].setTypeface(null, Typeface.ITALIC);
            if (this.pro.darkMode)
                this.pro.commentViews[this.row][columnToUse].setTextColor(Color.rgb(120, 120, 120));
            else
                this.pro.commentViews[this.row][columnToUse].setTextColor(Color.rgb(160, 160, 160));
        } else {
            this.pro.commentViews[this.row][columnToUse].setText(minutes);
            this.pro.commentViews[this.row][columnToUse].setTypeface(null, Typeface.NORMAL);
            if (this.pro.darkMode)
                this.pro.commentViews[this.row][columnToUse].setTextColor(Color.rgb(230, 230, 230));
            else
                this.pro.commentViews[this.row][columnToUse].setTextColor(Color.rgb(80, 80, 80));
        }
        // The in-memory comment is updated before serialising, so the saved row includes it.
        this.pro.attendanceComments[this.row][this.column] = minutes;
        // The row is stored as " ," followed by each of the entryCount comments and a comma; for
        // three entries with only the middle one set, this gives " ,,5 ...,," before the helper
        // adds " ".
        String saveStr = " ,";
        for(int i = 0; i < this.pro.entryCount; i++) {
            saveStr = new StringBuilder(saveStr).append(this.pro.attendanceComments[this.row][i]).append(",").toString();
        }
        PreferenceStringWriter.putConcatenated(saveStr, " ", this.pro.prefsEditor, new StringBuilder("attendanceCom").append(this.pro.classId).append(this.pro.firstNames[this.row]).append(this.pro.lastNames[this.row]).append(this.pro.studentIds[this.row]).toString());
        // commit writes the preference change at once, before the dialog goes away.
        this.pro.prefsEditor.commit();
        InputMethodManager imm = (InputMethodManager) this.pro.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
    }
}
