/*
 * On click, starts an ACTION_VIEW intent for a fixed store URI, so the system opens whichever
 * installed app handles that scheme.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListStoreListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public ManageStudentListStoreListener(ManageStudentList manageStudentList) {
        this.list = manageStudentList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Uri address = Uri.parse("amzn://apps/android?p=com.zoho.sheet.android");
        // startActivity throws ActivityNotFoundException when no installed app handles this URI
        // scheme.
        list.startActivity(new Intent(Intent.ACTION_VIEW, address));
    }
}
