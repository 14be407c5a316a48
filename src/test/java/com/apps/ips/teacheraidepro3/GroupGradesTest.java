/*
 * Drives the group grading screen through one Robolectric session. It seeds UserDB with two
 * students' score and comment lists and opens the screen on assignment index 1 of 2. It then marks
 * one student Missing from that student's popup, edits a comment, runs quick fill twice from the
 * clipboard and presses back. The assertions show that each student's slot 1 takes the new value,
 * while slot 0 and Ann's comments keep what was stored.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import androidx.appcompat.app.AlertDialog;

/** Group grades, started with the extras GroupUI's Assign grade passes. */
@RunWith(RobolectricTestRunner.class)
public class GroupGradesTest {

    @Test
    public void pointsCommentsPopupAndQuickFillAreSavedOnBack() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Each stored list is comma-joined between a leading " ," and a trailing ", ", so " ,8,7,
        // " holds 8 for assignment 0 and 7 for assignment 1. Bob has no comment key yet, and the
        // save has to create it.
        prefs.edit().putString("as0AnnLee1", " ,8,7, ").putString("assignmentCom0AnnLee1", " ,good,, ")
                .putString("as0BobKay2", " ,9, ").commit();
        Intent intent = new Intent(context, GroupGrades.class);
        intent.putExtra("classIdInt", 0);
        intent.putExtra("scale", 1.0f);
        intent.putExtra("darkMode", false);
        // The data extra holds first, last and ID triples between the same sentinels. The keys
        // above join a prefix, classIdInt, first, last and ID, for example as0AnnLee1.
        intent.putExtra("data", " ,Ann,Lee,1,Bob,Kay,2, ");
        intent.putExtra("maxPoints", 10);
        intent.putExtra("assignmentTitle", "Lab");
        // Index 1 of 2 assignments, so the screen works on the second field of each list; Ann's
        // field therefore shows 7, not 8.
        intent.putExtra("selectedAssignmentInt", 1);
        intent.putExtra("totalAssignments", 2);
        GroupGrades grades = Robolectric.buildActivity(GroupGrades.class, intent).setup().get();
        // Two triples in data give two students.
        assertEquals(2, grades.studentCount);
        assertEquals("7", grades.pointsFields[0].getText().toString());

        // the student's popup: its third item from the end is Missing
        ((ViewGroup) grades.pointsFields[1].getParent()).getChildAt(2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // size() - 3 picks the item three from the end, so Bob's slot 1 is later saved as MISSING.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(menu.size() - 3));
        // pasted line breaks are dropped
        grades.commentFields[1].setText("a\nb\n");
        assertEquals("ab", grades.commentFields[1].getText().toString());
        // The comma here is stored as *! so it cannot split the comma-joined list, as the expected
        // value after back shows.
        grades.commentFields[1].setText("late, then done");

        // quick fill: a clip with no text changes nothing
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("photo", Uri.parse("content://photos/1")));
        // The header row is reached by going up three parents from the first points field; its
        // second child opens the quick fill dialog.
        ViewGroup header = (ViewGroup) ((ViewGroup) ((ViewGroup) grades.pointsFields[0].getParent().getParent()).getParent()).getChildAt(0);
        header.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog's button posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", grades.pointsFields[0].getText().toString());

        // quick fill: one line a student, in order
        clipboard.setPrimaryClip(ClipData.newPlainText("points", "9.5\n"));
        // The clip holds one line, 9.5, which goes to the first student, Ann. The trailing newline
        // adds no entry, so Bob keeps MISSING.
        header.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back is what saves, and then the screen finishes. Ann's slot 1 becomes 9.5 and her
        // comment list is unchanged. Bob's slot 1 becomes MISSING, and his new comment key has an
        // empty slot 0 and the escaped comment in slot 1.
        grades.onBackPressed();
        assertEquals(" ,8,9.5, ", prefs.getString("as0AnnLee1", null));
        assertEquals(" ,good,, ", prefs.getString("assignmentCom0AnnLee1", null));
        assertEquals(" ,9,MISSING, ", prefs.getString("as0BobKay2", null));
        assertEquals(" ,,late*! then done, ", prefs.getString("assignmentCom0BobKay2", null));
        assertTrue(grades.isFinishing());
    }
}
