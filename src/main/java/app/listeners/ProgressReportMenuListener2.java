/*
 * Shows a popup menu anchored on the given image, listing the report's grade symbols followed by
 * missing, absent and exempt entries. The chosen entry is handed to SetTextMenuItemListener
 * together with the target EditText.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

public class ProgressReportMenuListener2 implements View.OnClickListener {
    public final ProgressReport report;
    public final ImageView view;
    public final EditText text;
    public ProgressReportMenuListener2(ProgressReport report, ImageView view, EditText text) {
        this.report = report;
        this.view = view;
        this.text = text;
    }
    @Override
    public void onClick(View view1) {
        //bring up menu to choose assignment symbol
        PopupMenu menu = new PopupMenu(this.report, this.view);
        // Symbol i gets item id i, so ids 0 to symbolCount-1 map straight onto the symbols array.
        for(int i = 0; i < this.report.symbolCount; i++) {
            menu.getMenu().add(0, i, 0, this.report.symbols[i]);
        }
        // The three fixed entries take the next ids; with symbolCount 4, missing is 4, absent is 5
        // and exempt is 6.
        menu.getMenu().add(0, this.report.symbolCount, 0, this.report.getString(R.string.MissingValue));
        menu.getMenu().add(0, this.report.symbolCount + 1, 0, this.report.getString(R.string.AbsentValue));
        menu.getMenu().add(0, this.report.symbolCount + 2, 0, this.report.getString(R.string.ExemptValue));
        menu.setOnMenuItemClickListener(new SetTextMenuItemListener(this.report, this.text));
        menu.show();
    }
}
