/*
 * Opens the ManageStudentList screen for the current year, term and class, passing
 * TeacherAidePro's state as intent extras. As a Runnable it can be handed off and run later.
 */
package app.listeners;

import android.content.Intent;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProLaunchManageRunnable implements Runnable {
    private final TeacherAidePro pro;

    public TeacherAideProLaunchManageRunnable(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void run() {
        Intent intent = new Intent(pro, ManageStudentList.class);
        intent.putExtra("currentYear", pro.currentYear);
        intent.putExtra("currentTerm", pro.currentTerm);
        // currentPeriod is sent under the key "currentClass".
        intent.putExtra("currentClass", pro.currentPeriod);
        intent.putExtra("deviceType", pro.deviceType);
        intent.putExtra("yearName", pro.yearNames[pro.currentYear]);
        intent.putExtra("market", pro.market);
        intent.putExtra("darkMode", pro.darkMode);
        // An unnamed class is labelled with the Period string and currentPeriod + 1, so index 2
        // shows as 3; stored names have "*!" turned back into commas.
        if (pro.classNames[pro.currentPeriod].equals("")) {
            intent.putExtra("className", pro.getString(R.string.Period) + " " +
                    (pro.currentPeriod + 1)
            );
        }
        else {
            intent.putExtra("className", pro.classNames[pro.currentPeriod].replace("*!", ","));
        }
        pro.startActivity(intent);
    }
}
