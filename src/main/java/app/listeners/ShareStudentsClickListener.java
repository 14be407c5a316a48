/*
 * Sends the current student list to another app. After the bottom sheet is dismissed, it reads
 * each student's stored info record and builds comma-separated rows. It attaches any student
 * photos as content URIs, then starts the receiving app's import screen directly by component. A
 * first pass over all students decides which optional phone and email fields appear, so every row
 * has the same number of fields. A missing target app gives a toast instead of an uncaught
 * exception.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

public class ShareStudentsClickListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;
    // The companion app that receives the list; its ImportCSVView screen takes the rows.
    public String appPackage = "com.apps.ips.teachernotes3";

    public ShareStudentsClickListener(ManageStudentList _list, BottomSheetDialog _dialog) {
        list = _list;
        dialog = _dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // Only columns that hold data for at least one student are exported
        boolean phone1exists = false;
        boolean phone2exists = false;
        boolean email1exists = false;
        boolean email2exists = false;
        int i;
        for(i = 0; i < list.studentCount; i++) {
            // Once all four flags are set, the remaining students are skipped without reading
            // their records.
            if(!(phone1exists && phone2exists && email1exists && email2exists)) {
                // The record key is "year" plus the current year, first name and last name; the
                // student id is passed to splitPreference separately.
                StringBuilder specificInfoKey = new StringBuilder("year").append(list.currentYear).append(list.activeFirstNames[i]).append(list.activeLastNames[i]);
                String defaultValue = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";
                String[] infoArray = PreferenceSplitter2.splitPreference(specificInfoKey, list.activeIds[i], list.prefs, defaultValue, ",");
                // Fields 3, 8, 18 and 24 drive the four column flags; a field that is non-empty
                // for any one student turns its column on for all rows.
                if(!infoArray[3].equals("")) {
                    phone1exists = true;
                }
                if(!infoArray[8].equals("")) {
                    phone2exists = true;
                }
                if(!infoArray[18].equals("")) {
                    email1exists = true;
                }
                if(!infoArray[24].equals("")) {
                    email2exists = true;
                }
            }
        }

        // Each row is " ," then fields 1 and 2, then whichever optional fields are on, then " ",
        // and rows are joined by newlines. With only the first phone on, a row is "
        // ,first,last,phone, ".
        String dataString = "";

        for(i = 0; i < list.studentCount; i++) {
            StringBuilder specificInfoKey = new StringBuilder("year").append(list.currentYear).append(list.activeFirstNames[i]).append(list.activeLastNames[i]);
            String defaultValue = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";
            String[] infoArray = PreferenceSplitter2.splitPreference(specificInfoKey, list.activeIds[i], list.prefs, defaultValue, ",");
            if(i > 0) {
                dataString += "\n";
            }

            dataString += " ,";
            dataString += infoArray[1] + ",";
            dataString += infoArray[2] + ",";
            if(phone1exists) {
                dataString += infoArray[3] + ",";
            }
            if(phone2exists) {
                dataString += infoArray[8] + ",";
            }
            if(email1exists) {
                dataString += infoArray[18] + ",";
            }
            if(email2exists) {
                dataString += infoArray[24] + ",";
            }
            dataString += " ";
        }

        // The explicit component targets the ImportCSVView screen inside appPackage, so the
        // ACTION_SEND intent goes there without a chooser.
        ComponentName cn = new ComponentName(appPackage, appPackage + ".ImportCSVView");
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("scale", list.density);
        intent.putExtra("deviceType", list.deviceType);
        intent.putExtra("market", list.market);
        intent.putExtra("darkMode", list.darkMode);
        intent.putExtra("fromAnotherApp", true);
        intent.putExtra("otherAppData", dataString);

        // Photo extras are keyed by loop position (photo0, photo1, …), the same order as the rows
        // in otherAppData.
        for (i = 0; i < list.studentCount; i++) {
            final String firstRegex = list.activeFirstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            final String lastRegex = list.activeLastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            final String IDRegex = list.activeIds[i].replaceAll("[\\\\/?:\"*><|]", "-");

            // Uses the same hyphen rule as the names, giving <external files
            // dir>/Photos/first_last_id.jpg.
            String photoPath = list.getExternalFilesDir(null) + "/Photos/" +
                    firstRegex + "_" + lastRegex +
                    "_" + IDRegex + ".jpg";
            File file = new File(photoPath);
            if(file.exists()) {
                // The photo is exposed as a content URI through this app's "<package>.provider"
                // FileProvider authority.
                Uri contentUri = FileProvider.getUriForFile(list, list.getApplicationContext().getPackageName() + ".provider", file);

                intent.putExtra("photo" + i, contentUri);
                // Read and write access to each photo URI is granted to the receiving package.
                list.grantUriPermission(appPackage, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        intent.setComponent(cn);
        // startActivity throws ActivityNotFoundException when the target component is not
        // installed; it is caught and turned into a toast.
        try {
            list.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(list, "The app that receives the student list is not installed.", Toast.LENGTH_LONG).show();
        }
    }
}
