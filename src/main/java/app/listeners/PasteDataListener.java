package app.listeners;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupGrades;

/*
 * quick fill: puts the clipboard's lines, one value a line, into the points fields in the order of
 * the students
*/
public class PasteDataListener implements DialogInterface.OnClickListener {

    private final GroupGrades context;

    public PasteDataListener(GroupGrades context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clip nothing changes; lines past the last student are left out.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
            String[] lines = clipboard.getPrimaryClip().getItemAt(0).getText().toString().split("\n");
            for (int i = 0; i < lines.length && i < context.studentCount; i++) {
                context.pointsFields[i].setText(lines[i].trim());
            }
        }
    }
}
