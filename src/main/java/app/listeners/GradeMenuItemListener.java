package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GroupGrades;

/*
 * puts the title of the chosen popup menu item into the field at the given index
*/
@SuppressWarnings("ALL")
public class GradeMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final int index;
    private final GroupGrades context;

    public GradeMenuItemListener(GroupGrades context, int index) {
        this.context = context;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // index must be a valid position in pointsFields; returning true marks the click as
        // handled.
        context.pointsFields[index].setText(menuItem.getTitle());
        return true;
    }
}
