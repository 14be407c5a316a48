/*
 * Applies a status picked from a popup menu to one student's attendance cell. The menu item id
 * indexes parallel arrays of stored codes and display texts. The code is saved and the text shown;
 * the cell is recoloured only under the "colors" scheme, and then the summaries are recomputed.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class GradeColorMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final String[] colorNames, textNames;
    public final int row, column, colorRow;
    public final TeacherAidePro pro;

    public GradeColorMenuListener(TeacherAidePro pro, int studentRow, int attendanceColumn,
                                  String[] colorNames, int textRow, String[] textNames) {
        this.pro = pro;
        row = studentRow;
        column = attendanceColumn;
        this.colorNames = colorNames;
        colorRow = textRow;
        this.textNames = textNames;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        pro.attendanceMarks[row][column] = colorNames[item.getItemId()];
        pro.saveAttendance(row);
        // The text goes to column colorRow of the view grid, which can differ from the data
        // column.
        pro.scoreViews[row][colorRow].setText(textNames[item.getItemId()]);
        if (pro.colorScheme.equals("colors")) {
            pro.colorStatusCell(row, column);
        } else if (pro.colorScheme.equals("textColors")) {
        }
        pro.updateStatusSummaries();

        // Returning true marks the menu click as handled.
        return true;
    }
}
