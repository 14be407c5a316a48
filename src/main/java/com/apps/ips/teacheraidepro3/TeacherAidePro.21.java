package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.gmail.Gmail;
import iaplistener.ActivityCallback;
import app.listeners.ExternalPathBuilder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    /**
     * Sent with the authorization recovery intent so its result can be told apart from other
     * requests.
     */
    private static final int REQUEST_CODE_AUTHORIZE = 60;

    public float density;
    public String deviceType;
    public DbxClientV2 dropboxClient;
    public String autoBackupFileName;
    public String settingsBackupFileName;
    public int selectedRow;
    public String accessToken;
    public Gmail gmailService;
    public String lastSelected;
    public boolean emailValid;
    public String exportPath;
    public String backupStatus;
    public ImageView headerImage;
    public boolean initialized;
    public LinearLayout contentLayout;
    public Toolbar toolbar;
    public ImageView logoImage;
    public boolean emailEnabled;
    public int columnGap;
    public ImageView clearImage;
    public int screenWidth;
    public LinearLayout footerLayout;
    public int screenHeight;
    public int viewMode;
    public boolean firstRun = true;
    public boolean darkMode = false;
    public boolean isBusy = false;
    public boolean emailStudents = false;
    public boolean isFullscreen = false;
    public String currentFilter = "";
    public int studentCount = 0;
    public int selectedStudent = -1;
    public String[] classNames = new String[20];
    public int currentPeriod = 0;
    public String[] assignmentTexts = new String[12];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentEmails = new String[201];
    public String[] studentEmails2 = new String[201];
    public String[] guardianNames = new String[201];
    public String[] parentEmails = new String[201];
    public String[] contactTitles = new String[201];
    public String[] alternateParentEmails = new String[201];
    public String[] studentGenders = new String[201];
    public String[] activeFlags = new String[201];
    public String[] alternateParentContactMethods = new String[201];
    /**
     * Array.newInstance gives String[201][200], one row per student slot and one column per date.
     * All entries start null, so rows up to studentCount must be filled before the equals calls
     * below.
     */
    public String[][] attendanceMarks = (String[][]) Array.newInstance(String.class, 201, 200);
    public long[] dateMillis = new long[200];
    public String[][] attendanceComments = (String[][]) Array.newInstance(String.class, 201, 200);
    public String[] savedMessages = new String[100];

    public interface Listener {}

    //***********************************************************************************************************************************************************************************

    public class SendMessagesTask extends AsyncTask<String, String, String> {

        String dayOfWeek;
        String dateText;
        String progressText = "0";
        ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);

        //***********************************************************************************************************************************************************************************

        protected void onPreExecute() {
            super.onPreExecute();
            // Display a progress dialog
            if (screenWidth < screenHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Dark mode replaces the dialog made at construction with a themed one that has a
            // transparent window background.
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.SendingMessagesBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The user cannot dismiss the dialog while the background loop is still sending.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        //***********************************************************************************************************************************************************************************

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // The bar is set from the progressText field, which the background pass writes just
            // before each publishProgress call. progress[0] is only logged.
            progressDialog.setProgress(Integer.parseInt(progressText));
        }

        //***********************************************************************************************************************************************************************************

        protected String doInBackground(String... params) {

            // sendCount reserves one step per student for each pass that will run. It is the
            // denominator for the progress bar, so it must match the passes below.
            int sendCount = 0;
            if (emailStudents) {
                sendCount += studentCount;
            }
            if (isFullscreen) {
                sendCount += studentCount;
            }
            int countIndex = 0;

            SimpleDateFormat dateFormatX = new SimpleDateFormat("d-MMM", Locale.getDefault());
            SimpleDateFormat dayFormatX = new SimpleDateFormat("E", Locale.getDefault());
            // columnGap picks the date column. It must be within 0..199, the size of dateMillis
            // and of the second index of the attendance arrays.
            Date dateX = new Date(dateMillis[columnGap]);
            dateText = dateFormatX.format(dateX);
            dayOfWeek = dayFormatX.format(dateX);

            String className;
            // A non-null class name is required. An empty one falls back to the Period string plus
            // a 1-based number, so currentPeriod 0 gives "... 1".
            if (classNames[currentPeriod].equals("")) {
                className = getString(R.string.Period) + " " + (currentPeriod + 1);
            } else {
                // Each "*!" in the stored name becomes a comma before it goes into messages.
                className = classNames[currentPeriod].replace("*!", ",");
            }

            for (int i = 0; i < studentCount; i++) {
                // countIndex grows before the active and email checks, so skipped students still
                // move the bar. Each pass therefore ends at its full share.
                countIndex++;
                // Student messages need all three: an "active" flag, emailEnabled and
                // emailStudents. They go to studentEmails2, not studentEmails.
                if (activeFlags[i].equals("active") && emailEnabled && emailStudents) {
                    // Percent of all planned sends done so far. With both passes on and
                    // studentCount 25, sendCount is 50, so the 10th student gives 10*100/50 = 20.
                    // In the second pass countIndex goes on from 25, so the 10th student there
                    // gives 35*100/50 = 70. The division is only reached when the pass's own flag
                    // is set, so sendCount is at least studentCount and is never zero here.
                    progressText = (countIndex * 100 / sendCount) + "";
                    publishProgress(progressText);
                    if (attendanceMarks[i][columnGap].equals("UA")) {
                        checkEmail(studentEmails2[i]);
                        if (emailValid) {

                            // The message is built in the shared fields lastSelected, exportPath
                            // and backupStatus, which are then passed to buildMessage. After the
                            // task they hold the values of the last message built.
                            lastSelected = getString(R.string.RecordedAsMessage) + " " + assignmentTexts[1] + " " + getString(R.string.For) + " " + className + " " + dayOfWeek + ", " + dateText;
                            exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupStatus = studentEmails2[i];
                            try {
                                sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                            } catch (javax.mail.MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException userException) {
                                // Starts the recovery screen with REQUEST_CODE_AUTHORIZE and
                                // carries on with the next recipient. Other failures are printed
                                // and skipped, so one bad send never stops the loop.
                                startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (attendanceMarks[i][columnGap].equals("TU")) {
                        checkEmail(studentEmails2[i]);
                        if (emailValid) {
                            lastSelected = getString(R.string.RecordedAsMessage) + " " + assignmentTexts[2] + " " + getString(R.string.For) + " " + className + " " + dayOfWeek + ", " + dateText;
                            exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupStatus = studentEmails2[i];
                            try {
                                sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                            } catch (javax.mail.MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException userException) {
                                startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The parent pass runs only when isFullscreen is set. It uses the same marks, date and
            // class name as the student pass.
            if (isFullscreen) {
                for (int i = 0; i < studentCount; i++) {
                    countIndex++;
                    if (activeFlags[i].equals("active")) {
                        if (emailEnabled) {
                            progressText = (countIndex * 100 / sendCount) + "";
                            publishProgress(progressText);

                            if (attendanceMarks[i][columnGap].equals("UA")) {
                                String tempString = firstNames[i] + " " + lastNames[i] + "\n" +
                                        getString(R.string.Period) + ": " + className + "\n" +
                                        assignmentTexts[1] + "  " + dayOfWeek + ", " + dateText;
                                exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                                // A value of "Both" or "Email" in studentGenders selects the
                                // primary parent address. alternateParentContactMethods does the
                                // same for the alternate address below.
                                if (studentGenders[i].equals("Both") || studentGenders[i].equals("Email")) {
                                    checkEmail(parentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = parentEmails[i];
                                        // Only this body, primary parent with a "UA" mark, has no
                                        // leading newline. The other three parent bodies start
                                        // with "\n".
                                        lastSelected = "" + tempString;
                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (alternateParentContactMethods[i].equals("Both") || alternateParentContactMethods[i].equals("Email")) {
                                    checkEmail(alternateParentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = alternateParentEmails[i];
                                        lastSelected = "" + "\n" + tempString;
                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (attendanceMarks[i][columnGap].equals("TU")) {
                                String tempString = firstNames[i] + " " + lastNames[i] + "\n" +
                                        getString(R.string.Period) + ": " + className + "\n" +
                                        assignmentTexts[2] + "  " + dayOfWeek + ", " + dateText;
                                exportPath = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];

                                if (studentGenders[i].equals("Both") || studentGenders[i].equals("Email")) {
                                    checkEmail(parentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = parentEmails[i];
                                        lastSelected = "" + "\n" + tempString;
                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (alternateParentContactMethods[i].equals("Both") || alternateParentContactMethods[i].equals("Email")) {
                                    checkEmail(alternateParentEmails[i]);
                                    if (emailValid) {
                                        backupStatus = alternateParentEmails[i];
                                        lastSelected = "" + "\n" + tempString;

                                        try {
                                            sendGmailMessage(gmailService, accessToken, buildMessage(backupStatus, accessToken, exportPath, lastSelected));
                                        } catch (javax.mail.MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException userException) {
                                            startActivityForResult(userException.getIntent(), REQUEST_CODE_AUTHORIZE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        //***********************************************************************************************************************************************************************************

        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            // After the emails, the SMS screen opens when isBusy or isFullscreen is set. These two
            // flags go out as "smsStudents" and "smsParents".
            if (isBusy || isFullscreen) {
                Intent smsIntent = new Intent(TeacherAidePro.this, SMSIntentView.class);
                smsIntent.putExtra("scale", density);
                smsIntent.putExtra("deviceType", deviceType);
                smsIntent.putExtra("darkMode", darkMode);
                smsIntent.putExtra("smsStudents", isBusy);
                smsIntent.putExtra("smsParents", isFullscreen);
                smsIntent.putExtra("type", currentFilter);

                // Index 1 holds the text used for "UA" and index 2 the text for "TU", the same as
                // in the emails.
                smsIntent.putExtra("UADescription", assignmentTexts[1]);
                smsIntent.putExtra("TUDescription", assignmentTexts[2]);

                // Only "*!" is replaced here. An empty stored name is sent as empty, without the
                // Period fallback used in the emails.
                smsIntent.putExtra("className", classNames[currentPeriod].replace("*!", ","));

                String dateTitle = dayOfWeek + ", " + dateText;
                smsIntent.putExtra("dateTitle", dateTitle);

                // The data extra is a flat comma list. It starts with " ," and has seven
                // comma-terminated fields per student marked "UA" or "TU": first, last, id,
                // student email, guardian, title, mark. It ends with " ". One such student gives "
                // ,F,L,7,e,g,t,UA, ". A comma inside any field shifts every later field.
                String classList = " ,";
                for (int i = 0; i < studentCount; i++) {
                    if (attendanceMarks[i][columnGap].equals("UA")
                            || attendanceMarks[i][columnGap].equals("TU")) {
                        classList += firstNames[i] + "," + lastNames[i] + "," + studentIds[i] + "," +
                                studentEmails[i] + "," + guardianNames[i] + "," + contactTitles[i] + "," + attendanceMarks[i][columnGap] + ",";
                    }
                }

                smsIntent.putExtra("data", classList + " ");
                startActivity(smsIntent);
            }

        }
    }

//***********************************************************************************************************************************************************************************

    public class DropboxBackupTask extends AsyncTask<String, Integer, String> {
        /**
         * Uploads two local files to Dropbox one after the other. Each upload has its own try, so
         * a failure in the first still lets the second run. Errors are dropped and nothing is
         * reported back.
         */
        File file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... x) {

            StringBuilder sb = new StringBuilder();
            String aPath = ExternalPathBuilder.buildExternalPath(TeacherAidePro.this, null, sb, "/AutoBackup/");

            file = new File(aPath, autoBackupFileName);
            // try-with-resources closes the file stream even when the upload throws, and a missing
            // local file lands in the same catch.
            try (InputStream inputStream = new FileInputStream(file)) {
                // Upload the backup file to Dropbox
                dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
            }

            // The second path is built with a new StringBuilder, not the one already filled for
            // the first path.
            sb = new StringBuilder();
            aPath = ExternalPathBuilder.buildExternalPath(TeacherAidePro.this, null, sb, "/SettingsBackup/");

            file = new File(aPath, settingsBackupFileName);
            try (InputStream inputStream = new FileInputStream(file)) {
                // Upload the settings file to Dropbox
                dropboxClient.files().uploadBuilder("/Settings/" + settingsBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
        }


    }
}
