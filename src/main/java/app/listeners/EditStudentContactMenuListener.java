/*
 * Handles the popup menu that sets how a student's parent is contacted; the chosen item updates
 * both the visible label and the stored choice. index picks the parent: 1 means parent 1 and any
 * other value is treated as parent 2. The stored value is a fixed English token (None, Email, SMS
 * or Both), while the label comes from localized strings, so the saved value does not depend on
 * the device language.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class EditStudentContactMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final EditStudent student;
    public final int index;

    public EditStudentContactMenuListener(EditStudent student, int index) {
        this.student = student;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks the click as handled. Unknown item ids return false so the menu's
        // default handling can run.
        switch (menuItem.getItemId()){
            case R.id.None:
                if(index == 1) {
                    student.parent1MessagesView.setText(student.getString(R.string.None));
                    student.parent1Messages = "None";
                } else {
                    student.parent2MessagesView.setText(student.getString(R.string.None));
                    student.parent2Messages = "None";
                }
                return true;
            case R.id.Email:
                if(index == 1) {
                    student.parent1MessagesView.setText(student.getString(R.string.Email));
                    student.parent1Messages = "Email";
                } else {
                    student.parent2MessagesView.setText(student.getString(R.string.Email));
                    student.parent2Messages = "Email";
                }
                return true;
            case R.id.SMS:
                if(index == 1) {
                    student.parent1MessagesView.setText(student.getString(R.string.SMS));
                    student.parent1Messages = "SMS";
                } else {
                    student.parent2MessagesView.setText(student.getString(R.string.SMS));
                    student.parent2Messages = "SMS";
                }
                return true;
            // The Both choice is shown with the EmailAndSMS string but stored as "Both".
            case R.id.Both:
                if(index == 1) {
                    student.parent1MessagesView.setText(student.getString(R.string.EmailAndSMS));
                    student.parent1Messages = "Both";
                } else {
                    student.parent2MessagesView.setText(student.getString(R.string.EmailAndSMS));
                    student.parent2Messages = "Both";
                }
                return true;
            default:
                return false;
        }
    }
}
