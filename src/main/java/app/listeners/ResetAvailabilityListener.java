/*
 * Dialog confirm handler that marks every student's call state as available and saves each
 * student's year data one at a time. Row backgrounds are redrawn only when autoAdvance is on.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ResetAvailabilityListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;

    public ResetAvailabilityListener(TeacherAidePro teacherAidePro) {
        pro = teacherAidePro;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        for (int count = 0; count < pro.studentCount; count++) {
            pro.callStates[count] = "available";
            pro.saveYearData(count);
        }
        if (pro.autoAdvance) {
            pro.updateRowBackgrounds();
        }
    }
}
