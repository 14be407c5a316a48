package app.listeners;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

/**
 * Lets the user pick a seat count for one chart from a numbered popup.
 */
public class TemplateCountClickListener implements View.OnClickListener {
    public final SeatingChartTemplate template;
    public final TextView view;
    public TemplateCountClickListener(SeatingChartTemplate template, TextView view){
        this.template = template;
        this.view = view;
    }
    @Override
    public void onClick(View chartImage) {
        SeatingChartTemplate template = this.template;
        TextView view = this.view;
        //user wants to change number of seats on a particular chart in the list view
        //create pop up menu showing possible numbers
        int seats = 180 > template.maxSeats ? template.maxSeats : 180; //180 seat limit
        PopupMenu menu = new PopupMenu(template, view);
        // Item id i shows i + 1, so an id is the seat count minus one.
        for(int i = 0; i < seats; i++) menu.getMenu().add(0,i,0,"" + (i+1));
        menu.setOnMenuItemClickListener(new TemplateMenuListener(template, view));
        menu.show();
    }
}
