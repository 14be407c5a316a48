/*
 * Drives the seat template screen under Robolectric. Each test commits a " ,x,y,x,y, " coordinate
 * string to the "UserDB" preferences, under a key built from the template number and the
 * currentYear extra. It then builds the activity, acts on seats, the bottom bar, popup menus and
 * the reset dialog, and reads the saved string back. The drag helper sends a down, a move and an
 * up event, collect walks a view tree, and pick fires a shown popup's listener directly. A saved
 * string's seat count is its comma-split length halved minus one, since a " " piece pads each end.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The seat templates, started with the extras SeatingChartNew's options pass. */
@RunWith(RobolectricTestRunner.class)
public class SeatingChartTemplateTest {

    /**
     * Sends a down event at (fromX, fromY), then a move and an up at (toX, toY), timed 0, 10 and
     * 20 ms. Equal from and to points make a tap with no movement, as the removal step uses.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The views of a type under root, in the order they were added. */
    static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        // Preorder walk, so a parent is listed before its children and siblings keep their
        // child-index order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }

    static void pick(PopupMenu popup, int id) {
        // Calls the popup's listener with the item whose id matches, so the id must be one the
        // menu holds; the menu's own click handling is bypassed.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void seatsAreAddedDraggedRemovedAndResetPerTemplate() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the seats at (10,20) and (100,20) are stored before the
        // activity is built; " ,10.0,20.0,100.0,20.0, " splits into 6 pieces, and 6 / 2 - 1 = 2
        // seats.
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefs.edit().putString("templateCoordinates1-2026", " ,10.0,20.0,100.0,20.0, ")
                .putBoolean("useLargeIcons", true).putBoolean("seatingTemplateHelp", false).commit();
        Intent intent = new Intent(context, SeatingChartTemplate.class);
        intent.putExtra("scale", 1.0f);
        intent.putExtra("currentYear", 2026);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("darkMode", false);
        SeatingChartTemplate template = Robolectric.buildActivity(SeatingChartTemplate.class, intent).setup().get();
        // Runs tasks posted to the main looper before the seat count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, template.seatCount);

        // The first seat is dragged 50 right and 100 down; the plus button adds a third
        drag(template.seatLayouts[0], 10, 20, 60, 120);
        // The first child of the bottom bar is the plus button.
        template.bottomBar.getChildAt(0).performClick();
        assertEquals(3, template.seatCount);
        // A tap on the second seat offers its removal
        drag(template.seatLayouts[1], 100, 20, 100, 20);
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        assertEquals(2, template.seatCount);
        // Back saves the seats. Three seats less the removed second one leave 2, so the split
        // gives 6 pieces, and the first seat, moved from (10,20) by (50,100), is stored as
        // (60.0,120.0).
        template.onBackPressed();
        String[] seats = prefs.getString("templateCoordinates1-2026", null).split(",");
        assertEquals(6, seats.length);
        assertEquals("60.0", seats[1]);
        assertEquals("120.0", seats[2]);

        // Template 2 is reset to 6 seats, 5 a row: the first row lies lowest
        template = Robolectric.buildActivity(SeatingChartTemplate.class, intent).setup().get();
        template.templateLabel.performClick();
        // Item 1 of the label's popup switches to template 2, so the reset below writes template
        // 2's key and leaves template 1's.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        shadowOf(template).clickMenuItem(R.id.Reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String select = template.getString(R.string.Select);
        List<TextView> choices = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, choices);
        // Keeps only the dialog's TextViews that read the Select string; collect's preorder puts
        // the per-row choice before the total choice.
        choices.removeIf(view -> !view.getText().toString().equals(select));
        TextView perRow = choices.get(0);
        TextView total = choices.get(1);
        perRow.performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        total.performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 6", total.getText().toString());
        // The five seats of the first row share y 125, with x stepping by 90 from 15 (15, 105,
        // 195, 285, 375); the sixth wraps to a new row at x 15 and y 20.
        assertEquals(" ,15.0,125.0,105.0,125.0,195.0,125.0,285.0,125.0,375.0,125.0,15.0,20.0, ",
                prefs.getString("templateCoordinates2-2026", null));
        // Template 1 still splits into 6 pieces, so 6 / 2 - 1 = 2 seats survive the other
        // template's reset.
        assertEquals(2, prefs.getString("templateCoordinates1-2026", null).split(",").length / 2 - 1);
    }

    @Test
    public void thePlusButtonAddsNoSeatPastTheTwoHundredth() {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder seats = new StringBuilder(" ,");
        // 200 pairs at (10,20), plus the two padding pieces, load as exactly 200 seats.
        for (int i = 0; i < 200; i++) seats.append("10.0,20.0,");
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("templateCoordinates1-2026", seats + " ")
                .putBoolean("seatingTemplateHelp", false).commit();
        Intent intent = new Intent(context, SeatingChartTemplate.class).putExtra("scale", 1.0f).putExtra("currentYear", 2026)
                .putExtra("deviceType", "phone").putExtra("darkMode", false);
        SeatingChartTemplate template = Robolectric.buildActivity(SeatingChartTemplate.class, intent).setup().get();
        assertEquals(200, template.seatCount);
        // A plus click at 200 seats leaves the count unchanged.
        template.bottomBar.getChildAt(0).performClick();
        assertEquals(200, template.seatCount);
    }
}
