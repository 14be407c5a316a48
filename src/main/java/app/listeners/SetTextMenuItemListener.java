/*
 * Popup menu handler that replaces the given EditText's text with the title of the picked item.
 * The ProgressReport argument isn't stored or used.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class SetTextMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final EditText text;

    public SetTextMenuItemListener(ProgressReport progressReport, EditText note2EditText) {
        text = note2EditText;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        text.setText(item.getTitle());
        return true;
    }
}
