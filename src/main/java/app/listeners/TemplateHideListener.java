/*
 * Hides the seating chart template's tip overlay on click and sets helpShown to false to match the
 * hidden state.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplateHideListener implements View.OnClickListener {
    public final SeatingChartTemplate template;
    public TemplateHideListener(SeatingChartTemplate template){this.template = template;}
    @Override
    public void onClick(View view) {
        template.tipOverlay.setVisibility(View.GONE);
        template.helpShown = false;
    }
}
