package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import app.listeners.ManageStudentListUpdater;
import app.listeners.ShowPlayServicesErrorTask;
import pub.devrel.easypermissions.EasyPermissions;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public int currentClass;
    public int currentYear;
    public int currentTerm;
    public int classId;
    public int maxStudents = 200;
    public int initialCapacity = 20;
    public int pageSize;
    public int periodCount;
    public int studentCount;
    public int studentCount2;
    public int activeIndex;
    public int screenWidthDp;
    public int fileCount;

    public boolean darkMode = false;
    public boolean addButtonVisible = false;

    /**
     * Fields are set up in the order they are written, so maxStudents is already 200 here. The
     * all-student arrays hold 2000 entries and the active arrays hold 200. A stored list longer
     * than that overflows these arrays when it is parsed.
     */
    public String[] firstNames = new String[maxStudents * 10];
    public String[] lastNames = new String[maxStudents * 10];
    public String[] studentEmails = new String[maxStudents * 10];
    public String[] allStudentExtra = new String[maxStudents * 10];
    public String[] activeFirstNames = new String[maxStudents];
    public String[] activeLastNames = new String[maxStudents];
    public String[] activeIds = new String[maxStudents];
    public String[] activeStatuses = new String[maxStudents];
    public String[] classNames;
    public String[] termNames;
    public String allStudentsList;
    public String classStudentNames;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public TextView emptyMessage;
    public TextView classNameLabel;

    public EditText nameInput;
    public FloatingActionButton addButton;

    public Animation closeFab1Anim;
    public Animation closeFab2Anim;

    public LinearLayout classroomMenu;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;

    public LinearLayout actionLayout;

    public LinearLayout buttonLayout;

    public LinearLayout addButtonLayout;

    public String[] classroomIds;
    public String[] classroomNames;
    public String[] classroomIds2;
    public String[] courseTitles;

    public Classroom classroomService;
    public Drive driveService;
    public DbxClientV2 dropboxClient;



    // list periods from menu
    // ----------------------
    public void showClassList(View v) {

        PopupMenu periodMenu = new PopupMenu(this, v);

        for (int a = 0; a < periodCount; a++) periodMenu.getMenu().add(Menu.NONE, a, Menu.NONE, classNames[a].replace("*!", ","));


        periodMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                char delimeter = ',';

                //code for item selected
                int index = item.getItemId();
                // The menu item id is the class index assigned when the menu was built, so it can
                // be used directly.
                currentClass = index;
                prefsEditor.putInt("currentPeriod", index);
                // commit writes synchronously, so the chosen period is stored before the list is
                // rebuilt.
                prefsEditor.commit();

                classNameLabel.setText(classNames[currentClass].replace("*!", ","));

                // find the students in the class
                classId = (currentYear * 10000) + (currentTerm * 100) + currentClass;
                // Stored class lists look like " ,First,Last,Id,Status,...Status, ", with a single
                // space as the first and last token. So students start at index 1 and take four
                // tokens each. For example, " ,Ann,Lee,7,A, " splits into 6 tokens, giving (6 - 2)
                // / 4 = 1 student. The default " , " gives 2 tokens and 0 students.
                classStudentNames = prefs.getString("classStudentNames" + classId, " " + delimeter + " ");
                String classSplit[] = classStudentNames.split(String.valueOf(delimeter));
                studentCount = (((classSplit.length) - 2) / 4);
                // Entries past studentCount keep data from an earlier class. The count, not the
                // array length, marks the valid range.
                for (int a = 0; a < studentCount; a++) {
                    activeFirstNames[a] = classSplit[1 + (a * 4)];
                    activeLastNames[a] = classSplit[2 + (a * 4)];
                    activeIds[a] = classSplit[3 + (a * 4)];
                    activeStatuses[a] = classSplit[4 + (a * 4)];
                }

                // Rebuilding must follow the parse above. Reapplying the current search text keeps
                // the filter the user typed.
                rebuildStudentViews();
                filterStudents(nameInput.getText().toString());

                updateRowColors();

                return true;
            }
        });

        periodMenu.show();
    }


    // load the all-student and active student list into arrays
    // --------------------------------------------------------
    public void loadStudentLists() {

        char delimeter = ',';
        // The all-student list uses the same space-wrapped format with three tokens per student
        // (first, last, email). For example, " ,Ann,Lee,e1, " splits into 5 tokens, giving (5 - 2)
        // / 3 = 1 student.
        allStudentsList = prefs.getString("allStudentsList" + currentYear, " " + delimeter + " ");
        String allSplit[] = allStudentsList.split(String.valueOf(delimeter));
        studentCount2 = (((allSplit.length) - 2) / 3);
        for (int a = 0; a < studentCount2; a++) {
            firstNames[a] = allSplit[1 + (a * 3)];
            lastNames[a] = allSplit[2 + (a * 3)];
            studentEmails[a] = allSplit[3 + (a * 3)];
        }
        classStudentNames = prefs.getString("classStudentNames" + classId, " " + delimeter + " ");
        String classSplit[] = classStudentNames.split(String.valueOf(delimeter));
        studentCount = (((classSplit.length) - 2) / 4);
        for (int a = 0; a < studentCount; a++) {
            activeFirstNames[a] = classSplit[1 + (a * 4)];
            activeLastNames[a] = classSplit[2 + (a * 4)];
            activeIds[a] = classSplit[3 + (a * 4)];
            activeStatuses[a] = classSplit[4 + (a * 4)];
        }
    }


    // refresh the student counts
    // --------------------------
    public void updateCounts() {

        char delimeter = ',';
        // Only the two counts are refreshed here. The name arrays keep whatever was loaded last.
        classStudentNames = prefs.getString("classStudentNames" + classId, " " + delimeter + " ");
        String classSplit[] = classStudentNames.split(String.valueOf(delimeter));
        studentCount = (((classSplit.length) - 2) / 4);
        allStudentsList = prefs.getString("allStudentsList" + currentYear, " " + delimeter + " ");
        String allSplit[] = allStudentsList.split(String.valueOf(delimeter));
        studentCount2 = (((allSplit.length) - 2) / 3);

    }


    // load the term names from preferences
    // ------------------------------------
    public void loadTermNames() {

        char delimeter = ',';
        // The default holds seven delimiters, so it splits into eight tokens: " ", six empty names
        // and " ". The trailing " " is not empty, so split keeps the empty names in the middle. A
        // stored value must also yield at least seven tokens, or reading index 6 fails.
        String strSplit[] = prefs.getString("termNames" + currentYear, " " + delimeter + delimeter + delimeter + delimeter + delimeter + delimeter + delimeter + " ").split(String.valueOf(delimeter));

        for (int a = 0; a < 6; a++) {
            // An empty slot falls back to a numbered label, so term 3 shows as "Term 3".
            if (strSplit[a + 1].equals("")) {
                termNames[a] = getString(R.string.Term) + " " + (a + 1);
            } else {
                // "*!" stands in for a comma inside a name, because a plain comma is the list
                // delimiter.
                termNames[a] = strSplit[a + 1].replace("*!", ",");
            }
        }
    }


    // import students from new master-student lists
    // ---------------------------------------------
    public void importMasterList() {

        boolean validStudentList = false;

        //read the master-list file from local storage
        File file = new File(getExternalFilesDir(null) + "/CSVImport/MasterListImport.csv");
        // If no import file exists, nothing changes and no alert is shown.
        if (file.exists()) {

            // Trimming removes the outer spaces, so new entries can be appended directly. They are
            // added back when the list is saved.
            String allStudentList = allStudentsList.trim();

            try {

                // read each line of the master-list
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                int a = 0;
                while ((line = br.readLine()) != null) {
                    if (a == 0) {
                        // Only an exact match of the first line marks the file as a master list.
                        // Without it every row is ignored and the "not valid" alert is shown.
                        if (line.equals("Teacher Aide Pro Master Student List")) validStudentList = true;
                    } else {
                        if (validStudentList) {

                            // get the student names and info from the line
                            String strSplit[] = line.split(",");

                            // do only if the line contents a full student item
                            if (strSplit.length >= 28) {

                                // check if student already exist
                                if ( allStudentList.contains(strSplit[1] + "," + strSplit[2] + "," + strSplit[3] + ",") == false) {

                                    // add student name to all-student list
                                    allStudentList += strSplit[1] + "," + strSplit[2] + "," + strSplit[3] + ",";

                                    // add student info to preferences
                                    prefsEditor.putString("year" + currentYear + strSplit[1] + strSplit[2] + strSplit[3], line);
                                }

                            }
                        }
                    }
                    a++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            //save the all-student list
            if (validStudentList) {
                // If a read error stopped the file partway, the rows read before it are still
                // saved here, because the header was already accepted.
                prefsEditor.putString("allStudentsList" + currentYear, " " + allStudentList + " ");
                prefsEditor.commit();

                // refresh the lists
                loadStudentLists();
                refreshStudentList();
                rebuildStudentViews();
                filterStudents(nameInput.getText().toString());
                updateRowColors();

                showAlert(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NotAValidMasterList));
            }
        }
    }


    // reset the add button
    // --------------------
    public void resetAddButton() {

        addButtonVisible = false;
        addButtonLayout.setClickable(false);
        addButtonLayout.setBackgroundColor(Color.TRANSPARENT);

        Drawable add = getDrawable(R.drawable.vector_add);
        if (darkMode) {
            add.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        } else {
            add.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setImageDrawable(add);

        emptyMessage.setVisibility(View.GONE);

        actionLayout.startAnimation(closeFab1Anim);
        footerLayout.setClickable(false);

        // The Classroom menu is animated closed only when checkGoogleDocs() returns true.
        if (checkGoogleDocs()) {
            buttonLayout.setClickable(false);
            classroomMenu.startAnimation(closeFab2Anim);
        }

    }



    // save the Google Classroom ids of the classes in the current term
    // ---------------------------------------------------------------
    public void saveClassroomIds() {

        char delimeter = ',';
        // The term key packs year and term, so year 3, term 2 gives 302.
        int classIndex = (currentYear * 100) + currentTerm;
        String ids = " " + delimeter;
        // Exactly initialCapacity (20) ids are written, so classroomIds must hold at least 20
        // entries. A null entry is written as the text "null" by string concatenation.
        for (int a = 0; a < initialCapacity; a++)
            ids = ids + classroomIds[a] + delimeter;
        ids = ids + " ";
        prefsEditor.putString("classClassroomIds" + classIndex, ids);
        prefsEditor.commit();
    }


    // for displaying alerts
    // ---------------------
    public void showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // not needed for activity
    @Override
    public void onPermissionsGranted(int i, @androidx.annotation.NonNull List<String> list) {

    }

    // not needed for activity
    @Override
    public void onPermissionsDenied(int i, @androidx.annotation.NonNull List<String> list) {

    }


    public class LinkClassroomTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public LinkClassroomTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            try {

                // request one course to check access to Google Classroom
                ListCoursesResponse response = classroomService.courses().list().setPageSize(1).setTeacherId("me").execute();
            }

            // if no Google Play Services are installed
            catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                final int connectionStatusCode = availabilityException.getConnectionStatusCode();
                runOnUiThread(new ShowPlayServicesErrorTask(ManageStudentList.this, connectionStatusCode));
            }

            // if not linked to Google Classroom yet
            catch (UserRecoverableAuthIOException userAuthException) {
                // request code for the authorization result
                startActivityForResult(userAuthException.getIntent(), 1001);
            }

            // if other error
            catch (final Exception e) {
                final String finalMessage = "The following error occurred:\n" + e.getMessage();
                runOnUiThread(new ManageStudentListUpdater(ManageStudentList.this, finalMessage));
            }

            return null;
        }


        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                // A dialog theme can only be given when the dialog is constructed, so dark mode
                // replaces the one made in the constructor.
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {


            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // This message is shown on every finish, including after the error paths above.
            showAlert(getString(R.string.Alert), getString(R.string.LinkingToClassroomAccountMessage));
        }
    }


    public class DriveListFilesTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;
        public boolean folderFound = false;
        public boolean csvFolderFound = false;
        public String myDirectoryId = "";
        public String subDirectoryId = "";

        public DriveListFilesTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            try {

                // find app folder
                String pageToken = null;
                // All result pages are read. If several folders match, the last one seen supplies
                // the id.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, " + "files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        myDirectoryId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // if folder does not exist, then create it and get its id
                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    // The folder is created at the Drive root only when no match was found, so
                    // repeated runs reuse the same folder.
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    myDirectoryId = file.getId();
                }

                // find csv sub-folder
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='CSVImport' and '" + myDirectoryId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, " + "files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subDirectoryId = file.getId();
                        csvFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // if csv folder does not exist, then create it and get its id
                if (!csvFolderFound) {
                    com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
                    fileMetadata2.setParents(Collections.singletonList(myDirectoryId));
                    fileMetadata2.setName("CSVImport");
                    fileMetadata2.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file2 = driveService.files().create(fileMetadata2).setFields("id").execute();
                    subDirectoryId = file2.getId();
                }

                // find the csv files inside the folder
                fileCount = 0;
                // This is a single request with no page token.
                FileList result2 = driveService.files().list().setSpaces("drive").setQ("'" + subDirectoryId + "' in parents").setFields("nextPageToken, " + "files(id, name)").execute();
                for (com.google.api.services.drive.model.File file2 : result2.getFiles()) {
                    // File names go into classroomIds2 for display. Ids go into courseTitles at
                    // the same index, which the download task reads.
                    classroomIds2[fileCount] = file2.getName();
                    courseTitles[fileCount] = file2.getId();
                    fileCount++;
                }

            } catch (IOException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // AsyncTask makes field writes in doInBackground visible here, so fileCount and the
            // arrays can be read on the UI thread.
            if (fileCount > 0) {

                // store filenames into new array
                String files[] = new String[fileCount];
                for (int a = 0; a < fileCount; a++)
                    files[a] = classroomIds2[a];

                // show a list dialog to select the file
                AlertDialog.Builder builder = new AlertDialog.Builder(ManageStudentList.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(files, new ManageStudentListClickListener(ManageStudentList.this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }

    }


    public class DriveDownloadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public DriveDownloadTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            String externalDirectory = getExternalFilesDir(null).toString();
            // This is the same path that importMasterList reads.
            File outputFile = new File(externalDirectory, "CSVImport/MasterListImport.csv");

            try {

                // A failure to open or download lands in the catch block below. The import then
                // reads whatever file is already at that path.
                OutputStream outputStream = new FileOutputStream(outputFile);
                // pageSize is used as the index of the entry picked from the list, so it must be
                // below the fileCount from the last listing.
                driveService.files().get(courseTitles[pageSize]).executeMediaAndDownloadTo(outputStream);

            } catch (IOException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportMasterListBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {

            if (progressDialog != null) progressDialog.dismiss();
            // The import runs on the UI thread after the background download has finished.
            importMasterList();

        }
    }


    public class DropboxListFilesTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public DropboxListFilesTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            fileCount = 0;
            ListFolderResult result;

            try {
                result = dropboxClient.files().listFolder("/CSVImport");
                // The entry count sets fileCount, so classroomNames and classroomIds2 must be at
                // least that long.
                fileCount = result.getEntries().size();
                for (int a = 0; a < fileCount; a++) {
                    classroomIds2[a] = result.getEntries().get(a).getName();
                    // Lower-case paths are kept so the download task can address the chosen file
                    // by index.
                    classroomNames[a] = result.getEntries().get(a).getPathLower();
                }

            } catch (DbxException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (fileCount > 0) {

                // store filenames into new array
                String files[] = new String[fileCount];
                for (int a = 0; a < fileCount; a++)
                    files[a] = classroomIds2[a];

                // show a list dialog to select the file
                AlertDialog.Builder builder = new AlertDialog.Builder(ManageStudentList.this);
                builder.setTitle(getString(R.string.SelectMasterListFile));
                builder.setItems(files, new ManageStudentSortListener(ManageStudentList.this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }

    }


    public class DropboxDownloadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;

        public DropboxDownloadTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public String doInBackground(String... inputFileNamesDirectories) {

            String externalDirectory = getExternalFilesDir(null).toString();
            File outputFile = new File(externalDirectory, "CSVImport/MasterListImport.csv");

            // try-with-resources closes the stream before onPostExecute runs, so the import sees
            // the complete file.
            try (OutputStream outputStream = new FileOutputStream(outputFile)) {
                // pageSize indexes the entry chosen from the Dropbox listing.
                dropboxClient.files().download(classroomNames[pageSize]).download(outputStream);
            } catch (DbxException | IOException ignored) {
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            //set progress dialog theme based on current mode
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        public void onPostExecute(String msg) {
            // Here the import runs before the dialog is dismissed, the reverse of the Drive
            // download.
            importMasterList();
            if (progressDialog != null) progressDialog.dismiss();
        }

    }

}
