package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import iaplistener.ActivityCallback;
import com.amazon.device.iap.PurchasingListener;
import app.listeners.FileUtils;
import app.listeners.GradeCalculator;
import app.listeners.LayoutSizer;
import app.listeners.MenuItemTextListener;
import app.listeners.RoundedBitmapHelper;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    public int rowsToInsert;
    public int padding;
    public float density;
    public int screenWidth2;
    public int screenHeight;
    public int[] assignmentColors = new int[12];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] customGrades = new String[30];

    public String[] assignmentTitles2 = new String[200];
    public String courseWorkId;
    public String[] studentIds = new String[201];
    public int customGradeCount;
    public TextView[][] scoreViews = new TextView[201][200];
    public TextView[][] commentViews = new TextView[201][200];
    /**
     * Rows are students (0 to 200) and columns are assignments (0 to 199). The same indexing is
     * used for assignmentComments and the two view grids.
     */
    public String[][] scoreGrid = new String[201][200];  // [students][assignments]
    public String[][] assignmentComments = new String[201][200];

    public boolean commentPerRow;
    public LinearLayout contentLayout;
    public int classId;
    public Toolbar toolbar;
    public int currentIndex = 0;
    public boolean darkMode=false;
    public boolean featureEnabled = false;
    public int[] gradeRangeColors = new int[5];
    public int studentCount = 0;
    public int[] maxPoints = new int[200];
    public TypedValue selectableBackground;

    /**
     * Shows a dialog to edit one student's score and comment for one assignment. Row must be below
     * 201 and column below 200 to fit the fixed arrays. The name, id and comment entries at that
     * row must be non-null, since replace and replaceAll are called on them.
     */
    public void showScoreDialog(final int row, final int column) {

        AlertDialog.Builder dialog;

        // create dialog builder object
        dialog = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its buttons. Save and Cancel hide the
        // soft keyboard that is forced open further down; Next hands it on to the following
        // dialog.
        dialog.setCancelable(false);

        int horizontalPadding;

        // Narrow screens get less side padding around the score field. At density 2.0 this is 40px
        // instead of 100px.
        if (screenWidth2 < 350) {
            horizontalPadding=(int)(20*density);
        }
        else {
            horizontalPadding=(int)(50*density);
        }


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setGravity(Gravity.START);
        topLayout.setPadding(padding*2, padding*4, padding*2, padding*3);

        LinearLayout nameIdLinearLayout = new LinearLayout(this);
        nameIdLinearLayout.setOrientation(LinearLayout.VERTICAL);
        nameIdLinearLayout.setGravity(Gravity.CENTER);



        TextView dialogStudentName = new TextView(this);
        dialogStudentName.setPadding(padding * 2, 0, 0, 0);
        dialogStudentName.setTextSize(18);

        if ((darkMode)) {
            dialogStudentName.setTextColor(Color.rgb(240, 240, 240));
        }
        else {
            dialogStudentName.setTextColor(Color.rgb(30, 30, 30));
        }

        dialogStudentName.setText(firstNames[row] + " " + lastNames[row]);

        TextView dialogStudentId = new TextView(this);
        dialogStudentId.setPadding(padding * 2, 0, 0, 0);
        dialogStudentId.setTextSize(15);

        if ((darkMode)) {
            dialogStudentId.setTextColor(Color.rgb(220, 220, 220));
        }
        else {
            dialogStudentId.setTextColor(Color.rgb(60, 60, 60));
        }
        dialogStudentId.setText(studentIds[row]);


        nameIdLinearLayout.addView(dialogStudentName);
        nameIdLinearLayout.addView(dialogStudentId);

        // Characters not allowed in file names become '-', so the path matches a photo saved as
        // <external files>/Photos/First_Last_Id.jpg. For example "A/B" becomes "A-B".
        String firstName = (firstNames[row]).replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName = (lastNames[row]).replaceAll("[\\\\/?:\"*><|]", "-");
        String studentId = (studentIds[row]).replaceAll("[\\\\/?:\"*><|]", "-");

        StringBuilder imagePathBuilder = new StringBuilder().append(getExternalFilesDir(null)).append("/Photos/")
                .append(firstName).append("_").append(lastName).append("_").append(studentId).append(".jpg");
        String imagePathString = imagePathBuilder.toString();

        if (FileUtils.fileExists(imagePathString)) {
            Drawable drawable = new BitmapDrawable(getResources(), imagePathString);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();


            // Center-cropped to a square of padding*10 pixels before being made circular.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, padding * 10, padding * 10);
            Drawable circularBitmapDrawable = RoundedBitmapHelper.createCircular(getResources(), bitmap, true);


            ImageView circularImageView = new ImageView(this);
            circularImageView.setImageDrawable(circularBitmapDrawable);

            topLayout.addView(circularImageView);

        }

        topLayout.addView(nameIdLinearLayout);

        linearLayout.addView(topLayout);


        LinearLayout horizontalLine = new LinearLayout(this);

        LayoutSizer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, 1, horizontalLine);

        if ((darkMode)) {

            horizontalLine.setBackgroundColor(Color.rgb(180, 180, 180));
        }
        else {

            horizontalLine.setBackgroundColor(Color.rgb(80, 80, 80));
        }

        linearLayout.addView(horizontalLine);



        if (commentPerRow) {
            // show the assignment title in the dialog
            LinearLayout AssignLayout = new LinearLayout(this);
            AssignLayout.setOrientation(LinearLayout.HORIZONTAL);
            AssignLayout.setGravity(Gravity.CENTER);
            AssignLayout.setPadding(padding * 2, padding * 2, padding * 2, padding);

            TextView assignmentTitle = new TextView(this);
            assignmentTitle.setPadding(padding * 2, 0, 0, 0);
            assignmentTitle.setTextSize(16);

            if ((darkMode)) {
                assignmentTitle.setTextColor(Color.rgb(220, 220, 220));
            }
            else {
                assignmentTitle.setTextColor(Color.rgb(60, 60, 60));
            }

            // need to convert back any commas that had been converted to a double character string
            assignmentTitle.setText((assignmentTitles2[column]).replace("*!", ","));
            AssignLayout.addView(assignmentTitle);

            linearLayout.addView(AssignLayout);

        }

        LinearLayout vLayout = new LinearLayout(this);
        vLayout.setOrientation(LinearLayout.HORIZONTAL);
        vLayout.setGravity(Gravity.CENTER);
        vLayout.setPadding(horizontalPadding, 0, horizontalPadding, padding * 2);

        // 140dp converted to pixels; at density 3.0 that is 420px.
        int preferredWidth = (int)(140*density);

        final EditText input = new EditText(this);
        input.setWidth(preferredWidth);

        input.setHint(getString(R.string.Points));
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);


        String defaultInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);


        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());



        // Outside that input method, only digits, minus and the locale's decimal separator are
        // accepted. In a comma locale this is "-0123456789,".
        if (!defaultInputMethod.contains("com.sec.android.inputmethod")) {
            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator())); // limit accepted characters here, except with the Samsung keyboard
        }

        else {
            // use string argument so locale-aware symbol can be used in if check
            if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
                // change any decimal point in the score to a comma when using the Samsung input and a country with a comma as the decimal separator
                input.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // setText below fires this listener again. The nested call sees no '.', so
                    // neither branch runs and the recursion stops. For example "12." becomes
                    // "12,", while "1,5." becomes "1,5": the trailing dot is dropped rather than
                    // becoming a second separator.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String currentText = input.getText().toString();



                        // Check if the input ends with a decimal point
                        if (currentText.endsWith(".") && currentText.contains(",")) {
                            // If it does, remove all decimal points
                            String updatedText = currentText.replace(".", "");

                            // setText resets the selection, so the cursor is put back at the end
                            // of the text.
                            int cursorPosition = updatedText.length();


                            input.setText(updatedText.replace(".", ","));
                            input.setSelection(cursorPosition);
                        } else if (currentText.contains(".")) {
                            String updatedText = currentText.replace(".", ","); // replace the . with ,


                            int cursorPosition = updatedText.length();

                            input.setText(updatedText);

                            input.setSelection(cursorPosition);
                        }
                    }
                });
            }
        }



        TextView vLayoutField = new TextView(this);
        vLayoutField.setPadding(0, 0, padding*3, 0);
        // Points possible for the column, e.g. " / 20".
        vLayoutField.setText(" / " + maxPoints[column]);
        vLayoutField.setTextSize(16);

        String currentScore = scoreGrid[row][column];
        input.setText(new GradeCalculator().getDisplayScore(this, currentScore, classId));


        final ImageView popupButton = new ImageView(this);
        popupButton.setImageResource(R.drawable.vector_more_dots_h);
        popupButton.setBackgroundResource(selectableBackground.resourceId);
        popupButton.setPadding(padding, padding, padding, padding);

        if ((darkMode)) {
            popupButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            popupButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        popupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, popupButton);

                // Menu ids are contiguous: custom grades take 0 to customGradeCount-1, then
                // Missing, Absent and Exempt follow. With 3 custom grades, Missing is 3, Absent 4
                // and Exempt 5. customGradeCount must not exceed the 30 slots of customGrades.
                for (int i=0; i < customGradeCount;++i) {
                    popupMenu.getMenu().add(0, i, 0, customGrades[i]);
                }

                popupMenu.getMenu().add(0, customGradeCount, 0, getString(R.string.MissingValue));
                popupMenu.getMenu().add(0, customGradeCount+1, 0, getString(R.string.AbsentValue));
                popupMenu.getMenu().add(0, customGradeCount+2, 0, getString(R.string.ExemptValue));

                popupMenu.setOnMenuItemClickListener(new MenuItemTextListener(TeacherAidePro.this, input));
                popupMenu.show();
            }
        });

        vLayout.addView(input);     // score entry field
        vLayout.addView(vLayoutField); // points possible for the assignment
        vLayout.addView(popupButton);
        linearLayout.addView(vLayout);

        LinearLayout commentsLayout = new LinearLayout(this);
        commentsLayout.setOrientation(LinearLayout.VERTICAL);
        commentsLayout.setPadding(padding * 4, padding, padding * 4, padding);
        commentsLayout.setBackgroundResource(2131230813);
        final EditText comment = new EditText(this);
        comment.setHint(getString(R.string.Comments));
        comment.setSingleLine(true);
        comment.setTextSize(16);
        comment.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // need to convert back any commas that had been converted to a double character string ("*!")
        comment.setText(assignmentComments[row][column].replace("*!", ","));

        // remove any line breaks from the comment
        comment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                int endingIndex = s.length();
                int startingIndex;

                // Walks backwards so that deleting a character never shifts the positions still to
                // be visited. Editing s here fires the watcher again, but that call finds no line
                // break left and changes nothing.
                for (startingIndex=endingIndex; startingIndex>0; --startingIndex) {
                    if (s.subSequence(startingIndex-1, startingIndex).toString().equals("\n")) {
                        s.replace(startingIndex-1, startingIndex,"");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        commentsLayout.addView(comment);
        linearLayout.addView(commentsLayout);


        // Selecting all on focus lets typing replace the existing score instead of appending to
        // it.
        input.setSelectAllOnFocus(true);
        //Show soft keyboard and focus the EditText field
        input.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        dialog.setView(linearLayout);

        dialog.setPositiveButton(getString(R.string.Save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {


                        String scoreString = input.getText().toString();
                        GradeCalculator gradeCalculator = new GradeCalculator();
                        String studentFilteredScoreString = gradeCalculator.toStoredScore(TeacherAidePro.this, scoreString, classId);

                        // The grid is updated before the views and the calls below, which run
                        // after both arrays hold the new values.
                        scoreGrid[row][column] = studentFilteredScoreString;

                        // index of the score and comment views to update
                        int indexToDisplay;

                        // Each assignment has its own score and comment view when commentPerRow is
                        // set. Otherwise the row has one view at index 0.
                        if (commentPerRow) {
                            indexToDisplay = column;
                        }
                        else {
                            indexToDisplay = 0;
                        }


                        try {

                            // Parsing succeeds only for a numeric stored score, which then gets
                            // the points possible appended, e.g. "18 / 20". Any other value, such
                            // as a custom grade, is shown on its own.
                            Double.parseDouble(scoreGrid[row][column]);

                            scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId) + " / " + maxPoints[column]);
                        } catch (NumberFormatException e) {

                            scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId));
                        }

                        String commentString = comment.getText().toString();

                        // replace the comma in these strings with a double character string
                        assignmentComments[row][column]=commentString.replace(",","*!").replace("\n"," ");

                        // An empty comment shows the placeholder text in italic grey instead.
                        if (commentString.equals("")) {
                            commentViews[row][indexToDisplay].setText(getString(R.string.AddComments));
                            commentViews[row][indexToDisplay].setTypeface(null, Typeface.ITALIC);



                            if ((darkMode)) {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(120, 120, 120));
                            }
                            else {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(160, 160, 160));
                            }
                        }
                        else {
                            commentViews[row][indexToDisplay].setText(commentString);
                            commentViews[row][indexToDisplay].setTypeface(null, Typeface.NORMAL);

                            if ((darkMode)) {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(230, 230, 230));
                            }
                            else {
                                commentViews[row][indexToDisplay].setTextColor(Color.rgb(80, 80, 80));
                            }


                        }




                        // Runs only after scoreGrid and assignmentComments have been updated for
                        // this cell.
                        saveAssignments(row);
                        colorScoreCell(row, column);
                        computeAverages();
                        updateStudentSummaries();


                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });
        // Next is offered only when another student follows, so row+1 stays below studentCount.
        if (row < studentCount-1) {
            dialog.setNeutralButton(getString(R.string.Next),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            // Same saving steps as Save. It then opens the next student's dialog
                            // for the same column, with the keyboard still shown.
                            String scoreString = input.getText().toString();

                            GradeCalculator gradeCalculator = new GradeCalculator();

                            String studentFilteredScoreString = gradeCalculator.toStoredScore(TeacherAidePro.this, scoreString, classId);

                            scoreGrid[row][column] = studentFilteredScoreString;

                            // index of the score and comment views to update
                            int indexToDisplay;

                            if (commentPerRow) {
                                indexToDisplay = column;
                            }
                            else {
                                indexToDisplay = 0;
                            }

                            try {

                                Double.parseDouble(scoreGrid[row][column]);

                                scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId) + " / " + maxPoints[column]);
                            } catch (NumberFormatException e) {

                                scoreViews[row][indexToDisplay].setText(gradeCalculator.getDisplayScore(TeacherAidePro.this, scoreGrid[row][column], classId));
                            }



                            String commentString = comment.getText().toString();

                            // replace the comma in these strings with a double character string
                            assignmentComments[row][column]=commentString.replace(",","*!").replace("\n"," ");

                            if (commentString.equals("")) {
                                commentViews[row][indexToDisplay].setText(getString(R.string.AddComments));
                                commentViews[row][indexToDisplay].setTypeface(null, Typeface.ITALIC);


                                if ((darkMode)) {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(120, 120, 120));
                                }
                                else {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(160, 160, 160));
                                }


                            }
                            else {
                                commentViews[row][indexToDisplay].setText(commentString);
                                commentViews[row][indexToDisplay].setTypeface(null, Typeface.NORMAL);

                                if ((darkMode)) {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(230, 230, 230));
                                }
                                else {
                                    commentViews[row][indexToDisplay].setTextColor(Color.rgb(80, 80, 80));
                                }

                            }


                            saveAssignments(row);
                            colorScoreCell(row, column);
                            computeAverages();
                            updateStudentSummaries();


                            // Each press builds a new dialog; this one closes once the click
                            // returns.
                            int nextRow = row+1;

                            showScoreDialog(nextRow, column);

                        }
                    });
        }

        // Cancel leaves scoreGrid and assignmentComments unchanged and only hides the keyboard.
        dialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);


                    }
                });


        dialog.show();
    }
}
