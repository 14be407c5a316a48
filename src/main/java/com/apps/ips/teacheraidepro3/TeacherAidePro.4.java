package com.apps.ips.teacheraidepro3;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import app.listeners.SeatingChartRenderer;
import iaplistener.ActivityCallback;
import java.io.File;

/**
 * Activity for one class. Per-student data lives in parallel arrays indexed by row (at most 201
 * rows), and per-column data in arrays of 200 columns. Arrays at the same index must stay in step.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    public float scale;
    public Button actionButton;
    public SharedPreferences.Editor prefsEditor;
    public int currentMode;
    public TextToSpeech tts;
    public String deviceType;
    public int presentStudentCount;
    public boolean commentPerRow;
    public TextView classSubLabel;
    public int currentOption;
    public String backupName;
    public boolean callOneTime;
    public boolean firstNameFirst;
    public boolean isVisible;
    public LinearLayout mainLayout;
    public Toolbar toolbar;
    public ImageView imageView;
    public int classId;
    public int padding;
    public int screenWidth;
    public LinearLayout contentLayout;
    public int screenHeight;
    public boolean attendanceMode;
    public long expiryTime = 1656572400000L;
    public String market = "Google";
    public boolean darkMode = false;

    public final String[] statusCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D",
    "C1", "C2", "C3", "C4"};

    public int studentCount = 0;
    public int entryCount = 0;
    public int assignmentCount2 = 0;
    /**
     * A value of -1 means no column is selected. updateInfoPanel checks for >= 0 before indexing
     * dateMillis.
     */
    public int selectedColumn = -1;
    public int currentTerm = 0;

    public String[] assignmentNames = new String[12];

    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] activeFlags = new String[201];
    public String[] custom1Values = new String[201];
    public String[] custom2Values = new String[201];
    /**
     * Indexed [student row][column]. Commas inside a comment are held as "*!" so the saved
     * comma-separated record still splits correctly.
     */
    public String[][] attendanceComments = new String[201][200];
    public long[] dateMillis = new long[200];
    public String[][] assignmentComments = new String[201][200];

    public final TextView[] nameViews = new TextView[201];
    public TextView[] detailViews = new TextView[201];
    public TextView[][] commentViews = new TextView[201][200];
    public TextView[] headerTitleViews = new TextView[200];
    public TextView[] footerViews = new TextView[200];
    public TextView[] headerDateViews = new TextView[200];

    public LinearLayout[] rowLayouts = new LinearLayout[201];

    public String[] classIds = new String[100];

    //Shows the selected date in the info panel, or a placeholder when none is selected.
    public void updateInfoPanel() {

        SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();

        if(selectedColumn >= 0) {

            // Only the views at index 0 are updated. The panel shows the month, the day of month
            // and the weekday of the selected column's date.
            headerTitleViews[0].setText(seatingChartRenderer.formatMonthName(this, dateMillis[selectedColumn]));
            footerViews[0].setText(seatingChartRenderer.formatDayOfMonth(this, dateMillis[selectedColumn]));
            headerDateViews[0].setText(seatingChartRenderer.formatDayOfWeek(this, dateMillis[selectedColumn]));

        }

        else {

            headerTitleViews[0].setText(getString(R.string.No));
            footerViews[0].setText(getString(R.string.AttendanceSmall));
            headerDateViews[0].setText(getString(R.string.Available));

        }

        if (darkMode) {
            footerViews[0].setTextColor(Color.rgb(200, 200, 200));

        } else {
            footerViews[0].setTextColor(Color.rgb(120, 120, 120));
        }

    }

    public void showStudentDialog(String firstName, String lastName, String studentNum) {
        LinearLayout layoutForCenter;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        // The padding is truncated before it is doubled. For example, scale 2.0 gives 2 * 10 = 20
        // px.
        int dialogPadding = 2 * (int) (scale * 5.0f);
        linearLayout.setPadding(0, dialogPadding, 0, dialogPadding);

        int textSize;

        if(deviceType.equals("ltablet")) {

            textSize = 28;

        }

        else if (deviceType.equals("mtablet")) {

            textSize = 26;

        }

        else {

            textSize = 20;

        }

        final TextView text = new TextView(this);
        text.setTextSize(textSize);
        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        if(darkMode) {

            text.setTextColor(Color.rgb(230, 230, 230));

        }

        else {

            text.setTextColor(Color.rgb(100, 100, 100));

        }
        text.setTypeface(null, Typeface.BOLD);
        text.setSingleLine(true);
        text.setText(firstName + " " + lastName);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setPadding(dialogPadding, 0, dialogPadding, 0);

        ImageView mImageView = null;

        int nameSideLength;

        // In portrait the photo side is half the screen width, and in landscape it is a fifth. For
        // example, a 1080 px portrait width gives a 540 px square.
        if(screenWidth < screenHeight) {

            nameSideLength = screenWidth / 2;

        }

        else {

            nameSideLength = screenWidth / 5;

        }

        // Sized but never added to the dialog.
        layoutForCenter = new LinearLayout(this);
        LinearLayout.LayoutParams layoutForCenterParams = new LinearLayout.LayoutParams(nameSideLength, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutForCenter.setLayoutParams(layoutForCenterParams);

        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        linearLayout2.addView(text);

        mImageView = new ImageView(this);

        // The photo path is <external files dir>/Photos/First_Last_Num.jpg, for example
        // "Ann_Lee_7.jpg". Renaming a student changes the path the photo is looked up under.
        StringBuilder sb = new StringBuilder();
        sb.append(getExternalFilesDir(null));
        sb.append("/Photos/");
        sb.append(firstName).append("_").append(lastName).append("_").append(studentNum);
        sb.append(".jpg");

        String name = sb.toString();

        if(new File(name).exists()) {

            Drawable d = new BitmapDrawable(getResources(), name);

            // If the photo is missing or thumbnail creation throws, the dialog shows only the
            // name.
            try {
                int dimension=nameSideLength;
                // This crops the centre of the bitmap to a square of nameSideLength on each side.
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(((BitmapDrawable)d).getBitmap(), dimension, dimension);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), ThumbImage);
                roundedBitmapDrawable.setCircular(true);

                mImageView.setImageDrawable(roundedBitmapDrawable);
                linearLayout.addView(mImageView);

            }

            catch (Exception e) {

            }
        }

        linearLayout.addView(linearLayout2);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setView(linearLayout);
        dialog.setCancelable(true)

                .setPositiveButton(getString(R.string.Next), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // entryCount 0 means there are no attendance columns, so there is no
                        // absence check. Otherwise the draw runs only while at least one student
                        // is present.
                        if(entryCount == 0) {

                            if(callOneTime) {

                                pickRandomStudent();

                            }

                            else {

                                speakRandomStudent();

                            }
                        }

                        else {

                            if(presentStudentCount == 0) {

                                showToast(getString(R.string.AllStudentsAbsent));

                            }

                            else {

                                if(callOneTime) {

                                    pickRandomStudent();

                                }

                                else {

                                    speakRandomStudent();

                                }

                            }
                        }
                    }

                });

        // This has no action of its own. Pressing an AlertDialog button closes the dialog.
        dialog.setNeutralButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        dialog.setNegativeButton(getString(R.string.Settings),

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog2, int which) {

                        Intent intent = new Intent(TeacherAidePro.this, SettingsRandomOptions.class);

                        // The settings screen receives the display state through extras, not from
                        // this activity's fields.
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        intent.putExtra("darkMode", darkMode);

                        startActivity(intent);

                    }

                });

        AlertDialog dialog1 = dialog.create();
        dialog1.show();

    }

    //Refresh the list of students.
    public void refreshStudentList() {

        // Rows are detached and re-added in index order, so rowLayouts must hold a built row for
        // every index below studentCount.
        contentLayout.removeAllViews();

        // The action button shows only when a term is selected and the class has no students.
        if(currentTerm > 0 && studentCount == 0) {

            contentLayout.addView(actionButton);

        }

        for(int r = 0; r < studentCount; r++) {

            contentLayout.addView(rowLayouts[r]);

        }

        int p = 0;

        for(int i = 0; i < studentCount; i++) {

            String number = "";

            if(isVisible) {

                int i2 = i + 1;

                // Numbers 1 to 8 get a leading space, for example " 3. ", while larger numbers do
                // not, for example "12. ".
                if(i2 < 9) {

                    number = " " + i2 + ". ";
                }

                else {

                    number = i2 + ". ";

                }

            }

            else {

                number = "";

            }

            // Inactive rows always use the full name and a red label. They are not counted in p.
            if(activeFlags[i].equals("inactive")) {

                if(firstNameFirst) {
                    nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                }

                else {
                    nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                }

                detailViews[i].setText(getString(R.string.InactiveText));
                detailViews[i].setTextColor(Color.RED);

            }

            else {

                if(darkMode) {

                    detailViews[i].setTextColor(Color.rgb(220, 220, 220));

                }

                else {

                    detailViews[i].setTextColor(Color.rgb(120, 120, 120));

                }

                // If backupName matches none of the four values, this row's name and detail texts
                // keep what they showed before.
                if(firstNameFirst) {

                    if(backupName.equals("id")) {
                        nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                        detailViews[i].setText(studentIds[i]);

                    }

                    else if(backupName.equals("name")) {
                        nameViews[i].setText(number + firstNames[i]);
                        detailViews[i].setText(lastNames[i]);

                    }

                    else if (backupName.equals("custom1")) {

                        nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                        detailViews[i].setText(custom1Values[i]);

                    }

                    else if(backupName.equals("custom2")) {

                        nameViews[i].setText(number + firstNames[i] + " " + lastNames[i]);
                        detailViews[i].setText(custom2Values[i]);

                    }

                }

                else {

                    if(backupName.equals("id")) {
                        nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                        detailViews[i].setText(studentIds[i]);

                    }

                    else if(backupName.equals("name")) {
                        nameViews[i].setText(number + lastNames[i]);
                        detailViews[i].setText(firstNames[i]);

                    }

                    else if (backupName.equals("custom1")) {
                        nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                        detailViews[i].setText(custom1Values[i]);

                    }

                    else if(backupName.equals("custom2")) {
                        nameViews[i].setText(number + lastNames[i] + ", " + firstNames[i]);
                        detailViews[i].setText(custom2Values[i]);

                    }

                }

                // p counts only active students. The label at the end uses the singular form for
                // exactly one.
                p++;

            }
        }

        String className;

        if (p == 1) {
            className = "(" + p + " " + getString(R.string.StudentNum) + ")";
        }

        else {
            className = "(" + p + " " + getString(R.string.StudentsNum) + ")";
        }

        classSubLabel.setText(className);
    }

    /**
     * Edits the comment at [row][col] in the attendance or assignment comment array, chosen by
     * attendanceMode. It then saves that student's whole comment record.
     */
    public void showCommentDialog(final int row, final int col) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(firstNames[row] + " " + lastNames[row]);
        LinearLayout commentLayout = new LinearLayout(this);
        commentLayout.setOrientation(LinearLayout.VERTICAL);
        commentLayout.setPadding(2 * padding, padding, 2 * padding, padding);

        //Instantiate text box for user to enter comment.
        final EditText editText = new EditText(TeacherAidePro.this);

        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setHint(getString(R.string.AddComments));
        editText.setSingleLine(false);

        editText.addTextChangedListener(new TextWatcher() {

            // Strips any line breaks the user types.
            @Override
            public void afterTextChanged(Editable s) {

                // The loop runs backwards so that deleting a character does not shift the indices
                // still to be checked. Each replace calls this watcher again, and that call finds
                // nothing left to remove.
                for (int i = s.length(); i > 0; i--) {

                    if (s.subSequence(i - 1, i)
                            .toString()
                            .equals("\n"))

                        s.replace(i - 1, i, "");

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // Commas are stored as "*!" because the comments are saved comma-separated.
        if(attendanceMode) {

            editText.setText(attendanceComments[row][col].replace("*!", ","));
        }

        else {

            editText.setText(assignmentComments[row][col].replace("*!", ","));

        }

        // Places the cursor after the existing text.
        editText.setSelection(editText.length(), editText.length());

        commentLayout.addView(editText);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open here. It is hidden again only in the Save and Cancel
        // handlers.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        dialog.setView(commentLayout);
        dialog.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String incomingText = editText.getText().toString().replace("\n", " ").replace("\r", " ");

                int column;

                // Without a comment per column, the saved text is shown in column 0's view, but it
                // is still stored at col.
                if(commentPerRow) {

                    column = col;

                }

                else {

                    column = 0;

                }

                // An empty comment shows the grey italic placeholder in place of blank text.
                if(incomingText.equals("")) {

                    commentViews[row][column].setText(getString(R.string.AddComments));
                    commentViews[row][column].setTypeface(null, Typeface.ITALIC);

                    if(darkMode) {

                        commentViews[row][column].setTextColor(Color.rgb(120, 120, 120));

                    }

                    else {

                        commentViews[row][column].setTextColor(Color.rgb(160, 160, 160));

                    }

                }

                else {

                    commentViews[row][column].setText(incomingText);
                    commentViews[row][column].setTypeface(null, Typeface.NORMAL);

                    if(darkMode) {

                        commentViews[row][column].setTextColor(Color.rgb(230, 230, 230));

                    }

                    else {

                        commentViews[row][column].setTextColor(Color.rgb(80, 80, 80));

                    }

                }

                if(attendanceMode) {

                    // Commas are swapped for "*!" before storing, and the read path at 521
                    // reverses this.
                    attendanceComments[row][col] = incomingText.replace(",", "*!").replace("\n", " ").replace("\r", " ");

                    StringBuilder sb = new StringBuilder();
                    sb.append(" ");
                    sb.append(",");

                    // Only the first entryCount columns are written, so a comment at col >=
                    // entryCount is kept in memory but not saved. With entryCount 2 and comments
                    // "a" and "b*!c", the value saved at 614 is " ,a,b*!c, ". Splitting on commas
                    // puts column i at position i + 1.
                    for (int i = 0; i < entryCount; i++) {

                        sb.append(attendanceComments[row][i]);
                        sb.append(",");

                    }

                    String z = sb.toString();

                    // The key joins the class id, first name, last name and student id with no
                    // separator. Changing any of these makes the saved comments unreachable under
                    // the new key.
                    prefsEditor.putString("attendanceCom" + classId + firstNames[row] + lastNames[row] + studentIds[row], z + " ");

                    // commit() writes synchronously on the UI thread before the keyboard is
                    // hidden.
                    prefsEditor.commit();

                }

                else {

                    assignmentComments[row][col] = editText.getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");

                    StringBuilder sb = new StringBuilder();
                    sb.append(" ");
                    sb.append(",");

                    // Same record layout as the attendance branch, with assignmentCount2 as the
                    // column count.
                    for (int i = 0; i < assignmentCount2; i++) {

                        sb.append(assignmentComments[row][i]);
                        sb.append(",");

                    }

                    String z = sb.toString();

                    prefsEditor.putString("assignmentCom" + classId + firstNames[row] + lastNames[row] + studentIds[row], z + " ");

                    prefsEditor.commit();
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            }

        });

        dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            }

        });

        dialog.show();
        // Focus is requested after show() so the forced keyboard types into the comment box.
        editText.requestFocus();

    }
}
