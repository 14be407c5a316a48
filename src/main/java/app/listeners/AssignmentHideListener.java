package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.EditAssignment;

/*
 * hides the tip layout when clicked
 */
public class AssignmentHideListener implements View.OnClickListener {

    private final EditAssignment context;

    public AssignmentHideListener(EditAssignment context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Reset the flag together with the visibility so tipShown always matches what is on
        // screen.
        context.tipLayout.setVisibility(View.GONE);//hide the tip layout when clicked
        context.tipShown = false;
    }
}
