/*
 * Drives the `GradeScale` screen through its own views, popups and dialogs and checks what each
 * action writes to "UserDB". The intent extras give the screen the same year, term and class
 * choice that TeacherAidePro passes. The `GradesTestSupport` helpers click the last shown popup or
 * dialog and then idle the main looper, so each step's preference write is done before its assert.
 * One test walks custom grades, the scale, standards and the copy in sequence. The other checks
 * that a 30th scale entry is stored.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.GradesTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Custom grades, the scale, points or standards and the copy, started as TeacherAidePro starts it. */
@RunWith(RobolectricTestRunner.class)
public class GradeScaleTest {

    @Test
    public void gradesScaleStandardsAndCopyAreSavedForTheClass() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // "cn1" supplies the class names for the chosen term. "gradeScale0" is the saved scale
        // that the copy step brings back at the end.
        prefs.edit().putString("cn1", " ,Math,Art, ").putString("gradeScale0", " ,true,Pass,50,Fail,0, ").commit();
        Intent intent = new Intent(context, GradeScale.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYearInt", 0);
        intent.putExtra("currentTermInt", 1);
        intent.putExtra("currentClassInt", 1);
        intent.putExtra("darkMode", false);
        GradeScale screen = Robolectric.buildActivity(GradeScale.class, intent).setup().get();
        // Class index 1 of ",Math,Art," picks Art for the header.
        assertEquals("Art", screen.classButton.getText().toString());

        // a custom grade: add, edit from its row menu, delete
        screen.addFab.performClick();
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "Good", "85");
        // The keys for this year, term and class end in "101".
        assertEquals(" ,Good,85, ", prefs.getString("customGrades101", null));
        screen.gradeMenuIcons[0].performClick();
        pickPopup(0);
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "Good", "90");
        assertEquals(" ,Good,90, ", prefs.getString("customGrades101", null));
        screen.gradeMenuIcons[0].performClick();
        pickPopup(1);
        // Deleting the only custom grade leaves the empty list " , ".
        assertEquals(" , ", prefs.getString("customGrades101", null));

        // the scale: switch it on, delete its top entry
        ((View) screen.gradeScaleTab.getParent()).performClick();
        screen.scaleSwitch.setChecked(true);
        // Switching the scale on stores the default scale, headed by A+ at 97.
        assertTrue(prefs.getString("gradeScale101", "").startsWith(" ,true,A+,97,A,93,"));
        screen.scaleMenuIcons[0].performClick();
        // Item 1 of a row menu deletes the row, as it did for the custom grade.
        pickPopup(1);
        assertTrue(prefs.getString("gradeScale101", "").startsWith(" ,true,A,93,A-,90,"));

        // standards instead of points
        screen.gradingSystemButton.performClick();
        pickPopup(1);
        assertTrue(prefs.getBoolean("standardEnabled101", false));

        // copy the scale of year 1, term 1, class 1
        Shadows.shadowOf(screen).clickMenuItem(R.id.Copy);
        // Each of the three dialogs (year, term, class) takes its first entry, which leads to
        // "gradeScale0".
        pickItem(0);
        pickItem(0);
        pickItem(0);
        assertEquals(" ,true,Pass,50,Fail,0, ", prefs.getString("gradeScale101", null));
        // The copied Pass and Fail entries replace the edited default, so two rows remain.
        assertEquals(2, screen.scaleCount);
    }

    @Test
    public void aThirtiethScaleEntryIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        StringBuilder scale = new StringBuilder(" ,true,");
        // Builds 29 entries, S0 at 90 down to S28 at 62.
        for (int i = 0; i < 29; i++) scale.append("S").append(i).append(",").append(90 - i).append(",");
        prefs.edit().putString("gradeScale0", scale.append(" ").toString()).commit();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.Ime");
        Intent intent = new Intent(context, GradeScale.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        // No year, term or class extras are given, so the screen reads and writes "gradeScale0",
        // as the asserts show.
        GradeScale screen = Robolectric.buildActivity(GradeScale.class, intent).setup().get();

        ((View) screen.gradeScaleTab.getParent()).performClick();
        screen.addFab.performClick();
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "F", "0");
        // Adding "F" at 0 takes the 29 saved entries to 30.
        assertEquals(30, screen.scaleCount);
        assertTrue(prefs.getString("gradeScale0", "").endsWith(",S28,62,F,0, "));
    }
}
