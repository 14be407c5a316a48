package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.ObservableHorizontalScrollView;
import app.listeners.PreferenceWriter;
import app.listeners.RateAppListener;
import app.listeners.TeacherAideProNeutralListener;

import iaplistener.ActivityCallback;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.classroom.Classroom;

import java.util.Calendar;

/**
 * Main activity. Student data lives in parallel arrays of 201 slots, indexed by student row. The
 * attendance and comment grids have 200 entry columns per student.
 */
public class TeacherAidePro extends AppCompatActivity
        implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {
    public float density;
    public FloatingActionButton addFab;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public TextView addLabel;
    public String deviceType;
    public LinearLayout fabContainer;
    public LinearLayout leftPanel;
    public LinearLayout contentLayout;
    public int rowIndex;
    public boolean commentPerRow;
    public boolean reverseOrder;
    public boolean dataLoaded;
    public int daysLeft;
    public boolean needsRefresh;
    public boolean isPackageValid;
    public boolean isTablet;
    public boolean hasChanges;
    public LinearLayout mainLayout;
    public Toolbar toolbar;
    public int classId;
    public Classroom courseService;
    public Calendar currentDate;
    public GoogleAccountCredential credential;
    public boolean isAddingDay;
    public LinearLayout sheetLayout;
    public Animation fabOpenAnim;
    public boolean attendanceMode;
    public Animation fab3OpenAnim;
    public LinearLayout bottomPanel;
    public LinearLayout addButtonPanel;
    public String market = "Google";
    public boolean darkMode = false;
    public String deviceName = "";
    public String installerSuffix = "";
    public String installerPackage = "";
    public int studentCount = 0;
    public int entryCount = 0;
    public int assignmentCount2 = 0;
    public String[] yearNames = new String[3];
    public String[] classNames = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentPeriod = 0;
    public String[] monthNames = new String[12];
    public boolean[] isChecked = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentEmails = new String[201];
    public String[] studentPhones = new String[201];
    public String[] emails = new String[201];
    public String[] guardianAddresses = new String[201];
    public String[] guardianNames = new String[201];
    public String[] guardianPhones = new String[201];
    public String[] parentEmails = new String[201];
    public String[] parentAddresses = new String[201];
    public String[] parentPhones = new String[201];
    public String[] cc2Emails = new String[201];
    public String[] studentCodes = new String[201];
    public String[] studentAddresses = new String[201];
    public String[] studentBirthdays = new String[201];
    public String[] studentGenders = new String[201];
    public String[] comId = new String[201];
    public String[] userField2 = new String[201];
    public String[] speechNames = new String[201];
    public String[] studentClubs = new String[201];
    public String[] districtStudentIDs = new String[201];
    public String[] callStates = new String[201];
    public String[] studentGoals = new String[201];
    public String[] studentCoaches = new String[201];
    public String[] studentAllergies = new String[201];
    public String[] userField3 = new String[201];
    public String[] studentBadges = new String[201];
    public String[] extraInfo = new String[201];
    /**
     * Indexed as [student][entry]. addNewEntry refuses to add once the count reaches 199, so a new
     * entry index never passes 198.
     */
    public String[][] attendanceMark = new String[201][200];
    public String[][] assignmentComment = new String[201][200];
    public final TextView[] nameTextViews = new TextView[201];
    public ObservableHorizontalScrollView gridScrollView = null;
    public boolean exitPending = false;
    public int cellWidth = 0;

    /**
     * Stores the first entryCount marks of student row x as " ,m0,m1,...,". For example, marks "P"
     * and "A" give " ,P,A, ". The key is "attendance" + classId + first name + last name, written
     * with studentIds[x]. commit() writes synchronously, so the data is on disk when this returns.
     */
    public void saveAttendance(int x)
    {
        String dataString = " ,";
        for (int i = 0; i < entryCount; i++)
            dataString = dataString + attendanceMark[x][i] + ",";
        dataString = dataString + " ";
        PreferenceWriter.putPreference(new StringBuilder("attendance").append(classId).append(firstNames[x]).append(lastNames[x]),
                studentIds[x], prefsEditor, dataString);
        prefsEditor.commit();
    }

    /**
     * Stores 29 profile fields for row x as one comma-joined string, starting with " ," and ending
     * with ", ". The field order and count are the stored layout under this key, so reordering
     * changes what a later read finds at each position. This method does not commit; the caller
     * must commit prefsEditor.
     */
    public void saveYearData(int x)
    {
        String dataString = " ,";
        dataString = dataString + firstNames[x] + "," + lastNames[x] + "," + studentIds[x] + "," +
                speechNames[x] + "," + studentPhones[x] + "," + studentClubs[x] + "," +
                studentEmails[x] + "," + emails[x] + "," + districtStudentIDs[x] + "," +
                studentAddresses[x] + "," + callStates[x] + "," + studentGoals[x] + "," +
                studentCoaches[x] + "," + studentAllergies[x] + "," + guardianAddresses[x] + "," +
                guardianNames[x] + "," + guardianPhones[x] + "," + parentEmails[x] + "," +
                studentBirthdays[x] + "," + studentGenders[x] + "," + parentAddresses[x] + "," +
                parentPhones[x] + "," + studentCodes[x] + "," + cc2Emails[x] + "," +
                comId[x] + "," + userField2[x] + "," + userField3[x] + "," +
                studentBadges[x] + "," + extraInfo[x] + ", ";
        PreferenceWriter.putPreference(new StringBuilder("year").append(currentYear).append(firstNames[x]).append(lastNames[x]),
                studentIds[x], prefsEditor, dataString);
    }

    // Scroll the grid so the newest column is in view
    public void scrollToSelectedColumn()
    {
        // The scroll runs 250 ms later on the calling thread's looper, not right away. Scrolling
        // happens only when commentPerRow is set.
        new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            if (commentPerRow) {
                if(attendanceMode) {
                    // In reverse order the newest column is at the left, so scroll to x = 0 and
                    // keep the current y.
                    if (reverseOrder)
                        gridScrollView.smoothScrollTo(0, gridScrollView.getScrollY());
                    else
                        gridScrollView.smoothScrollTo(entryCount*cellWidth, 0);
                }
                else {
                    if (reverseOrder)
                        gridScrollView.smoothScrollTo(0, gridScrollView.getScrollY());
                    else
                        gridScrollView.smoothScrollTo(assignmentCount2*cellWidth, 0);
                }
            }
            }
    }, 250);
    }

    public void showEmailDialog(final String type) {
        // Slots 0 and 1 match the dialog items Students and Parents. Both start false, matching
        // the null checked-state array passed below.
        final boolean selected[] = new boolean[3];
        selected[0] = false;
        selected[1] = false;
        CharSequence[] items = new CharSequence[] {getString(R.string.Students),
                getString(R.string.Parents)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener(){
            // indexSelected contains the index of item (of which checkbox checked)
            @Override
            public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                if (isChecked) {
                    selected[indexSelected] = true;
                } else {
                    selected[indexSelected] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.Email), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Addresses are joined with the separator, which defaults to ";". Every address is
                // followed by a separator, so the list ends with one, for example "a@x;b@y;".
                // Empty strings are skipped. Null entries are not allowed, because equals is
                // called on them.
                String emailList = "", separator = prefs.getString("emailSeparator", ";");
                for (int i = 0; i < studentCount; i++) {
                    // Only rows whose isChecked flag is set are included.
                    if (isChecked[i]) {
                        if (selected[0] && !emails[i].equals(""))
                            emailList = emailList + emails[i] + separator;
                        // Parents adds both the parent email and the cc2 email for each checked
                        // row.
                        if (selected[1]) {
                            if (!parentEmails[i].equals(""))
                                emailList = emailList + parentEmails[i] + separator;
                            if (!cc2Emails[i].equals(""))
                                emailList = emailList + cc2Emails[i] + separator;
                        }
                    }
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The whole joined list is passed as a single array element. Type "BCC" puts it in
                // BCC; any other value puts it in the To field.
                if(type.equals("BCC"))
                    emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{emailList});
                else
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailList});
                emailIntent.setType("text/html");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.SelectEmailApp)));
            }
        });
        builder.show();
    }

    /**
     * The first tap opens the floating add menu and sets exitPending. The next tap closes the menu
     * and adds an entry directly.
     */
    public void onAddClicked() {
        vibrateIfEnabled();
        if(!exitPending) {
            if (isPackageValid && installerPackage.equals(deviceName+installerSuffix)) {
                if (isTablet) {
                    // Shows a warning on every tap when fewer than 5 days remain. The add still
                    // proceeds.
                    if (daysLeft < 5) {
                        showToast(getString(R.string.UpdateAppMessage) + " " + daysLeft + " " + getString(R.string.DaysText));
                    }

                    if (studentCount == 0) {
                        // Build an alert if there are no students
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);
                        // set dialog message
                        alertDialogBuilder.setTitle(getString(R.string.Alert))
                                .setMessage(getString(R.string.ManageStudentsAlertText))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.ManageStudents), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent sl = new Intent(TeacherAidePro.this, ManageStudentList.class);
                                        sl.putExtra("currentYear", currentYear);
                                        sl.putExtra("currentTerm", currentTerm);
                                        sl.putExtra("currentClass", currentPeriod);
                                        sl.putExtra("deviceType", deviceType);
                                        sl.putExtra("yearName", yearNames[currentYear]);
                                        sl.putExtra("market", market);
                                        sl.putExtra("darkMode", darkMode);
                                        // An empty class name falls back to "Period N", with N
                                        // counted from 1. Otherwise, any "*!" in the stored name
                                        // is turned back into a comma before it is shown.
                                        if(classNames[currentPeriod].equals(""))
                                            sl.putExtra("className", getString(R.string.Period)+" "+(currentPeriod+1));
                                        else
                                            sl.putExtra("className", classNames[currentPeriod].replace("*!", ","));
                                        startActivity(sl);
                                    }
                                })
                                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Just close the dialog
                                    }
                                });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    } else {
                        // With more than 5 students, the menu is skipped in attendance mode or
                        // when no account is selected. When attendanceMode is false, credential
                        // must be non-null here.
                        if (studentCount > 5 && (attendanceMode || credential.getSelectedAccount() == null))
                            addNewEntry();
                        else {
                            // Marks the menu as open, so the next tap goes to the else branch at
                            // the bottom of this method.
                            exitPending = true;
                            contentLayout.setClickable(true);

                            if(darkMode) {
                                contentLayout.setBackgroundColor(getColor(R.color.FloatingScreenColorDark));
                            }
                            else {
                                contentLayout.setBackgroundColor(getColor(R.color.FloatingScreenColor));
                            }
                            Drawable d = getDrawable(R.drawable.vector_add);
                            if (darkMode) {
                                addFab.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ToolBarColorDark)));
                                d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                addFab.hide();
                                addFab.show();
                            } else {
                                addFab.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.fabRed)));
                                d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                addFab.hide();
                                addFab.show();
                            }
                            addFab.setImageDrawable(d);
                            fabContainer.setClickable(true);
                            bottomPanel.startAnimation(fabOpenAnim);
                            addLabel.setVisibility(View.VISIBLE);
                            // Assignment mode with more than 5 students hides fabContainer. Either
                            // way, the extra panel is animated open only when courseService is
                            // set.
                            if (!attendanceMode) {
                                if(studentCount > 5) {
                                    fabContainer.setVisibility(View.GONE);
                                    if (courseService != null) {
                                        leftPanel.setClickable(true);
                                        addButtonPanel.startAnimation(fab3OpenAnim);
                                    }
                                }
                                else {
                                    fabContainer.setVisibility(View.VISIBLE);
                                    if (courseService != null) {
                                        leftPanel.setClickable(true);
                                        addButtonPanel.startAnimation(fab3OpenAnim);
                                    }
                                }
                            }

                            if (attendanceMode) {
                                addLabel.setText(getString(R.string.NewAttendance));
                            }
                            else {
                                addLabel.setText(getString(R.string.NewAssignment));
                            }
                        }
                    }
                } else {
                    showToast(getString(R.string.UpdateAppMessageExpired));
                }
            } else {
                // Ask the user to get the app from the store
                String storeName = "";
                if (market.equals("Google")) {
                    storeName = getString(R.string.GoToPlayStore);
                } else if (market.equals("Amazon")) {
                    storeName = getString(R.string.GoToAmazonStore);
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAidePro.this);
                // set dialog message
                alertDialogBuilder.setTitle(getString(R.string.Alert))
                        .setMessage(getString(R.string.IllegalAppMessage))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.Dismiss), new TeacherAideProNeutralListener(TeacherAidePro.this))
                        .setPositiveButton(storeName, new RateAppListener(TeacherAidePro.this));
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }
        else {
            updateAddButtonState();
            addNewEntry();
        }
    }

    /**
     * Adds an attendance day or an assignment, depending on attendanceMode. Nothing is added when
     * there are no students.
     */
    public void addNewEntry() {
        if (attendanceMode) {
            // The cap of 199 keeps new entries inside the 200 columns of attendanceMark.
            if (entryCount < 199) {
                if (studentCount > 0) {
                    isAddingDay = true;
                    // The date picker opens on today's date.
                    currentDate.setTimeInMillis(System.currentTimeMillis());
                    showDatePicker();
                } else {
                    showToast(getString(R.string.AddStudentWarning));
                }
            } else {
                Toast.makeText(TeacherAidePro.this, getString(R.string.MaxDayMessage), Toast.LENGTH_LONG).show();
            }
        }
        if (!attendanceMode) {
            // Assignments use the same 199 cap as attendance days.
            if (assignmentCount2 < 199) {
                if (studentCount > 0) {
                    Intent i = new Intent(TeacherAidePro.this, EditAssignment.class);
                    i.putExtra("assignmentFirst", true);
                    i.putExtra("currentYear", currentYear);
                    i.putExtra("currentMP", currentTerm);
                    i.putExtra("currentPeriod", currentPeriod);
                    // The new assignment goes at index assignmentCount2, which is why it is also
                    // passed as the total. The result comes back to onActivityResult with request
                    // code 50.
                    i.putExtra("currentAssignment", assignmentCount2);
                    i.putExtra("scale", density);
                    i.putExtra("totalAssignments", assignmentCount2);
                    i.putExtra("deviceType", deviceType);
                    i.putExtra("darkMode", darkMode);
                    startActivityForResult(i, 50);
                } else {
                    showToast(getString(R.string.AddAssignmentWarning));
                }
            } else {
                Toast.makeText(TeacherAidePro.this, getString(R.string.MaxAssignmentMessage), Toast.LENGTH_LONG).show();
            }
        }
    }

}
