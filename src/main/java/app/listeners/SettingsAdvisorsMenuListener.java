/*
 * Handles the popup menu on one advisor row: item 0 opens the editor for that position, and item 1
 * deletes the advisor by shifting later entries in the four parallel arrays down, then rebuilds
 * and commits the "advisors" preference and refreshes the list.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;


public class SettingsAdvisorsMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final SettingsAdvisors advisors;
    private final int position;

    public SettingsAdvisorsMenuListener(SettingsAdvisors advisors, int position) {
        this.advisors = advisors;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            advisors.editAdvisor(position);
        }
        if (item.getItemId() == 1) {
            // The count drops before the shift, so the loop stops one short and reads up to the
            // old last slot; that slot keeps its old values but lies beyond advisorCount.
            advisors.advisorCount--;
            int i, j;
            // Shift the following advisors down over the removed one
            for (i = position; i < advisors.advisorCount; i++) {
                advisors.names[i] = advisors.names[i + 1];
                advisors.emails[i] = advisors.emails[i + 1];
                advisors.phones[i] = advisors.phones[i + 1];
                advisors.titles[i] = advisors.titles[i + 1];
            }
            // Each advisor adds four fields in the order name, phone, email, title. Readers must
            // split the list into groups of four after the leading " ," field.
            String pref = " ,";
            // Two remaining advisors give eight fields between the leading " ," and the trailing
            // space; with no advisors left the value is " , ".
            for (j = 0; j < advisors.advisorCount; j++) {
                pref = new StringBuilder(pref).append(advisors.names[j]).append(",").toString();
                pref = new StringBuilder(pref).append(advisors.phones[j]).append(",").toString();
                pref = new StringBuilder(pref).append(advisors.emails[j]).append(",").toString();
                pref = new StringBuilder(pref).append(advisors.titles[j]).append(",").toString();
            }
            pref = pref + " ";
            advisors.prefsEditor.putString("advisors", pref);
            advisors.prefsEditor.commit();
            advisors.refreshList();
        }
        return true;
    }
}
