/*
 * Saves the comment typed for one assignment row of a ProgressReport: it updates that row's view,
 * stores a flattened copy in report.comments, hides the keyboard and writes all comments as one
 * delimited preference. Every save rebuilds the whole value from report.comments, so the entries
 * for the other rows must already be current.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;


public class ProgressReportCommentSaveListener implements DialogInterface.OnClickListener {
    private final ProgressReport report;
    private final EditText input;
    private final int index;

    public ProgressReportCommentSaveListener(ProgressReport report, EditText input, int index) {
        this.report = report;
        this.input = input;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String comment = input.getText().toString();
        // Empty input shows the AddComments placeholder in light grey italics; any other text
        // shows in normal darker grey.
        if (comment.equals("")) {
            report.commentViews[index].setText(report.getString(R.string.AddComments));
            report.commentViews[index].setTypeface(null, Typeface.ITALIC);
            report.commentViews[index].setTextColor(Color.rgb(180, 180, 180));
        } else {
            report.commentViews[index].setText(comment);
            report.commentViews[index].setTypeface(null, Typeface.NORMAL);
            report.commentViews[index].setTextColor(Color.rgb(100, 100, 100));
        }

        // The arguments pair "," with "*!" and "\n" with a space, and the trailing replace also
        // turns "\r" into a space, keeping line breaks out of the stored value.
        String strippedComment = EditTextReplaceTwice.replaceInText(
                input, ",", "*!", "\n", " "
        ).replace("\r", " ");
        report.comments[index] = strippedComment;

        InputMethodManager imm = (InputMethodManager) report.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        // The value is " ," then each comment followed by a comma, then a space; comments "Good"
        // and "Late" give " ,Good,Late, ". It is stored under "assignmentCom" plus classIndex,
        // together with classSuffix.
        String pref = " ,";
        for (int i = 0; i < report.assignmentCount; i++) {
            pref = new StringBuilder(pref).append(report.comments[i]).append(",").toString();
        }
        pref = pref + " ";
        PreferenceWriter.putPreference(new StringBuilder("assignmentCom").append(report.classIndex), report.classSuffix, report.prefsEditor, pref);
        report.prefsEditor.commit();
    }
}
