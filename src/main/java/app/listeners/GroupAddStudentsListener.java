/*
 * Adds every student ticked in a multi-choice dialog to one group when the dialog is confirmed.
 * Each selected entry from the available lists is inserted into the flat member arrays at
 * lastIndex. Afterwards the groups are saved and that group is redrawn.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupAddStudentsListener implements DialogInterface.OnClickListener {
    public final GroupUI groupUi;
    public final boolean[] selected;
    public final int groupIndex;
    public final int lastIndex;
    public GroupAddStudentsListener(GroupUI groupUi, boolean[] selected, int groupIndex, int lastIndex) {
        this.groupUi = groupUi;
        this.selected = selected;
        this.groupIndex = groupIndex;
        this.lastIndex = lastIndex;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // selected must hold at least availableCount entries, one for each available student.
        for (int x=0; x<groupUi.availableCount; x++) {
            if (selected[x]) {
                groupUi.groupSizes[groupIndex]++;
                // The member arrays need room for the new studentCount after every insert.
                groupUi.studentCount++;
                // shift the following members up one slot to make room at lastIndex
                for (int y=groupUi.studentCount; y>lastIndex; y--) {
                    groupUi.memberFirstNames[y] = groupUi.memberFirstNames[y-1];
                    groupUi.memberLastNames[y] = groupUi.memberLastNames[y-1];
                    groupUi.memberIds[y] = groupUi.memberIds[y-1];
                }
                // Because lastIndex never moves, each later selection pushes the earlier ones up.
                // Picking students 0 and then 2 leaves 2 at lastIndex and 0 just after it.
                groupUi.memberFirstNames[lastIndex] = groupUi.availableFirstNames[x];
                groupUi.memberLastNames[lastIndex] = groupUi.availableLastNames[x];
                groupUi.memberIds[lastIndex] = groupUi.availableIds[x];
            }
        }
        groupUi.saveGroups(true);
        groupUi.refreshGroup(groupIndex);
    }
}
