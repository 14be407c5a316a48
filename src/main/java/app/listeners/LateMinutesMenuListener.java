/*
 * Handles the comment popup for one attendance cell. Item 0 opens the activity's general comment
 * dialog. Item 1 builds a small dialog with a numeric field for minutes late. Its Save button
 * hands the typed value to LateCommentSaveListener, which stores it.
 */
package app.listeners;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import androidx.appcompat.app.AlertDialog;

public class LateMinutesMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final TeacherAidePro pro;
    public final int row;
    public final int column;
    public LateMinutesMenuListener(TeacherAidePro pro, int row, int column) {
        this.pro = pro;
        this.row = row;
        this.column = column;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The row and column given to the constructor pick the student and entry for both actions.
        if (item.getItemId() == 0) {
            this.pro.showCommentDialog(this.row, this.column);
        }
        // Item ids other than 0 and 1 do nothing here.
        if(item.getItemId() == 1){
            //provide dialog box for input of number of minutes late
            final TeacherAidePro pro = this.pro;
            final int rowIndex = this.row;
            final int col = this.column;
            AlertDialog.Builder domainDialog = new AlertDialog.Builder(pro);
            LinearLayout layout = new LinearLayout(pro); //set up a layout for the dialog box
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout rowLayout = new LinearLayout(pro);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setPadding(pro.padding * 2, 0, pro.padding * 2, 0);
            final EditText text = new EditText(pro); //edit text window for typing the number of minutes
            text.setWidth((int) (40 * pro.density));
            text.setSingleLine(true);
            text.setHint("?");
            // Number input keeps the saved text to digits, which LateCommentSaveListener then
            // labels as minutes late.
            text.setInputType(InputType.TYPE_CLASS_NUMBER); //make text type Integer
            TextView hintDisplay = new TextView(pro);
            hintDisplay.setTextSize(16);
            hintDisplay.setText(pro.getString(R.string.MinutesLate));
            if (pro.darkMode)
                hintDisplay.setTextColor(Color.rgb(200, 200, 200));
            else
                hintDisplay.setTextColor(Color.rgb(80, 80, 80));
            hintDisplay.setPadding(pro.padding, pro.padding, pro.padding, pro.padding);
            rowLayout.addView(text);
            rowLayout.addView(hintDisplay);
            layout.addView(rowLayout);
            InputMethodManager imm = (InputMethodManager) pro.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is forced open before the dialog appears, so typing can start at once.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            // The dialog is titled with the student's name. LateCommentSaveListener takes column
            // before row, the reverse of this class's constructor order.
            domainDialog.setTitle(pro.firstNames[rowIndex] + " " + pro.lastNames[rowIndex]).setView(layout).setCancelable(true)
                    .setPositiveButton(pro.getString(R.string.Save), new LateCommentSaveListener(pro, text, col, rowIndex))
                    .setNegativeButton(pro.getString(R.string.Dismiss), new KeyboardDismissListener(pro, text));
            AlertDialog dialog = domainDialog.create();
            dialog.show();
            // Focus is requested after show, so the forced keyboard types into the minutes field.
            text.requestFocus();

        }
        // Returning true marks every item click as handled, including ids this method ignores.
        return true;
    }
}
