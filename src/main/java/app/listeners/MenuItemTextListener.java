/*
 * Copies the title of the chosen popup menu item into the target text field and returns true to
 * mark the click as handled; the main screen argument is not kept.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class MenuItemTextListener implements PopupMenu.OnMenuItemClickListener {
    public final EditText target;
    public MenuItemTextListener(TeacherAidePro teacherAide, EditText target) {
        this.target = target;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        target.setText(item.getTitle().toString());
        return true;
    }
}
