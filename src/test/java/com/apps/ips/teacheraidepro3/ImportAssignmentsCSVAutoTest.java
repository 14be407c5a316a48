/*
 * Checks that rubric scores passed in the rubricData extra are saved as a new assignment in a
 * chosen class. The setup seeds year 1, term 1 with two class names; only the second, Science, has
 * data: categories on, two weighted categories and one assignment. The test picks Science and
 * shows that a save with no category only shows a message. It then sets a category, saves again,
 * and checks the appended lists and the restart into SplashActivity.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rubric scores handed in by the rubric app, into a class that uses categories. */
@RunWith(RobolectricTestRunner.class)
public class ImportAssignmentsCSVAutoTest {

    private static ImportAssignmentsCSVAuto start() {
        Context context = RuntimeEnvironment.getApplication();
        // Science, at position 1 of cn101, is the class whose keys end in 10101. Math has no keys
        // at all.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("currentYear", 1).putInt("currentMP", 1)
                .putString("cn101", " ,Math,Science, ")
                .putString("classStudentNames10101", " ,Ana,Lopez,12,active,Ben,Kim,34,active,Cy,Ode,56,active, ")
                .putBoolean("categoryEnabled10101", true).putString("w10101", " ,Tests,40,Quizzes,60, ")
                .putString("title10101", " ,Quiz 1, ").putString("mxp10101", " ,10, ").putString("Acat10101", " ,Tests, ")
                .putString("as10101AnaLopez12", " ,8, ").putString("as10101BenKim34", " ,7, ").putString("as10101CyOde56", " ,9, ")
                .commit();
        Intent intent = new Intent(context, ImportAssignmentsCSVAuto.class);
        intent.putExtra("scale", 2.0f);
        // Line one is the title, where *! stands for a comma and is shown as ", ". Line two is the
        // maximum, 20, and after a header each row gives number, first, last, ID and score. Dee
        // Fox is not in the class, and Ben's score is empty.
        intent.putExtra("rubricData", "Essay*! draft\n20\nRow,First,Last,ID,Score\n1,Ana,Lopez,12,18\n2,Cy,Ode,56,15\n3,Dee,Fox,78,20\n4,Ben,Kim,34,");
        return Robolectric.buildActivity(ImportAssignmentsCSVAuto.class, intent).setup().get();
    }

    /**
     * Idles first so that a dialog shown by posted work exists before the latest one is fetched.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The confirmation's title ends with the target class name, here Science.
     */
    private static void importScores(ImportAssignmentsCSVAuto screen) {
        screen.saveButton.performClick();
        AlertDialog confirm = dialog();
        assertEquals(screen.getString(R.string.ImportAssignmentAlertTitle) + " Science",
                ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScoresOfTheClassStudentsAreSavedAsANewAssignment() {
        ImportAssignmentsCSVAuto screen = start();
        assertEquals("Essay, draft", screen.assignmentTitleView.getText().toString());
        // The save row stays hidden until a class is picked.
        assertEquals(View.GONE, screen.saveRow.getVisibility());
        screen.selectClassButton.performClick();
        choose(1);
        assertEquals(View.VISIBLE, screen.saveRow.getVisibility());

        // Categories are on and none is set yet, so the import stops at a message and the title
        // list keeps its single entry.
        importScores(screen);
        SharedPreferences prefs = screen.preferences;
        assertEquals(screen.getString(R.string.SetAssignmentCategoryMessage),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(" ,Quiz 1, ", prefs.getString("title10101", null));

        // Item 1 of the category list is Quizzes, the second name in w10101, and it is appended to
        // Acat10101.
        screen.categoryButton.performClick();
        choose(1);
        importScores(screen);
        // Each list gains one field: the title with *! kept, max 20, the category, and each
        // matched student's score. Ben's empty score becomes an empty field, and Dee gets no key
        // because she is not on the roster.
        assertEquals(" ,Quiz 1,Essay*! draft, ", prefs.getString("title10101", null));
        assertEquals(" ,10,20, ", prefs.getString("mxp10101", null));
        assertEquals(" ,Tests,Quizzes, ", prefs.getString("Acat10101", null));
        assertEquals(" ,8,18, ", prefs.getString("as10101AnaLopez12", null));
        assertEquals(" ,7,, ", prefs.getString("as10101BenKim34", null));
        assertEquals(" ,9,15, ", prefs.getString("as10101CyOde56", null));
        assertNull(prefs.getString("as10101DeeFox78", null));
        // Saving makes Science the current period, finishes the screen and starts SplashActivity
        // as the only next activity.
        assertEquals(1, prefs.getInt("currentPeriod", -1));
        assertTrue(screen.isFinishing());
        assertEquals("com.apps.ips.teacheraidepro3.SplashActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
