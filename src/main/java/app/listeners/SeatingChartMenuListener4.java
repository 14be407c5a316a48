/*
 * Click handler that pops up a menu of the numbers 4 to 15 anchored at the given text view and
 * hands the tapped item to a SeatingTemplateMenuListener.
 */
package app.listeners;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class SeatingChartMenuListener4 implements View.OnClickListener {

    private final SeatingChartTemplate template;
    private final TextView view;

    public SeatingChartMenuListener4(SeatingChartTemplate template, TextView view) {
        this.template = template;
        this.view = view;
    }


    @Override
    public void onClick(View v) {
		PopupMenu popup = new PopupMenu(template, view);
		for (int n=4; n<16; n++) {
		    // Each item id is n - 4, so 4 gets id 0 and 15 gets id 11, while the title shows the
		    // number itself.
		    popup.getMenu().add(Menu.NONE, n-4, Menu.NONE, ""+n);
		}
		popup.setOnMenuItemClickListener(new SeatingTemplateMenuListener(template, view));
		popup.show();

	}   	


}
