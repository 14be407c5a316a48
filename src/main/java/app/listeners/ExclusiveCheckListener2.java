/*
 * Keeps two switches from both being on: whenever a change leaves both checked, the second is
 * switched off, so the first one wins.
 */
package app.listeners;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class ExclusiveCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    public final SwitchCompat firstCheckBox, secondCheckBox;

    public ExclusiveCheckListener2(SeatingChartNew chart, SwitchCompat first, SwitchCompat second) {
        firstCheckBox = first;
        secondCheckBox = second;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Which button fired is ignored; only the joint state of the two switches decides.
        if (firstCheckBox.isChecked() && secondCheckBox.isChecked()) {
            secondCheckBox.setChecked(false);
        }
    }
}
