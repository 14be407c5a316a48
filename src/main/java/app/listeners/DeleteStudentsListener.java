/*
 * Removes the students ticked in a delete dialog from one group of GroupUI. It closes each gap in
 * the shared member arrays by shifting later entries down and lowers both the group size and the
 * total count. It then saves the groups and redraws that group.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class DeleteStudentsListener implements DialogInterface.OnClickListener {
    public final GroupUI groupUI;
    public final int count;
    public final boolean[] selected;
    public final int firstIndex;
    public final int groupIndex;
    public DeleteStudentsListener(GroupUI groupUI, int count, boolean[] selected, int firstIndex, int groupIndex){
        this.groupUI = groupUI;
        this.count = count;
        this.selected = selected;
        this.firstIndex = firstIndex;
        this.groupIndex = groupIndex;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // offset counts the removals made so far, because each removal shifts every later student
        // one slot toward the front.
        int offset = 0;
        for(int i = 0; i < this.count; i++){
            if(selected[i]){
                // For example, with firstIndex 5 and boxes 0 and 2 ticked, the first pass removes
                // slot 5; box 2 then maps to 5+2-1 = 6, where that student now sits.
                int index = firstIndex + i - offset; //find index
                // Reading j+1 up to studentCount requires each member array to hold at least
                // studentCount+1 entries.
                for(int j = index; j < this.groupUI.studentCount; j++){
                    this.groupUI.memberFirstNames[j] = this.groupUI.memberFirstNames[j+1]; //shift all names back to fill gap
                    this.groupUI.memberLastNames[j] = this.groupUI.memberLastNames[j+1];
                    this.groupUI.memberIds[j] = this.groupUI.memberIds[j + 1];
                }
                this.groupUI.groupSizes[groupIndex]--; //reduce number of students in group
                this.groupUI.studentCount--; //reduce total number of students
                offset++;
            }
        }
        // Saving comes before the redraw, so the stored groups already match the arrays the view
        // reads.
        this.groupUI.saveGroups(true); //update preferences
        this.groupUI.refreshGroup(this.groupIndex); //refresh view to remove student
    }
}
