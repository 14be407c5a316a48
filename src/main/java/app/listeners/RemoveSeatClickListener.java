/*
 * Opens the template's remove-seat popup for the seat layout at an index fixed when the listener
 * is created.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class RemoveSeatClickListener implements View.OnClickListener
{
    public final SeatingChartTemplate template;
    public final int index;

    public RemoveSeatClickListener(SeatingChartTemplate template, int index)
    {
        this.template = template;
        this.index = index;
    }

    @Override
    public void onClick(View v)
    {
        // The layout is looked up at click time, so it reflects whatever view occupies that slot
        // then.
        template.showRemoveSeatPopup(template.seatLayouts[index]);
    }
}
