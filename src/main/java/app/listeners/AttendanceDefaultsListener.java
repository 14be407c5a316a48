/*
 * Restores the attendance settings to their defaults when the dialog button is clicked. It fills
 * the color index, symbol and text arrays for the first settings.count codes and pushes the
 * symbols and texts into their views. It then repaints the color backgrounds and saves the
 * defaults and the color indexes through the SettingsAttendance screen.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceDefaultsListener implements DialogInterface.OnClickListener {
    private final SettingsAttendance settings;

    public AttendanceDefaultsListener(SettingsAttendance settings) {
        this.settings = settings;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        settings.getColor(R.color.PColor);
        settings.getColor(R.color.UAColor);
        settings.getColor(R.color.TUColor);
        settings.getColor(R.color.AEColor);
        settings.getColor(R.color.TEColor);
        settings.getColor(R.color.WColor);
        settings.getColor(R.color.EColor);
        settings.getColor(R.color.DColor);
        settings.getColor(R.color.C1Color);
        settings.getColor(R.color.C2Color);
        settings.getColor(R.color.C3Color);
        settings.getColor(R.color.C4Color);

        // The list holds 12 indexes, so settings.count must be at most 12. Each entry is parsed as
        // an int into colorIndexes before the backgrounds are applied.
        String[] reportIndexes = "8,0,3,1,5,13,16,17,17,17,17,17".split(",");
        for (int j = 0; j < settings.count; j++) {
            settings.colorIndexes[j] = Integer.parseInt(reportIndexes[j]);
        }
        String[] reportSymbols = settings.getString(R.string.defaultAttendanceSymbols).split(",");
        for (int j = 0; j < settings.count; j++) {
            // The first comma-separated field of the resource is skipped through j+1. The symbol
            // resource therefore needs count+1 fields, and the text resource below works the same
            // way.
            settings.symbols[j] = reportSymbols[j+1];
            settings.symbolViews[j].setText(settings.symbols[j]);
        }
        String[] reportText = settings.getString(R.string.defaultAttendanceText).split(",");
        for (int j = 0; j < settings.count; j++) {
            settings.texts[j] = reportText[j+1];
            settings.textViews[j].setText(settings.texts[j]);
        }
        // This runs after colorIndexes is filled, so the backgrounds show the new indexes. Both
        // saves then store what the views now show.
        settings.applyColorBackgrounds();
        settings.saveDefaults();
        settings.saveColorIndexes();
    }
}
