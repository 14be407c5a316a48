package app.listeners;

import android.widget.CompoundButton;

import androidx.appcompat.widget.w0_2;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final w0_2 firstBox;
    public final w0_2 secondBox;

    public ExclusiveCheckListener(SeatingChartNew seatingChartNew, w0_2 w02, w0_2 w03) {
        firstBox = w02;
        secondBox = w03;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Whichever box changed, when both end up checked the second is cleared, so the first
        // always wins.
        if (firstBox.isChecked() && secondBox.isChecked()) {
            secondBox.setChecked(false);
        }
    }
}
