/*
 * Popup menu handler for one grade scale row. Item 0 opens the edit dialog for that row. Item 1
 * deletes the row by rewriting the class's stored scale without it, committing, and then reloading
 * and redrawing the scales.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;

public class GradeScaleMenuListener2 implements PopupMenu.OnMenuItemClickListener {
    private final GradeScale scale;
    private final int position;

    public GradeScaleMenuListener2(GradeScale gradeScale, int position) {
        this.scale = gradeScale;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            scale.showScaleDialog(position);
        }

        if (item.getItemId() == 1) {
            final GradeScale gradeScale = scale;
            final int position = this.position;
            // The stored scale is " ," plus the switch state, then symbol and lower-percent pairs
            // for each row except the deleted one, then " ": with rows A/90, B/80, C/70 and row 1
            // deleted it reads " ,true,A,90,C,70, ".
            String gradeScaleData = " ," + gradeScale.scaleSwitch.isChecked() + ",";
            for (int i = 0; i < gradeScale.scaleCount; i++) {
                if (i != position) {
                    gradeScaleData = new StringBuilder(gradeScaleData).append(gradeScale.scaleSymbols[i]).append(",").toString();
                    gradeScaleData = new StringBuilder(gradeScaleData).append(gradeScale.scaleLowerPercents[i]).append(",").toString();
                }
            }
            gradeScale.scaleCount = gradeScale.scaleCount - 1;
            gradeScaleData = gradeScaleData + " ";
            PrefsWriter.putIndexedString(new StringBuilder("gradeScale"), gradeScale.classKey, gradeScale.editor, gradeScaleData);
            gradeScale.editor.commit();
            this.scale.loadScales();
            this.scale.updateScaleRows();
            this.scale.refreshScaleText();
        }

        return true;
    }
}
