/*
 * Sets the seating template's total seat count from a popup menu choice and shows the count in a
 * label.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplateMenuListener implements PopupMenu.OnMenuItemClickListener
{
    public final SeatingChartTemplate template;
    public final TextView view;

    public TemplateMenuListener(SeatingChartTemplate template, TextView view)
    {
        this.template = template;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Item ids are 0-based, so id 0 means one seat and id 29 means thirty.
        template.totalSeats = item.getItemId() + 1;
        // The count is shown with a leading space.
        view.setText(new StringBuilder(" ").append(template.totalSeats).toString());
        return true;
    }
}
