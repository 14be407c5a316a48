/*
 * Keeps two switches from both being on: after any change it is told of, if both are checked the
 * second is switched off, so the first one wins.
 */
package app.listeners;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SwitchCompat firstBox;
    public final SwitchCompat secondBox;

    public ExclusiveCheckListener(SeatingChartNew seatingChartNew, SwitchCompat w02, SwitchCompat w03) {
        firstBox = w02;
        secondBox = w03;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (firstBox.isChecked() && secondBox.isChecked()) {
            // After this only one is checked, so a repeated callback does nothing.
            secondBox.setChecked(false);
        }
    }
}
