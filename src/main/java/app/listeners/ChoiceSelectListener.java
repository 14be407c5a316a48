/*
 * When an item is picked in a dialog, writes that option's text into the ImportCSVView column
 * header at the stored index and gives the header a fixed green background.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.Color;

import com.apps.ips.teacheraidepro3.ImportCSVView;

public class ChoiceSelectListener implements DialogInterface.OnClickListener {
    public final ImportCSVView view;
    public final int index;
    public final String[] options;


    public ChoiceSelectListener(ImportCSVView parent, int index, String[] options) {
        this.view = parent;
        this.index = index;
        this.options = options;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.columnHeaderViews[index].setText(options[which]);
        view.columnHeaderViews[index].setBackgroundColor(Color.rgb(197, 226, 109));
    }
}
