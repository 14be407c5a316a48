/*
 * Opens a two-item popup menu anchored on the menu icon of one grade row. It passes the row index
 * on to GradeScaleMenuListener, which acts on the chosen item.
 */
package app.listeners;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class GradeScaleImageMenuClick implements View.OnClickListener {
    private final GradeScale scale;
    private final int index;

    public GradeScaleImageMenuClick(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override public void onClick(View v) {
        // Edit (0) and Delete (1) for the custom grade row at index.
        PopupMenu popup = new PopupMenu(scale, scale.gradeMenuIcons[index]);
        popup.getMenu().add(Menu.NONE, 0, Menu.NONE, scale.getString(R.string.Edit));
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, scale.getString(R.string.Delete));
        // The ids 0 and 1 given above are what the listener receives through getItemId.
        popup.setOnMenuItemClickListener(new GradeScaleMenuListener(scale, index));
        popup.show();
    }
}
