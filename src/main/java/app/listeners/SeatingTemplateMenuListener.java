package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

/**
 * PopupMenu listener that stores the chosen size (menu item id plus 4)
 * in the seating chart template and shows it in the label.
 */
public class SeatingTemplateMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final SeatingChartTemplate template;
    private final TextView label;

    public SeatingTemplateMenuListener(SeatingChartTemplate template, TextView seatsPerRowLabel) {
        this.template = template;
        this.label = seatsPerRowLabel;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids start at 0, so the smallest size is 4, e.g. id 2 gives 6 seats per row.
        template.seatsPerRow = item.getItemId() + 4;
        label.setText(" " + template.seatsPerRow);
        return true;
    }
}
