/*
 * Opens the categories and weighting screen for class 1 of year 0, term 0 and checks what its
 * toggles, add dialog, row menus and copy menu write to UserDB. Categories are stored in w1 as
 * name and weight pairs, and the category of each assignment in Acat1, which the rename must keep
 * in step. The copy walks three list dialogs, a year, a term and a class, and then replaces w1
 * with the chosen source's list.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.GradesTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Categories and weights, a rename carried into the assignments, the copy from another class. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesAndWeightingTest {

    @Test
    public void categoriesAndWeightsAreSavedRenamedAndCopied() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // cn1 is the class list shown for the copy's chosen term, and w100 holds the weights the
        // copy brings in.
        prefs.edit().putString("cn0", " ,Math,Art, ").putString("cn1", " ,Labs class, ")
                .putString("Acat1", " ,Tests,Tests,Homework, ")
                .putString("w100", " ,Labs,30,Essays,70, ").commit();
        Intent intent = new Intent(context, CategoriesAndWeightingNew.class);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentMP", 0);
        intent.putExtra("currentPeriod", 1);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        CategoriesAndWeightingNew screen = Robolectric.buildActivity(CategoriesAndWeightingNew.class, intent).setup().get();
        // currentPeriod 1 selects the second class name, Art.
        assertEquals("Art", screen.classSelector.getText().toString());

        screen.categoryToggle.setChecked(true);
        screen.weightingToggle.setChecked(true);
        assertTrue(prefs.getBoolean("categoryEnabled1", false));
        // Each toggle is saved at once, keyed with the class index 1.
        assertTrue(prefs.getBoolean("weightingEnabled1", false));

        screen.fabLayout.getChildAt(0).performClick();
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "Tests", "60");
        screen.fabLayout.getChildAt(0).performClick();
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "Homework", "40");
        // Each add appends a name and weight pair, in the order the categories were added.
        assertEquals(" ,Tests,60,Homework,40, ", prefs.getString("w1", null));

        // a rename reaches every assignment of the category, neighbours included
        screen.categoryMenuIcons[0].performClick();
        pickPopup(0);
        fillAndPress(DialogInterface.BUTTON_POSITIVE, "Exams", "70");
        assertEquals(" ,Exams,70,Homework,40, ", prefs.getString("w1", null));
        // Both assignments tagged Tests take the new name, while the Homework one keeps its own.
        assertEquals(" ,Exams,Exams,Homework, ", prefs.getString("Acat1", null));

        screen.categoryMenuIcons[1].performClick();
        pickPopup(1);
        // Menu item 1 deletes the second category, leaving only Exams.
        assertEquals(" ,Exams,70, ", prefs.getString("w1", null));

        // copy from year 1, term 2, class 1; the class list is that term's
        Shadows.shadowOf(screen).clickMenuItem(R.id.Copy);
        pickItem(0);
        pickItem(1);
        assertEquals("Labs class", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        pickItem(0);
        // The copy replaces w1 whole, so Exams is gone and the two copied categories remain.
        assertEquals(" ,Labs,30,Essays,70, ", prefs.getString("w1", null));
        assertEquals(2, screen.categoryCount);
    }
}
