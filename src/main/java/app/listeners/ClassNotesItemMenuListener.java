/*
 * Acts on one note row at a fixed position from its popup menu: item 0 opens the editor, 1 copies
 * the note into ClassNotes.clipboardNote, 2 pastes that text over the note and 3 clears it.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ClassNotes;

public class ClassNotesItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ClassNotes notes;
    private final int position;

    public ClassNotesItemMenuListener(ClassNotes notes, int position) {
        this.notes = notes;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            notes.editNote(position);
        }
        if (item.getItemId() == 1) {
            notes.clipboardNote = notes.noteTexts[position];
        }
        // Paste and clear persist the change with saveData and then redraw the list; copy changes
        // no stored data.
        if (item.getItemId() == 2) {
            notes.noteTexts[position] = notes.clipboardNote;
            notes.saveData();
            notes.refreshNoteList();
        }
        if (item.getItemId() == 3) {
            notes.noteTexts[position] = "";
            notes.saveData();
            notes.refreshNoteList();
        }
        return true;
    }
}
