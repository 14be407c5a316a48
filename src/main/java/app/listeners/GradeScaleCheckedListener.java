package app.listeners;

import android.widget.CompoundButton;

import com.apps.ips.teacheraidepro3.GradeScale;

public class GradeScaleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final GradeScale scale;

    public GradeScaleCheckedListener(GradeScale scale) {
        this.scale = scale;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The switch state is the second field of the saved scale, so it is saved at once.
        scale.useScale = isChecked;
        scale.saveScales();
    }
}
