/*
 * Runs a name-recognition quiz: it shows a circular photo of a random student from the selected
 * class and lets the user reveal the name or move on to another student. Class labels come from
 * the "cn" preference keyed by year*100 + MP. The roster comes from "classStudentNames" keyed by
 * year*10000 + MP*100 + period, and loadStudents keeps only students whose photo file exists under
 * the app's external Photos folder. pickRandomStudent draws from the first entryCount slots of the
 * name arrays and closes the gap behind each draw, so each loaded student comes up once before
 * loadStudents refills the pool. Choosing another class from the period popup reloads the roster
 * and draws again.
 */
package com.apps.ips.teacheraidepro3;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.appcompat.app.AppCompatActivity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.listeners.AppendTextHelper;
import app.listeners.FileUtils;
import app.listeners.LayoutSizer;
import app.listeners.PreferenceSplitter;
import app.listeners.RoundedBitmapHelper;

import java.util.Random;

public class NameQuiz extends AppCompatActivity implements View.OnClickListener {
    public float scale;
    public int screenWidth;
    /**
     * thumbnailSize is the square side, in pixels, of the cropped photo and the width of the name
     * label under it.
     */
    public int screenHeight, currentMP, currentYear, currentPeriod, thumbnailSize;
    public String deviceType;
    public SharedPreferences prefs;
    public TextView periodButton, nextButton;
    public boolean premiumEnabled = false, trialEnabled = false, darkMode = false;
    public LinearLayout contentPanel;
    /**
     * maxPeriods matches the length of periodNames; visibleClasses is how many of those names the
     * class popup lists.
     */
    public int spacing, baseTextSize, maxPeriods = 20, visibleClasses;
    /**
     * The three name arrays hold, at the same index, the stored first, second and third name of
     * each student who has a photo; entries beyond photoCount are leftovers from earlier loads.
     */
    public String[] firstNames = new String[200], secondNames = new String[200], thirdNames = new String[200], periodNames = new String[20];
    public TextView explanationView, nameView, revealButton;
    public ImageView photoView;
    /**
     * Names of the student on screen, with file-name characters already replaced by "-"; the
     * reveal button shows firstName and secondName.
     */
    public String firstName, secondName, thirdName;
    /**
     * photoCount is how many students with photos the last load found; entryCount is how many of
     * them are still undrawn in the current round.
     */
    public int photoCount, entryCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Premium and trial flags come from the application object; together they decide below
        // whether the class can be changed.
        GlobalVar globalvar = (GlobalVar) getApplicationContext();
        trialEnabled = globalvar.trial;
        premiumEnabled = globalvar.premium;
        final TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable-item background so the text buttons below show touch
        // feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences(
                "UserDB", MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        baseTextSize = 16;
        // currentPeriod indexes periodNames directly, so it must fall between 0 and 19.
        currentPeriod = extras.getInt("currentPeriod");
        currentMP = extras.getInt("currentMP");
        currentYear = extras.getInt("currentYear");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        spacing = (int) (scale * 5);

        // Only non-tablet devices are held in portrait; tablets rotate freely.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        visibleClasses = prefs.getInt("visibleClasses", 10);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Portrait uses 75% of the width, for example 1080 px gives 810 px; landscape uses half
        // the height, for example 1080 px gives 540 px.
        if (screenWidth < screenHeight) {
            thumbnailSize = (int) (screenWidth * 0.75);
        } else {
            thumbnailSize = (int) (screenHeight * 0.5);
        }

        LinearLayout outsideLayout = new LinearLayout(this);
        outsideLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams summaryScreenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        outsideLayout.setLayoutParams(summaryScreenParams);

        LinearLayout mainActLayout = new LinearLayout(this);
        mainActLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            mainActLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainActLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }


        //initialize toolbar
        Toolbar homeToolbar = new Toolbar(this);
        setSupportActionBar(homeToolbar);

        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            homeToolbar.setBackgroundColor(Color.BLACK);
            homeToolbar.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            homeToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            homeToolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.MenuNameQuiz));

        mainActLayout.addView(homeToolbar);

        if (!darkMode) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility());
            window.setStatusBarColor(Color.BLACK);
        }


        //build the period names from the stored class names
        int currentClassNumber = (currentYear * 100) + currentMP;
        // The default string, made of blanks and commas, still splits into entries when no names
        // are stored. Index 0 is skipped, and entry i + 1 names period i.
        String[] cn = PreferenceSplitter.getSplitPreference("cn", currentClassNumber, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < maxPeriods; i++) {
            // A missing or empty entry falls back to "Period n" with n = i + 1; for example i = 0
            // gives "Period 1". Stored "*!" is turned back into a comma, because the comma is the
            // list separator.
            if (cn.length > (i + 1)) {
                if (cn[(i + 1)].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = cn[(i + 1)].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }


        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        periodButton = new TextView(this);
        if (darkMode) {
            periodButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            periodButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        periodButton.setTextSize(18);
        periodButton.setPadding(spacing, spacing * 2, spacing, spacing * 2);
        periodButton.setGravity(Gravity.CENTER_VERTICAL);
        periodButton.setWidth((screenWidth / 2));
        periodButton.setText(periodNames[currentPeriod]);
        periodButton.setClickable(true);
        periodButton.setBackgroundResource(outValue.resourceId);
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(periodButton);
            }
        });
        // Without premium or trial the button is disabled, so the quiz stays on the period it was
        // opened with.
        if (!premiumEnabled && !trialEnabled) {
            periodButton.setEnabled(false);
        }
        headerLayout.addView(periodButton);
        mainActLayout.addView(headerLayout);

        mainActLayout.addView(outsideLayout);

        contentPanel = new LinearLayout(this);
        contentPanel.setOrientation(LinearLayout.VERTICAL);
        contentPanel.setElevation(8);
        // Fills the space beside the header so the quiz content takes the rest of the screen.
        LayoutSizer.setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, contentPanel);
        contentPanel.setGravity(Gravity.TOP);
        outsideLayout.addView(contentPanel);


        LinearLayout margin0 = new LinearLayout(this);
        margin0.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout row5 = new LinearLayout(this);
        row5.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout mainLeftLayout = new LinearLayout(this);
        mainLeftLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout mainRightLayout = new LinearLayout(this);
        mainRightLayout.setOrientation(LinearLayout.VERTICAL);
        mainRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout leftInputContainer = new LinearLayout(this);
        leftInputContainer.setOrientation(LinearLayout.HORIZONTAL);
        leftInputContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Same value as spacing, used for the explanation text padding.
        int margin = (int) (scale * 5);
        explanationView = new TextView(this);
        explanationView.setPadding(margin * 2, margin * 2, margin * 2, margin);
        explanationView.setText(getString(R.string.QuizExplanation));
        explanationView.setTextSize(baseTextSize + 2);
        if (darkMode) {
            explanationView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            explanationView.setTextColor(Color.BLACK);
        }
        TextView vertSpacer0 = new TextView(this);
        vertSpacer0.setText("");
        TextView vertSpacer1 = new TextView(this);
        vertSpacer1.setText("");
        TextView horzSpacer0 = new TextView(this);
        // The newline gives a blank line above the photo in the landscape column only.
        horzSpacer0.setText("\n");
        LinearLayout row1Desc = new LinearLayout(this);
        row1Desc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        row1Desc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        nameView = new TextView(this);
        if (darkMode) {
            nameView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            nameView.setTextColor(Color.rgb(30, 30, 30));
        }
        nameView.setTextSize(baseTextSize + 10);
        // Matches the photo width so the name centers under the picture.
        nameView.setWidth(thumbnailSize);
        nameView.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 4);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        row1Desc.addView(nameView);


        // Gets no image here; pickRandomStudent sets its drawable.
        photoView = new ImageView(this);





        nextButton = new TextView(this);
        nextButton.setText(getString(R.string.Next));
        nextButton.setTextSize(20);
        nextButton.setGravity(Gravity.CENTER);
        if (darkMode) {
            nextButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            nextButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        nextButton.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        nextButton.setBackgroundResource(outValue.resourceId);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The draw happens first, and then the label is cleared, so the new photo is not
                // shown next to the previous student's name.
                pickRandomStudent();
                nameView.setText("");
            }
        });

        revealButton = new TextView(this);
        revealButton.setText(getString(R.string.RevealName));
        revealButton.setTextSize(24);
        revealButton.setGravity(Gravity.CENTER);
        revealButton.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        if (darkMode) {
            revealButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            revealButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        revealButton.setBackgroundResource(outValue.resourceId);
        revealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes "first name + space" and the second name to AppendTextHelper with
                // nameView. The third name is never shown, and both names carry the "-"
                // replacements.
                AppendTextHelper.appendText(new StringBuilder().append(firstName).append(" "), secondName, nameView);
            }
        });


        // These half-width columns are used only in the landscape arrangement.
        mainLeftLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        mainRightLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));

        // Portrait stacks every element in one column. Landscape puts the photo and name on the
        // left half and the two buttons on the right half.
        if (screenWidth < screenHeight) {
            contentPanel.addView(explanationView);
            contentPanel.addView(photoView);
            contentPanel.addView(row1Desc);
            contentPanel.addView(revealButton);
            contentPanel.addView(nextButton);
        } else {
            contentPanel.addView(explanationView);
            mainLeftLayout.addView(horzSpacer0);
            mainLeftLayout.addView(photoView);
            mainLeftLayout.addView(row1Desc);
            mainRightLayout.addView(revealButton);
            mainRightLayout.addView(nextButton);
            leftInputContainer.addView(mainLeftLayout);
            leftInputContainer.addView(mainRightLayout);
            contentPanel.addView(leftInputContainer);
        }


        // The first load decides whether the quiz starts. With no photos the controls are hidden
        // and a warning shown, so pickRandomStudent runs only when photoCount > 0.
        loadStudents();
        if (photoCount > 0) {
            explanationView.setText(getString(R.string.QuizExplanation));
            revealButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            pickRandomStudent();
        } else {
            explanationView.setText(getString(R.string.NoPhotosWarning));
            photoView.setVisibility(View.GONE);
            revealButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }


        // The content view is set only after the first student is drawn, so the screen opens with
        // a photo already in place.
        setContentView(mainActLayout);

    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_name_quiz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {//dismiss this activity
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the first visibleClasses period names. Each menu item's id is its period index, which
     * the click handler reads back as currentPeriod.
     */
    public void showClassList(View v) {
        //creating a popup menu
        PopupMenu popup = new PopupMenu(NameQuiz.this, v);
        //adding the class names
        for (int i = 0; i < visibleClasses; i++) {
            popup.getMenu().add(0, i, 0, periodNames[i]);
        }
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentPeriod = item.getItemId();
                periodButton.setText(periodNames[currentPeriod]);
                // The previous name is cleared before reloading, so it never stays visible for a
                // different class.
                nameView.setText("");
                // Reloading also resets entryCount, so the new class starts a fresh round; the
                // same photo check as in onCreate follows.
                loadStudents();
                if (photoCount > 0) {
                    explanationView.setText(getString(R.string.QuizExplanation));
                    revealButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.VISIBLE);
                    pickRandomStudent();
                } else {
                    explanationView.setText(getString(R.string.NoPhotosWarning));
                    photoView.setVisibility(View.GONE);
                    revealButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }
                return true;
            }
        });
        //displaying the popup
        popup.show();
    }

    public void loadStudents() {
        // Resetting the count lets this method be called again and overwrite the arrays from index
        // 0.
        photoCount = 0;
        // For example, year 1, MP 2 and period 3 give key 10203.
        int sectionNumber = (currentYear * 10000) + (currentMP * 100) + currentPeriod;
        String[] studentNames = PreferenceSplitter.getSplitPreference("classStudentNames", sectionNumber, prefs, " , ", ",");
        // Each student takes 4 fields starting at index 1, with 2 extra elements overall. For
        // example, a length of 10 gives (10 - 2) / 4 = 2 students, read from indexes 1-3 and 5-7;
        // the fourth field of each record is not read.
        for (int i = 0; i < ((studentNames.length - 2) / 4); i++) { // get names for checking picture
            // Backslash, slash, ?, :, quote, *, >, < and | become "-" so the names can form a file
            // name such as Photos/first_second_third.jpg.
            String firstName = studentNames[(i * 4) + 1].replaceAll("[\\\\/?:\"*><|]", "-");
            String secondName = studentNames[(i * 4) + 2].replaceAll("[\\\\/?:\"*><|]", "-");
            String thirdName = studentNames[(i * 4) + 3].replaceAll("[\\\\/?:\"*><|]", "-");
            String filePath = this.getExternalFilesDir(null) + "/Photos/" +
                    firstName + "_" + secondName + "_" + thirdName + ".jpg";
            if (FileUtils.fileExists(filePath)) {
                // The unmodified names are stored, packed together at index photoCount, so
                // students without photos leave no gaps.
                firstNames[photoCount] = studentNames[(i * 4) + 1];
                secondNames[photoCount] = studentNames[(i * 4) + 2];
                thirdNames[photoCount] = studentNames[(i * 4) + 3];
                photoCount += 1;
            }
        }
        // A full pool starts a new round in which every student with a photo can be drawn once.
        entryCount = photoCount;
    }

    public void pickRandomStudent() {
        // An exhausted pool is refilled before drawing, which starts the next round.
        if (entryCount == 0) {
            loadStudents();
        }
        Random rand = new Random();
        // nextInt returns 0 to entryCount - 1, so only students not yet drawn in this round can be
        // picked.
        int currentNumber = rand.nextInt(entryCount);
        // The stored names are unmodified, so the same character replacement is applied again to
        // rebuild the photo path used in loadStudents.
        firstName = firstNames[currentNumber].replaceAll("[\\\\/?:\"*><|]", "-");
        secondName = secondNames[currentNumber].replaceAll("[\\\\/?:\"*><|]", "-");
        thirdName = thirdNames[currentNumber].replaceAll("[\\\\/?:\"*><|]", "-");

        String filePath = this.getExternalFilesDir(null) + "/Photos/" +
                firstName + "_" + secondName + "_" + thirdName + ".jpg";

        // If the file is gone, the previous image stays in photoView, but the student is still
        // removed from the pool.
        if (FileUtils.fileExists(filePath)) {
            BitmapDrawable picDrawable = new BitmapDrawable(getResources(), filePath);

            // extractThumbnail center-crops and scales the photo to a thumbnailSize square, which
            // is then drawn as a circle.
            Bitmap thumbThumb = ThumbnailUtils.extractThumbnail(picDrawable.getBitmap(), thumbnailSize, thumbnailSize);
            RoundedBitmapDrawable round = RoundedBitmapHelper.createCircular(getResources(), thumbThumb, true);

            photoView.setImageDrawable(round);
        }

        // remove the chosen student so each one is shown once per round
        for (int i = currentNumber; i < (entryCount - 1); i++) {
            firstNames[i] = firstNames[i + 1];
            secondNames[i] = secondNames[i + 1];
            thirdNames[i] = thirdNames[i + 1];
        }
        // For example, with entryCount 4 and pick 1, slots 2 and 3 move to 1 and 2, and entryCount
        // becomes 3.
        entryCount -= 1;
    }

    @Override
    public void onClick(View view) {

    }
}
