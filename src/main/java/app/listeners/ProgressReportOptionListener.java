/*
 * Maps the label picked in the recipient dialog to one of ProgressReport's address arrays for the
 * current student and calls sendTo with that address. Labels are matched by exact text, so a pick
 * that matches none of the four forms sends nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

/*
 * listens for choosing a recipient (student, parent 1, parent 2 or advisor) and passes the matching contact on
*/
public class ProgressReportOptionListener implements DialogInterface.OnClickListener {

    private final String[] dialogChoices;
    private final ProgressReport context;

    public ProgressReportOptionListener(ProgressReport context, String[] dialogChoices) {
        this.context = context;
        this.dialogChoices = dialogChoices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The student choice is the first and last name joined by a single space.
        if (dialogChoices[which].equals(context.firstNames[context.studentIndex] + " " + context.lastNames[context.studentIndex])) {
            context.sendTo(context.studentEmails[context.studentIndex]);
        }
        // Parent choices are the Parent string followed by " 1" or " 2".
        if (dialogChoices[which].equals(context.getString(R.string.Parent) + " 1")) {
            context.sendTo(context.parent1Emails[context.studentIndex]);
        }
        if (dialogChoices[which].equals(context.getString(R.string.Parent) + " 2")) {
            context.sendTo(context.parent2Emails[context.studentIndex]);
        }
        // studentIndex must be a valid index into every address array.
        if (dialogChoices[which].equals(context.getString(R.string.AdvisorHeader))) {
            context.sendTo(context.advisorEmails[context.studentIndex]);
        }
    }
}
