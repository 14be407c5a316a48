/*
 * Exports email values stored in preferences for every student in the master list to a CSV file,
 * then shares it with a send intent. The bottom sheet is dismissed first. A write failure ends the
 * export with an alert.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MasterStudentListExporter implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public MasterStudentListExporter(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ManageStudentList manageStudentList = list;
        String content = "Teacher Aide Pro Master Student List\n";
        for (int i = 0; i<manageStudentList.studentCount2; i++) {
            // The preference key joins "year", currentYear, the first and last name, and the
            // studentEmails entry. Students whose value is empty are skipped, so the file holds
            // only the header plus one non-empty value per line.
            String email = manageStudentList.prefs.getString("year" + manageStudentList.currentYear + manageStudentList.firstNames[i] + manageStudentList.lastNames[i] + manageStudentList.studentEmails[i], "");
            if (!email.equals("")) {
                content = content + email + "\n";
            }
        }
        // The CSVExport folder under the app's external files directory must already exist;
        // otherwise FileWriter throws and the catch below handles it.
        File file = new File(manageStudentList.getExternalFilesDir(null) + "/CSVExport/MasterStudentList.csv");
        try {
            BufferedWriter br = new BufferedWriter(new FileWriter(file));
            br.write(content);
            br.flush();
            br.close();
        } catch (IOException e) {
            // A write failure is logged and shown, and no share intent goes out.
            e.printStackTrace();
            manageStudentList.showAlert(manageStudentList.getString(R.string.Alert), e.getMessage());
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm a", Locale.getDefault());
        Date resultDate = new Date(System.currentTimeMillis());
        String time = dateFormat.format(resultDate);
        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared for the app, or getUriForFile throws.
        Uri path = FileProvider.getUriForFile(manageStudentList, manageStudentList.getApplicationContext().getPackageName() + ".provider", file);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Master student list");
        emailIntent.putExtra(Intent.EXTRA_TEXT, manageStudentList.getString(R.string.MasterStudentListEmailBody) + "\n\n" + time);
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        emailIntent.setType("text/plain");
        // setFlags replaces any other flags and grants the receiving app read access to the shared
        // content URI.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        manageStudentList.startActivity(emailIntent);
    }
}
