/*
 * Saves the weight typed for one term into CombineTermGrades.termWeights, shows it with a percent
 * sign in that term's weight view and hides the keyboard.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

public class GradeInputListener implements DialogInterface.OnClickListener {

    public final CombineTermGrades grades;
    public final int index;
    public final EditText text;

    public GradeInputListener(CombineTermGrades grades, int index, EditText text) {
        this.grades = grades;
        this.index = index;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Text that is not a whole number, such as an empty field, "12.5" or text with spaces,
            // is stored as weight 0 instead of throwing.
            grades.termWeights[index] = Integer.parseInt(text.getText().toString());
        } catch (NumberFormatException e) {
            grades.termWeights[index] = 0;
        }

        TextView view = grades.weightViews[index];

        // A fresh builder is passed so no text from earlier calls is carried into the label.
        TextAppender.appendAndSetText(
                new StringBuilder(),
                grades.termWeights[index],
                " %",
                view
        );

        InputMethodManager imm = (InputMethodManager) grades.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
