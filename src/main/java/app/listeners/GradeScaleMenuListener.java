/*
 * Handles the popup menu for one custom grade on a GradeScale screen. Item 0 opens the edit dialog
 * for that grade, and item 1 deletes it. A delete rebuilds the stored list from every other grade,
 * commits it under a key made from the class, then reloads and redraws the grades.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;

public class GradeScaleMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final GradeScale scale;
    public final int position;

    public GradeScaleMenuListener(GradeScale _scale, int _position) {
        scale = _scale;
        position = _position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == 0) {
            scale.showCustomGradeDialog(position);
        }
        if(item.getItemId() == 1) {
            int i;
            // Stored form is " ," then symbol,percent pairs, then " ". For example, deleting
            // position 1 from A/90, B/80, C/70 saves " ,A,90,C,70, ".
            String newGradeString = " ,";
            for(i = 0; i < scale.customCount; i++) {
                if(i != position) {
                    newGradeString += scale.customSymbols[i] + "," + scale.customPercents[i] + ",";
                }
            }
            scale.customCount--;
            newGradeString += " ";
            scale.editor.putString(new StringBuilder("customGrades").append(scale.classKey).toString(), newGradeString);
            scale.editor.commit();
            scale.loadCustomGrades();
            scale.refreshCustomGrades();
            return true;
        }
        return true;
    }
}
