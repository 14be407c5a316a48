/*
 * Handles the per-seat popup menu of the seating chart for the student at index row. Items 0 and 1
 * list the non-empty positive or negative stock notes in a second popup anchored on that seat.
 * Item 2 opens a dialog to write a note and mark it positive, needs improvement or neutral. Item 3
 * opens the progress report in Notes mode for that student. Picking a note, choosing a type and
 * saving are passed to the listener classes wired up here, each given the chart.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartMenuListener2 implements PopupMenu.OnMenuItemClickListener {
    public final SeatingChartNew chart;
    public final int row;

    /**
     * i indexes seatViews, firstNames, lastNames and studentIds alike.
     */
    public SeatingChartMenuListener2(SeatingChartNew seatingChartNew, int i) {
        chart = seatingChartNew;
        row = i;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SeatingChartNew tap;
        int numberToDelete;
        int k;
        View notesArea;
        TextView Positive;
        LinearLayout buttonLayout;
        EditText editText;
        Intent studentDialogIntent;
        // Ids 0 to 3 are tested in turn, each matching at most one branch; the method always
        // returns true, so the click is consumed.
        if (menuItem.getItemId() == 0) {
            tap = chart;
            int integer = row;
            int numberWithText2 = 0;
            // Counting first sizes the array exactly; only the ten slots of positiveNotes are
            // scanned, and each must be non-null for equals to run.
            for (int j = 0; j < 10; j++) {
                if (!tap.positiveNotes[j].equals("")) {
                    numberWithText2++;
                }
            }
            String notesString[] = new String[numberWithText2];
            numberToDelete = 0;
            //if there are positive notes, build a list of them to present to the user
            for (k = 0; k < 10; k++) {
                if (!tap.positiveNotes[k].equals("")) {
                    // numberToDelete counts the notes copied so far and is the next free slot;
                    // each "*!" is shown as a comma and each "|" as a line break.
                    notesString[numberToDelete] = tap.positiveNotes[k].replace("*!", ",").replace("|", "\n");
                    numberToDelete++;
                }
            }
            //display the popup menu of positive notes to choose from for this student
            PopupMenu popup = new PopupMenu(tap, tap.seatViews[integer]);
            for (k = 0; k < numberToDelete; k++) {
                // Menu ids are positions in the compacted array, not slots in positiveNotes: with
                // notes only in slots 2 and 7, ids 0 and 1 stand for them, and the same array goes
                // to PNoteMenuListener.
                popup.getMenu().add(0, k, 0, notesString[k]);
            }
            popup.setOnMenuItemClickListener(new PNoteMenuListener(tap, integer, notesString));
            popup.show();
        }
        if (menuItem.getItemId() == 1) {
            tap = chart;
            int integer = row;
            int numberWithText2 = 0;
            for (int j = 0; j < 10; j++) {
                // Same steps as item 0, over negativeNotes, with NNoteMenuListener taking the
                // pick.
                if (!tap.negativeNotes[j].equals("")) {
                    numberWithText2++;
                }
            }
            String notesString[] = new String[numberWithText2];
            numberToDelete = 0;
            for (k = 0; k < 10; k++) {
                if (!tap.negativeNotes[k].equals("")) {
                    notesString[numberToDelete] = tap.negativeNotes[k].replace("*!", ",").replace("|", "\n");
                    numberToDelete++;
                }
            }
            //show popup menu of negative notes for this student
            PopupMenu popup = new PopupMenu(tap, tap.seatViews[integer]);
            for (k = 0; k < numberToDelete; k++) {
                popup.getMenu().add(0, k, 0, notesString[k]);
            }
            popup.setOnMenuItemClickListener(new NNoteMenuListener(tap, integer, notesString));
            popup.show();
        }
        if (menuItem.getItemId() == 2) {
            tap = chart;
            int integer = row;
            AlertDialog.Builder noteDialog = new AlertDialog.Builder(tap);
            noteDialog.setMessage(tap.getString(R.string.EditNote));
            LinearLayout linearLayout = new LinearLayout(tap);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(2 * tap.padding, tap.padding, 2 * tap.padding, tap.padding);
            EditText newNote = new EditText(tap);
            newNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            newNote.setMaxLines(4);
            newNote.setSingleLine(false);
            editText = newNote;
            linearLayout.addView(newNote);
            // Widths come from 100 times the display scale: at scale 2, Positive and Neutral are
            // 180 wide and Negative is 240.
            int buttonWidth = (int) (100 * tap.scale);
            Positive = new TextView(tap);
            final TextView Negative = new TextView(tap);
            final TextView Neutral = new TextView(tap);
            Positive.setText(tap.getString(R.string.Positive));
            Positive.setWidth(buttonWidth - 20);
            Positive.setPadding(2 * tap.padding, tap.padding, 2 * tap.padding, tap.padding);
            // Each type listener is given all three labels, not only its own.
            Positive.setOnClickListener(new PositiveNoteTypeListener(tap, Positive, Negative, Neutral));

            //Negative note attributes
            Negative.setText(tap.getString(R.string.NeedsImprovement));
            Negative.setPadding(2 * tap.padding, tap.padding, 2 * tap.padding, tap.padding);
            Negative.setWidth(buttonWidth + 40);
            Negative.setOnClickListener(new NegativeNoteTypeListener(tap, Positive, Negative, Neutral));
            //Neutral note attributes
            Neutral.setText(tap.getString(R.string.Neutral));
            Neutral.setWidth(buttonWidth - 20);
            Neutral.setPadding(2 * tap.padding, tap.padding, 2 * tap.padding, tap.padding);
            Neutral.setOnClickListener(new NeutralNoteTypeListener(tap, Positive, Negative, Neutral));

            // The dialog opens with no mark chosen, with Neutral bold and darker than the grey,
            // normal-weight Positive and Negative.
            tap.selectedMark = "";

            Positive.setTextColor(Color.rgb(100, 100, 100));
            Positive.setTypeface(null, Typeface.NORMAL);
            Negative.setTextColor(Color.rgb(100, 100, 100));
            Negative.setTypeface(null, Typeface.NORMAL);
            Neutral.setTextColor(Color.rgb(30, 30, 30));
            Neutral.setTypeface(null, Typeface.BOLD);
            buttonLayout = new LinearLayout(tap);
            buttonLayout.setGravity(Gravity.CENTER);
            buttonLayout.setPadding(tap.padding, tap.padding, tap.padding, 2 * tap.padding);
            buttonLayout.addView(Positive);
            buttonLayout.addView(Negative);
            buttonLayout.addView(Neutral);
            notesArea = linearLayout;
            linearLayout.addView(buttonLayout);
            noteDialog.setView(notesArea);

            // Not cancelable, so it closes only through Save or Cancel, and both listeners are
            // given the EditText.
            noteDialog.setCancelable(false);
            //save the new note for this student
            noteDialog.setPositiveButton(tap.getString(R.string.Save), new NoteSaveListener(tap, editText, integer));
            //cancel adding a note
            noteDialog.setNegativeButton(tap.getString(R.string.Cancel), new SeatingKeyboardHideListener(tap, editText));
            final AlertDialog noteAlertDialog = noteDialog.create();
            noteAlertDialog.show();

            // Runs after show(); focus moves to the text box and the soft keyboard is forced open
            // with SHOW_FORCED.
            editText.requestFocus();
            ((InputMethodManager) tap.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        if (menuItem.getItemId() == 3) {
            // open the student's notes in the progress report
            studentDialogIntent = new Intent(chart, ProgressReport.class);
            studentDialogIntent.putExtra("currentStudent", row);
            // studentString joins first name, last name and id with no separator.
            studentDialogIntent.putExtra("studentString", chart.firstNames[row] + chart.lastNames[row] + chart.studentIds[row]);
            // The chart's scale, display, year, term, class and market values go along with
            // isClassView true and mode "Notes".
            studentDialogIntent.putExtra("scale", chart.scale);
            studentDialogIntent.putExtra("darkMode", chart.darkMode);
            studentDialogIntent.putExtra("deviceType", chart.deviceType);
            studentDialogIntent.putExtra("currentYear", chart.currentYear);
            studentDialogIntent.putExtra("currentTerm", chart.currentTerm);
            studentDialogIntent.putExtra("currentClass", chart.currentClass);
            studentDialogIntent.putExtra("market", chart.market);
            studentDialogIntent.putExtra("isClassView", true);
            studentDialogIntent.putExtra("mode", "Notes");
            chart.startActivity(studentDialogIntent);
        }
        return true;
    }
}
