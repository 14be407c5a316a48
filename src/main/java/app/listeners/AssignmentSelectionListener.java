/*
 * Responds to a dialog click by turning the edit screen's copySelected flags into the text of
 * copyClassesButton: a comma-and-space list of the chosen names, or the Select prompt when none is
 * chosen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.TextView;



import com.apps.ips.teacheraidepro3.EditAssignment;
import com.apps.ips.teacheraidepro3.R;

public class AssignmentSelectionListener implements DialogInterface.OnClickListener {
    public final EditAssignment assignment;
    public final String[] names;

    public AssignmentSelectionListener(EditAssignment assignment, String[] copyClassNames) {
        this.assignment = assignment;
        this.names = copyClassNames;
    }

    public void onClick(DialogInterface dialog, int which) {
        String Classes = "";
        int count = 0;
        for (int i = 0; i < assignment.visibleClasses; i++) {

            if (assignment.copySelected[i]) {
                // count stays zero until the first selected class, so that name goes in with no
                // leading separator; flags set at 0 and 2 with names A, B, C give "A, C".
                if (i == 0 || count == 0) {
                    Classes = new StringBuilder(Classes).append(names[i]).toString();
                } else {
                    Classes = new StringBuilder().append(Classes).append(", ").append(names[i]).toString();
                }
                count++;
            }
        }
        // The colour marks the state: ToolBarColor with names, UAColor with the prompt.
        if (count > 0) {
            TextView copyClassesButton = assignment.copyClassesButton;
            copyClassesButton.setTextColor(assignment.getColor(R.color.ToolBarColor));
            assignment.copyClassesButton.setText(Classes);
        } else {
            TextView copyClassesButton = assignment.copyClassesButton;
            copyClassesButton.setTextColor(assignment.getColor(R.color.UAColor));
            assignment.copyClassesButton.setText(assignment.getString(R.string.Select));
        }
    }
}
