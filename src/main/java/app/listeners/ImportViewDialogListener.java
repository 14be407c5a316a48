/*
 * Dialog click handler whose constructor keeps nothing from the ImportCSVView it gets, and whose
 * onClick returns without any effect.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportCSVView;

public class ImportViewDialogListener implements DialogInterface.OnClickListener {
    public ImportViewDialogListener(ImportCSVView importCSVView) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
