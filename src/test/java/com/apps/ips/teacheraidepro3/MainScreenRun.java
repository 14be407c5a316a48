package com.apps.ips.teacheraidepro3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Writes a class to "UserDB" and starts the program at SplashActivity, as a returning user would. */
final class MainScreenRun {
    static final long DAY1 = 1788350400000L; // 2 September 2026
    static final long DAY2 = DAY1 + 86400000L;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Year y, term t, class c ("Biology"; years 2025-26..., terms Fall, Spring): Ann Lee 7 and Bob Ray 8,
     * days DAY1 (Ann P, Bob UA) and DAY2 (both P), Quiz 1 (Ann 8, Bob MISSING) and Quiz 2 (9, 5) of 10.
     */
    static void writeClass(int y, int t, int c) {
        int classId = y * 10000 + t * 100 + c;
        String[] classes = new String[22];
        Arrays.fill(classes, "");
        classes[0] = " ";
        classes[c + 1] = "Biology";
        classes[21] = " ";
        prefs().edit().putInt("firstRunDialog", 91).putInt("currentYear", y).putInt("currentMP", t).putInt("currentPeriod", c)
                .putString("yearNames", " ,2025-26,2026-27,2027-28, ").putString("termNames" + y, " ,Fall,Spring,,,,, ")
                .putString("cn" + (y * 100 + t), String.join(",", classes))
                .putString("classStudentNames" + classId, " ,Ann,Lee,7,active,Bob,Ray,8,active, ")
                .putString("year" + y + "AnnLee7", record("Ann", "Lee", "7")).putString("year" + y + "BobRay8", record("Bob", "Ray", "8"))
                .putString("date" + classId, " ," + DAY1 + "," + DAY2 + ", ").putString("classNotes" + classId, " ,,, ")
                .putString("attendance" + classId + "AnnLee7", " ,P,P, ").putString("attendance" + classId + "BobRay8", " ,UA,P, ")
                .putString("attendanceCom" + classId + "AnnLee7", " ,,, ").putString("attendanceCom" + classId + "BobRay8", " ,bus,, ")
                .putString("title" + classId, " ,Quiz 1,Quiz 2, ").putString("Adescription" + classId, " ,,, ")
                .putString("Adate" + classId, " ," + DAY1 + "," + DAY2 + ", ").putString("mxp" + classId, " ,10,10, ")
                .putString("Acat" + classId, " ,,, ").putString("AclassroomId" + classId, " ,,, ")
                .putString("as" + classId + "AnnLee7", " ,8,9, ").putString("as" + classId + "BobRay8", " ,MISSING,5, ")
                .putString("assignmentCom" + classId + "AnnLee7", " ,,, ").putString("assignmentCom" + classId + "BobRay8", " ,,, ")
                .commit();
    }

    /** The student record: names and id, phone 7, email 8, parent 1 phone 16, email 18, method 20. */
    static String record(String first, String last, String id) {
        String[] f = new String[30];
        Arrays.fill(f, "");
        f[0] = " ";
        f[1] = first;
        f[2] = last;
        f[3] = id;
        f[7] = "555-01" + id;
        f[8] = first.toLowerCase() + "@example.com";
        f[16] = "555-02" + id;
        f[18] = "parent" + id + "@example.com";
        f[20] = "Email";
        return String.join(",", f) + ", ";
    }

    /** SplashActivity launched, its Intent followed to TeacherAidePro. */
    static ActivityController<TeacherAidePro> start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<TeacherAidePro> main = Robolectric.buildActivity(TeacherAidePro.class, next).setup();
        idle();
        return main;
    }

    /** Starts the screen an Intent names, as the system would, and returns it. */
    static android.app.Activity opens(Intent intent) {
        try {
            Class<? extends android.app.Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
            android.app.Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return shown;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the item with this id in a popup menu. */
    static void pick(android.widget.PopupMenu popup, int id) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /** The message of the AlertDialog shown last. */
    static String message() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the AlertDialog shown last. */
    static void press(int button) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(button).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** Picks the list item at this position in the AlertDialog shown last. */
    static void choose(int position) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        list.performItemClick(null, position, position);
        idle();
    }

    static List<android.widget.EditText> edits(View view) {
        List<android.widget.EditText> out = new ArrayList<>();
        if (view instanceof android.widget.EditText) out.add((android.widget.EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(edits(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The first view under root that shows this text. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no " + text);
        return found.get(0);
    }

    static void click(View root, String text) {
        find(root, text).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every TextView under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
