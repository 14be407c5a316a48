/*
 * Exercises the groups screen with Robolectric. A helper seeds class 0 with three active students
 * and two assignments, and can also seed saved groups, then starts the screen. Other helpers add a
 * group and fill it through the add-student dialog, or pick an item from a group's popup menu by
 * its string title. The tests check how groups are stored in groupStudents0 and groupNumbers0,
 * that a restart reads them back, what Assign grade hands to the grading screen, the PDF output
 * and the removal of a group.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Groups, started with the extras TeacherAidePro's groups button passes. */
@RunWith(RobolectricTestRunner.class)
public class GroupUITest {

    /**
     * Runs before each test so FileProviderRoots starts in its forgotten state in every test.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /**
     * Idling after setup lets work posted while the screen starts finish before any test reads
     * views.
     */
    private GroupUI start(String groupStudents, String groupNumbers) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("cn0", " ,Math 7, ")
                .putString("classStudentNames0", " ,Ann,Lee,1,active,Bob,Kay,2,active,Cy,Ray,3,active, ")
                .putString("title0", " ,Quiz,Lab, ").putString("mxp0", " ,10,20, ");
        // Both group keys are written together. A null groupStudents leaves both untouched.
        if (groupStudents != null) editor.putString("groupStudents0", groupStudents).putString("groupNumbers0", groupNumbers);
        editor.commit();
        Intent intent = new Intent(context, GroupUI.class);
        intent.putExtra("currentPeriod", 0);
        intent.putExtra("currentMP", 0);
        intent.putExtra("currentYear", 0);
        intent.putExtra("scale", 1.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        intent.putExtra("darkMode", false);
        GroupUI ui = Robolectric.buildActivity(GroupUI.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ui;
    }

    /** Taps a group's menu icon and the item of that title. */
    private void groupMenu(GroupUI ui, int group, int title) {
        ((ViewGroup) ui.cellViews[group].getChildAt(0)).getChildAt(1).performClick();
        // Each group cell's first child is its header row, and the header's second child is the
        // menu icon that opens this popup.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The match is on the localized title, not the position, so the order of the menu does not
        // matter. A title with no item clicks nothing.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(ui.getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
    }

    private void addGroupWith(GroupUI ui, int... rows) {
        // The first child of the first child of the content root's second child is the add-group
        // control. The group it creates is the last one, at groupCount - 1.
        ViewGroup content = ui.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        groupMenu(ui, ui.groupCount - 1, R.string.AddStudent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Row numbers refer to the available list as it stands at that moment. After the first
        // call takes two students, row 0 in the second call is the one left, Bob.
        for (int row : rows) list.performItemClick(null, row, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupsAreSavedReadBackGradedAndMadeAPdf() throws Exception {
        GroupUI ui = start(null, null);
        SharedPreferences prefs = ui.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        addGroupWith(ui, 0, 2);
        addGroupWith(ui, 0);
        groupMenu(ui, 1, R.string.EditGroupName);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.getCurrentFocus()).setText("Team,B");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" ,Cy,Ray,3,Ann,Lee,1,Bob,Kay,2, ", prefs.getString("groupStudents0", null));
        // Each group takes five fields: its member count, two numbers, an empty field and its
        // name. Group 1 has 2 members and Team B has 1, and groupStudents0 lists the members group
        // after group in that order. The comma typed in "Team,B" is saved as a space.
        assertEquals(" ,2,10.0,10.0,,Group 1,1,200.0,10.0,,Team B, ", prefs.getString("groupNumbers0", null));

        // Restarting with the saved strings checks that both groups are rebuilt from them. All
        // three students are placed, so none are available.
        ui = start(prefs.getString("groupStudents0", null), prefs.getString("groupNumbers0", null));
        assertEquals(2, ui.groupCount);
        assertEquals("Team B", ui.groupLabels[1].getText().toString());
        // The cell's second child shows the group's first member as first name and last name.
        assertEquals("Bob Kay", ((TextView) ui.cellViews[1].getChildAt(1)).getText().toString());
        assertEquals(0, ui.availableCount);

        // Assign grade passes only group 0's triples, and the assignment extras name the last of
        // the two seeded assignments: index 1, Lab, 20 points.
        groupMenu(ui, 0, R.string.AssignGrade);
        Intent grades = shadowOf(ui).getNextStartedActivity();
        assertEquals(GroupGrades.class.getName(), grades.getComponent().getClassName());
        assertEquals(" ,Cy,Ray,3,Ann,Lee,1, ", grades.getStringExtra("data"));
        assertEquals("Lab", grades.getStringExtra("assignmentTitle"));
        assertEquals(20, grades.getIntExtra("maxPoints", 0));
        assertEquals(1, grades.getIntExtra("selectedAssignmentInt", -1));
        assertEquals(2, grades.getIntExtra("totalAssignments", 0));
        assertEquals(0, grades.getIntExtra("classIdInt", -1));

        // The PDF is written to PDF/Groups/<class name>_Groups.pdf under the app's external files
        // folder. Reading it as ISO-8859-1 maps each byte to one char, so the header and title can
        // be matched as plain text.
        shadowOf(ui).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();
        File pdf = new File(ui.getExternalFilesDir(null), "PDF/Groups/Math 7_Groups.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("Math 7 Groups"));
        // Writing the file is followed by a view intent typed application/pdf.
        Intent view = shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void removingAGroupFreesItsMembersAndKeepsTheOthers() {
        // Group A holds Ann and Cy, and group B holds Bob. Removing A drops its two triples and
        // its five number fields, so B becomes group 0 and Ann and Cy return to the available
        // list.
        GroupUI ui = start(" ,Ann,Lee,1,Cy,Ray,3,Bob,Kay,2, ", " ,2,10.0,10.0,,A,1,200.0,10.0,,B, ");
        groupMenu(ui, 0, R.string.RemoveGroup);
        SharedPreferences prefs = ui.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        assertEquals(" ,Bob,Kay,2, ", prefs.getString("groupStudents0", null));
        assertEquals(" ,1,200.0,10.0,,B, ", prefs.getString("groupNumbers0", null));
        assertEquals("Bob Kay", ((TextView) ui.cellViews[0].getChildAt(1)).getText().toString());
        assertEquals(2, ui.availableCount);
    }
}
