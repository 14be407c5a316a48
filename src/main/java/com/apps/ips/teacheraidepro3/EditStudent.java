/*
 * Lets the user create or edit one student record, which is kept as a single comma-separated
 * string in the "UserDB" shared preferences, through a form that onCreate builds entirely in code.
 * onCreate reads display and mode settings from the launching intent and builds the views. It then
 * calls loadStudentFields to split the stored record into fields and text boxes, followed by
 * updateMessageLabels and updatePhoto. Photo, crop, contact and speech-data results come back
 * through onActivityResult, keyed by request code. The Done item cleans the boxes and rebuilds the
 * record, then either appends a new student to the year and class lists or, on a rename, moves
 * every per-student key and the photo file to the new first-name, last-name and ID triple. The
 * original name fields keep the loaded triple so photo paths and old keys stay findable until Done
 * commits.
 */
package com.apps.ips.teacheraidepro3;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import app.listeners.FileUtils;
import app.listeners.ClearSelectedStudentListener;
import app.listeners.ContactPermissionClickListener;
import app.listeners.EditStudentCancelListener2;
import app.listeners.EditStudentContactMenuListener;
import app.listeners.EditStudentDismissListener;
import app.listeners.EditStudentDismissListener2;
import app.listeners.EditStudentDismissListener3;
import app.listeners.EditStudentNoOpDialogListener;
import app.listeners.EditStudentNoOpListener;
import app.listeners.EditStudentPermissionsListener;
import app.listeners.FinishActivityListener;
import app.listeners.FinishEditStudentListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements TextToSpeech.OnInitListener because the engine created in onActivityResult passes
 * this activity as its init listener, so onInit picks the voice once the engine is ready. Nearly
 * all state lives in public fields, which the listener classes reach through the EditStudent
 * reference they are constructed with.
 */
public class EditStudent extends AppCompatActivity implements TextToSpeech.OnInitListener
{

    /**
     * Read from the "darkMode" intent extra in onCreate and left false when the extra is absent.
     * It picks the theme and the dark or light accent colour for every label built later, so it
     * must be set before any view is created.
     */
    public boolean darkMode = false;
    /**
     * Comes from the "newStudent" extra. When true, the form starts from a blank template, photos
     * go to TempPhoto.jpg until Done renames the file, the duplicate check always runs, and Done
     * appends to the lists. When false, the stored record is loaded and Done overwrites or renames
     * it.
     */
    public boolean newStudent;
    /**
     * Reset to false by each Done, then set by checkStudentExists when the entered name and ID
     * triple already appears in the year's student list. While it is true, Done shows an alert and
     * saves nothing.
     */
    public boolean studentExists;
    /**
     * Set when Done finds the first name, last name or ID changed from what was loaded. Each Done
     * on an existing student sets it afresh.
     */
    public boolean nameChanged;

    /**
     * Count of non-empty advisor names packed at the front of advisorNames. openAdvisorPicker
     * recounts it from preferences on every call, and showAdvisorMenu adds exactly that many menu
     * items.
     */
    public int advisorCount;
    /**
     * Exclusive upper bound for the class number that the rename loop in Done walks through in
     * each of six terms, so class numbers 0 to 19 are visited.
     */
    public int maxStudentsPerClass = 20;

    /**
     * Key suffix taken from the "loadNameString" extra. When editing an existing student,
     * loadStudentFields reads the record stored at "year" + currentYear + this suffix.
     */
    public String loadNameString;
    /**
     * The student record as one line. Element 0 is a blank, elements 1 to 29 hold the fields in
     * the order loadStudentFields reads them, and a final blank closes the record, so "
     * ,Ann,Lee,12,..., " splits with Ann at index 1. Commas inside values are removed or replaced
     * before saving because the comma is the only separator.
     */
    public String saveString;
    /**
     * Name and ID exactly as loaded. updatePhoto and the photo result handlers build the photo
     * file name from them, and Done compares against them to detect a rename and to find the old
     * keys.
     */
    public String originalStudentId;
    public String originalFirstName;
    public String originalLastName;

    /**
     * Year, term and class from the intent. currentYear prefixes every year-scoped key, and Done
     * combines all three into classIndex = term * 100 + year * 10000 + class, so year 3, term 1,
     * class 2 gives 30102.
     */
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    /**
     * Taken from the "deviceType" extra. Any value other than "ltablet" or "mtablet" locks the
     * activity to sensor portrait.
     */
    public String deviceType;
    /**
     * Density multiplier from the "scale" extra; every dp size in the layout is multiplied by it,
     * so with a scale of 2 the 5 dp padding becomes 10 pixels.
     */
    public float scale;
    /**
     * Received from the launching intent and only passed on to SettingsAdvisors.
     */
    public double tabletSpacing;
    /**
     * Screen width in pixels from the default display. screenDpWidth is that width divided by
     * scale; it chooses the photo size at 900 dp and the field widths and side-by-side layout at
     * 450 and 650 dp.
     */
    public int screenWidth;
    public int screenDpWidth;
    /**
     * Base text size, fixed at 14 in onCreate. Input boxes use fontSize + 2 and the phone captions
     * use fontSize - 2.
     */
    public int fontSize;
    /**
     * Five dp in pixels, computed in onCreate before any layout uses it.
     */
    public int padding;
    /**
     * Side of the square photo frame in pixels: 120 dp on screens under 900 dp wide, 150 dp
     * otherwise. size is set equal to it and is the side of every placeholder and thumbnail
     * bitmap.
     */
    public int photoContainerSize;
    public int size;


    /**
     * Working copies of the record's fields. loadStudentFields fills them, and Done rebuilds them
     * from the text boxes before assembling saveString.
     */
    public String firstName;
    public String lastName;
    public String studentId;
    public String phoneticName;
    public String phoneticLanguageFlag;
    public String gender;
    public String advisorName;
    /**
     * Record fields 11 to 14 have no view on this screen. loadStudentFields reads them and Done
     * writes them back unchanged at the same positions.
     */
    public String extraField11;
    public String extraField12;
    public String extraField13;
    public String extraField14;
    /**
     * Titles for the two custom values, taken from elements 1 and 2 of the "customTitles" + year
     * preference and rewritten by showCustomTitleDialog.
     */
    public String[] customTitles = new String[2];
    /**
     * Read in onStart every time the activity starts. When it is non-null, a Dropbox client is
     * built and a renamed student's photo is uploaded after the rename.
     */
    public String dropboxToken;
    public DbxClientV2 dropboxClient;
    public String customValue1;
    public String customValue2;
    /**
     * Birth date as "yyyy-MM-dd", or empty when not set. A value that does not parse is shown as
     * unset.
     */
    public String birthDate;

    public String parent1Name;
    public String parent1Phone1;
    public String parent1Phone2;
    public String parent1Email;
    /**
     * parent1Messages holds "Email", "SMS", "Both" or "None" and is stored at record element 20,
     * with its flag at element 19. updateMessageLabels turns any other value into "None" with flag
     * "0". The parent 2 pair works the same way at elements 26 and 25.
     */
    public String parent1MessagesFlag;
    public String parent1Messages;
    public String parent2Name;
    public String parent2Phone1;
    public String parent2Phone2;
    public String parent2Email;
    public String parent2MessagesFlag;
    public String parent2Messages;


    public TextView genderView;
    public TextView birthDateView;
    public TextView advisorView;
    public TextView parent1MessagesView;
    public TextView parent2MessagesView;
    public ImageView photoView;
    public LinearLayout mainLayout;
    public LinearLayout contentLayout;
    public ScrollView scrollContainer;
    public LinearLayout parentLayout1;
    public LinearLayout parentLayout2;
    public LinearLayout addressLayout;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText phoneField;
    public EditText emailField;
    public EditText addressField;
    public EditText phoneticNameField;
    public EditText studentIdField;
    public EditText parent1NameField;
    public EditText customValue2Field;
    public EditText parent2NameField;
    public EditText customValue1Field;
    public EditText parent1Phone1Field;
    public EditText parent1Phone2Field;
    public EditText parent2Phone1Field;
    public EditText parent2Phone2Field;
    public EditText parent1EmailField;
    public EditText parent2EmailField;

    /**
     * Title labels above the two custom value boxes. onCreate fills slots 0 and 1, and
     * showCustomTitleDialog updates those two.
     */
    public TextView[] customTitleViews = new TextView[4];
    /**
     * Shown in place of both parent sections when the record has no parent name, phone or email.
     * Tapping its row hides it and reveals the sections.
     */
    public TextView showParentFieldsButton;

    public TextView spacerView1;
    public TextView spacerView2;

    /**
     * Show which speech language is chosen: the option matching the flag's current value is bold
     * in the accent colour and the other is grey.
     */
    public TextView phoneticEnglishView;
    public TextView phoneticSpanishView;
    public String phone;
    public String email;
    public String address;

    /**
     * Created only in onActivityResult after the speech data check, so it stays null when the
     * check is skipped or cannot start. The play button does nothing while it is null, and
     * onDestroy stops and shuts it down.
     */
    public TextToSpeech textToSpeech;

    /**
     * All student data lives in the private "UserDB" preferences. The single editor is reused, and
     * nothing staged in it is written until commit, which Done calls once after staging every
     * change.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    /**
     * Request code for the speech data check, so onActivityResult can tell its result apart from
     * the photo, crop and contact requests.
     */
    static final int TTS_DATA_CHECK = 1200;

    /**
     * Date the birth date picker opens on. It starts as the current time and is moved to birthDate
     * whenever the view is tapped while birthDate parses.
     */
    public Calendar birthCalendar;

    /**
     * Fixed room for 30 advisor names, filled from index 0 by openAdvisorPicker.
     */
    public String[] advisorNames = new String[30];

    /**
     * Shows a long toast with the given text, using this activity as the context.
     */
    public static void showToast(EditStudent context, String string)
    {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns a new filtered bitmap rotated by angle degrees about the origin. createBitmap moves
     * the rotated content back into view, so a 90 or 270 degree turn swaps the sides: 400 x 300
     * becomes 300 x 400.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle)
    {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * True when any of the eight parent name, phone and email fields is non-empty; the messaging
     * choices are not counted. It reads the String fields, not the text boxes, so after a restore
     * it reflects the record as loaded rather than the restored text.
     */
    public boolean hasParentInfo()
    {
        return !parent1Name.equals("") || !parent1Phone1.equals("") || !parent1Phone2.equals("") || !parent1Email.equals("")
                || !parent2Name.equals("") || !parent2Phone1.equals("") || !parent2Phone2.equals("") || !parent2Email.equals("");
    }

    /**
     * Decodes the image at uri at reduced resolution in two passes through the content resolver.
     * The first pass reads only the bounds; the second decodes with a power-of-two sample size
     * that keeps both sides at 300 pixels or more. For a 4000 x 3000 photo the loop halves to 2000
     * x 1500, 1000 x 750 and 500 x 375, doubling the sample to 8. It stops when the width would
     * fall to 250, so the result is about 500 x 375.
     */
    public final Bitmap decodeSampledBitmapFromUri(Uri uri) throws FileNotFoundException
    {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        int sampleSize = 1;
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
        // full-size image is never held in memory.
        boundsOptions.inJustDecodeBounds = true;
        InputStream boundsStream = getContentResolver().openInputStream(uri);
        try
        {
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
        } finally
        {
            FileUtils.closeQuietly(boundsStream);
        }
        // If the bounds pass fails, outWidth is -1. Halving it gives 0, which is below 300, so the
        // sample size stays 1.
        int width = boundsOptions.outWidth;
        int height = boundsOptions.outHeight;
        // Halve the sample size while both sides stay at least 300 pixels
        while (true)
        {
            width /= 2;
            if (width < 300)
            {
                break;
            }
            height /= 2;
            if (height < 300)
            {
                break;
            }
            sampleSize *= 2;
        }
        // A fresh Options object, so inJustDecodeBounds is false and this pass returns pixels.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        // The first stream was consumed and closed by the bounds pass, so the URI is opened again.
        InputStream imageStream = getContentResolver().openInputStream(uri);
        try
        {
            return BitmapFactory.decodeStream(imageStream, null, decodeOptions);
        } finally
        {
            FileUtils.closeQuietly(imageStream);
        }
    }

    /**
     * Asks whether to discard edits, and a tap outside cannot dismiss the dialog. Cancel keeps the
     * user on the form. Discard finishes the activity without writing anything, because records
     * are only saved from Done.
     */
    public void confirmDiscard()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(EditStudent.this);
        adb.setTitle(getString(R.string.DiscardChanges)).setCancelable(false)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).setPositiveButton(getString(R.string.Discard), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });

        AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * Looks for the entered triple in the year's student list, which is stored as "
     * ,first,last,id,first,last,id, ". The text boxes are stripped of commas and trimmed, and the
     * search text is wrapped in commas so it must meet commas on both sides. With the list "
     * ,Ann,Lee,12,Bo,Ray,7, ", the entry Bo, Ray, 7 is searched as ",Bo,Ray,7," and found.
     */
    public void checkStudentExists()
    {
        // Cleared first so a result from an earlier Done never carries over.
        studentExists = false;
        String allStudentsString = preferences.getString("allStudentsList" + currentYear, " , ").trim();
        String tempFName = firstNameField.getText().toString().replace(",", "").trim();
        String tempLName = lastNameField.getText().toString().replace(",", "").trim();
        String tempId = studentIdField.getText().toString().replace(",", "").trim();

        if (allStudentsString.contains("," + tempFName + "," + tempLName + "," + tempId + ","))
        {
            studentExists = true;
        }
    }

    /**
     * Opens a dialog with one single-line box per custom title, prefilled with the current titles.
     * Save writes both titles to their labels and to the preference in the " ,title1,title2, "
     * form that onCreate splits, so that layout must be kept. Cancel leaves everything as it was.
     */
    public void showCustomTitleDialog()
    {
        AlertDialog.Builder tpDialog = new AlertDialog.Builder(EditStudent.this);
        ScrollView tpHost = new ScrollView(EditStudent.this);
        LinearLayout tp = new LinearLayout(EditStudent.this);
        tp.setOrientation(LinearLayout.VERTICAL);
        tp.setPadding(padding * 2, padding, padding * 2, padding);

        int fieldWidth = (int) (scale * 2000.0F);

        final EditText ediText[] = new EditText[2];
        final LinearLayout ediTextLayout[] = new LinearLayout[2];

        for (int count = 0; count < 2; count++)
        {
            ediTextLayout[count] = new LinearLayout(EditStudent.this);
            ediTextLayout[count].setOrientation(LinearLayout.HORIZONTAL);
            ediText[count] = new EditText(EditStudent.this);
            ediText[count].setMinimumWidth(fieldWidth);
            ediText[count].setText(customTitles[count]);
            ediText[count].setSingleLine(true);
            ediTextLayout[count].addView(ediText[count]);
            tp.addView(ediTextLayout[count]);
        }

        tpHost.addView(tp);

        tpDialog.setTitle(getString(R.string.CustomStudentEditTitle));
        tpDialog.setView(tpHost);

        tpDialog.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Built as " ,", then each title followed by a comma, then a closing blank. Titles
                // Grade and Bus give " ,Grade,Bus, ", which splits back to Grade at index 1 and
                // Bus at index 2.
                String customFieldsString = " ,";

                for (int count2 = 0; count2 < 2; count2++)
                {
                    // Commas and newlines become spaces because the comma separates titles in the
                    // stored preference.
                    customTitles[count2] = ediText[count2].getText().toString().replace(",", " ").replace("\n", " ");
                    customTitleViews[count2].setText(customTitles[count2]);
                    customFieldsString = customFieldsString + customTitles[count2] + ",";
                }

                preferencesEditor.putString("customTitles" + currentYear, customFieldsString + " ");
                // commit writes synchronously, so the new titles are stored before the dialog
                // closes.
                preferencesEditor.commit();
            }
        });


        tpDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        tpDialog.show();
    }

    /**
     * Fills the working fields and the form from saveString. A new student gets the blank
     * template; otherwise the stored record is used, with the same template as the fallback when
     * the key is missing. Indexes 1 to 26 are read unconditionally; the later fields are optional,
     * so shorter records still load with those fields empty.
     */
    public void loadStudentFields()
    {
        if (newStudent)
        {
            saveString = " ,,,,,0,,,,,,,,,,,,,,0,Email,,,,,0,Email,,,,, ";
        } else
        {
            saveString = preferences.getString("year" + currentYear + loadNameString, " ,,,,,0,,,,,,,,,,,,,,0,Email,,,,,0,Email,,,,, ");
        }

        // Because the record ends in a blank rather than a comma, split keeps every empty field
        // before that blank instead of dropping trailing empties.
        String testArray[] = saveString.split(",");
        originalFirstName = firstName = testArray[1];
        originalLastName = lastName = testArray[2];
        originalStudentId = studentId = testArray[3];
        phoneticName = testArray[4];
        phoneticLanguageFlag = testArray[5];
        gender = testArray[6];
        phone = testArray[7];
        email = testArray[8];
        // Addresses are stored with each comma as "!*", so "12 Oak St, Apt 3" is saved as "12 Oak
        // St!* Apt 3" and restored here.
        address = testArray[9].replace("!*", ",");
        advisorName = testArray[10];
        extraField11 = testArray[11];
        extraField12 = testArray[12];
        extraField13 = testArray[13];
        extraField14 = testArray[14];
        parent1Name = testArray[15];
        parent1Phone1 = testArray[16];
        parent1Phone2 = testArray[17];
        parent1Email = testArray[18];
        parent1MessagesFlag = testArray[19];
        parent1Messages = testArray[20];

        parent2Name = testArray[21];
        parent2Phone1 = testArray[22];
        parent2Phone2 = testArray[23];
        parent2Email = testArray[24];
        parent2MessagesFlag = testArray[25];
        parent2Messages = testArray[26];
        // The last element is always the closing blank, so a field at index k exists only when the
        // length exceeds k + 1. A record that ends right after element 26 splits into 28 parts,
        // fails this test, and leaves customValue1 empty.
        if (testArray.length > 28)
        {
            customValue1 = testArray[27];
        } else
        {
            customValue1 = "";
        }
        if (testArray.length > 29)
        {
            customValue2 = testArray[28];
        } else
        {
            customValue2 = "";
        }
        if (testArray.length > 30)
        {
            birthDate = testArray[29];
        } else
        {
            birthDate = "";
        }

        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        studentIdField.setText(studentId);
        phoneField.setText(phone);
        emailField.setText(email);
        phoneticNameField.setText(phoneticName);

        // Flag "0" selects the device's default speech language; any other value selects the
        // alternate one.
        if (phoneticLanguageFlag.equals("0"))
        {
            if (darkMode)
            {
                phoneticEnglishView.setTextColor(getColor(R.color.ToolBarColorDark));
            } else
            {
                phoneticEnglishView.setTextColor(getColor(R.color.ToolBarColor));
            }
            phoneticEnglishView.setTypeface(null, Typeface.BOLD);
            phoneticSpanishView.setTextColor(Color.rgb(220, 220, 220));
            phoneticSpanishView.setTypeface(null, Typeface.NORMAL);
        } else
        {
            phoneticEnglishView.setTextColor(Color.rgb(220, 220, 220));
            phoneticEnglishView.setTypeface(null, Typeface.NORMAL);
            if (darkMode)
            {
                phoneticSpanishView.setTextColor(getColor(R.color.ToolBarColorDark));
            } else
            {
                phoneticSpanishView.setTextColor(getColor(R.color.ToolBarColor));
            }
            phoneticSpanishView.setTypeface(null, Typeface.BOLD);
        }

        addressField.setText(address);
        customValue1Field.setText(customValue1);
        customValue2Field.setText(customValue2);

        // Stored gender codes are "M", "F" and "NB". Anything else, including empty, shows the
        // Select prompt in the unset colour.
        if (gender.equals("M"))
        {
            genderView.setText(getString(R.string.Male));
            if (darkMode)
            {
                genderView.setTextColor(getColor(R.color.ToolBarColorDark));
            } else
            {
                genderView.setTextColor(getColor(R.color.ToolBarColor));
            }
        } else if (gender.equals("F"))
        {
            genderView.setText(getString(R.string.Female));
            if (darkMode)
            {
                genderView.setTextColor(getColor(R.color.ToolBarColorDark));
            } else
            {
                genderView.setTextColor(getColor(R.color.ToolBarColor));
            }
        } else if (gender.equals("NB"))
        {
            genderView.setText(getString(R.string.NonBinary));
            if (darkMode)
            {
                genderView.setTextColor(getColor(R.color.ToolBarColorDark));
            } else
            {
                genderView.setTextColor(getColor(R.color.ToolBarColor));
            }
        } else
        {
            genderView.setText(getString(R.string.Select));
            if (darkMode)
            {
                genderView.setTextColor(getColor(R.color.UAColor));
            } else
            {
                genderView.setTextColor(getColor(R.color.UAColor));
            }
        }

        if (advisorName.equals(""))
        {
            advisorView.setText(getString(R.string.SelectAdvisorHeader));
        } else
        {
            advisorView.setText(advisorName);
        }

        // The birth date is stored as yyyy-MM-dd and shown as d MMM yyyy, so 2015-03-07 appears as
        // 7 Mar 2015 in an English locale. A value that does not parse is shown as unset.
        if (birthDate.equals(""))
        {
            birthDateView.setText(getString(R.string.Select));
            if (darkMode)
            {
                birthDateView.setTextColor(getColor(R.color.UAColor));
            } else
            {
                birthDateView.setTextColor(getColor(R.color.UAColor));
            }
        } else
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                Date date = sdf.parse(birthDate);
                SimpleDateFormat sdf3 = new SimpleDateFormat("d MMM yyyy");
                birthDateView.setText(sdf3.format(date));
                if (darkMode)
                {
                    birthDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    birthDateView.setTextColor(getColor(R.color.ToolBarColor));
                }
            } catch (Exception e)
            {
                birthDateView.setText(getString(R.string.Select));
                if (darkMode)
                {
                    birthDateView.setTextColor(getColor(R.color.UAColor));
                } else
                {
                    birthDateView.setTextColor(getColor(R.color.UAColor));
                }
            }
        }

        parent1NameField.setText(parent1Name);
        parent1Phone1Field.setText(parent1Phone1);
        parent1Phone2Field.setText(parent1Phone2);
        parent1EmailField.setText(parent1Email);

        parent2NameField.setText(parent2Name);
        parent2Phone1Field.setText(parent2Phone1);
        parent2Phone2Field.setText(parent2Phone2);
        parent2EmailField.setText(parent2Email);
    }

    /**
     * Routes each result by request code: the speech data check, 1 for the camera, 2 for the
     * gallery, 3 for the crop and 10 for the contact picker. Each branch is an independent if.
     * Exceptions inside the photo branches are caught and ignored, so a bad image leaves the
     * current photo in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TTS_DATA_CHECK)
        {
            // Skipped on the same brand for which onCreate never starts the check.
            if (!Build.BRAND.equals("chromium"))
            {
                // On devices with this manufacturer the engine is created whatever the check
                // returned. Elsewhere it needs CHECK_VOICE_DATA_PASS, and any other result offers
                // a store page for a speech engine instead.
                if (Build.MANUFACTURER.equals("Amazon"))
                {
                    textToSpeech = new TextToSpeech(this, this);
                } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                {
                    textToSpeech = new TextToSpeech(this, this);
                } else
                {
                    AlertDialog.Builder adb = new AlertDialog.Builder(EditStudent.this);
                    adb.setTitle(getString(R.string.TTSAlertTitle))
                            .setMessage(getString(R.string.TTSAlertMessage))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.GetFromAppStore), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // If no app handles the market link, the exception is ignored
                                    // and nothing opens.
                                    Uri uri = Uri.parse("market://details?id=com.google.android.tts");
                                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try
                                    {
                                        startActivity(myAppLinkToMarket);
                                    } catch (ActivityNotFoundException e)
                                    {
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                }
                            });
                    AlertDialog alert = adb.create();
                    alert.show();
                }
            }
        }

        // Photo taken with the camera
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // showPhotoMenu points the camera's EXTRA_OUTPUT at this file, so the full photo is
            // read from here.
            String path = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";

            BitmapFactory.Options optionsTest = new BitmapFactory.Options();
            // Sample size 4 decodes at a quarter of each side, one sixteenth of the pixels, which
            // keeps the saved copy small.
            optionsTest.inSampleSize = 4;
            Bitmap bitmapTest = BitmapFactory.decodeFile(path, optionsTest);

            // Fallback avatar: the profile vector drawn over a dark grey square, then made
            // circular.
            final Bitmap mContactBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Drawable mDefaultDrawable = getDrawable(R.drawable.vector_student_profile);
            final Canvas canvas = new Canvas(mContactBitmap);
            canvas.drawColor(Color.rgb(80, 80, 80));
            mDefaultDrawable.setBounds(0, 0, size, size);
            mDefaultDrawable.draw(canvas);
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), mContactBitmap);
            drawable.setCircular(true);

            try
            {
                // A new student has no final file name yet, so the photo stays in TempPhoto.jpg
                // and is only shown here; Done renames the file.
                if (newStudent)
                {
                    try
                    {
                        BitmapDrawable testDrawable3 = new BitmapDrawable(getResources(), path);
                        Bitmap resizedTemp4 = testDrawable3.getBitmap();
                        Bitmap resizedTemp5 = ThumbnailUtils.extractThumbnail(resizedTemp4, size, size);
                        RoundedBitmapDrawable drawableTemp3 = RoundedBitmapDrawableFactory.create(getResources(), resizedTemp5);
                        drawableTemp3.setCircular(true);
                        photoView.setImageDrawable(drawableTemp3);
                    } catch (Exception e)
                    {
                        photoView.setImageDrawable(drawable);
                    }
                } else
                {
                    // Photo files are named first_last_id.jpg from the loaded values, with each of
                    // \ / ? : " * > < | replaced by a hyphen, so Ann/Marie, Lee, 12 becomes
                    // Ann-Marie_Lee_12.jpg.
                    String photoName = originalFirstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + originalLastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + originalStudentId.replaceAll("[\\\\/?:\"*><|]", "-");
                    String ePath2 = getExternalFilesDir(null) + "/Photos/" + photoName + ".jpg";

                    File imageFile = new File(ePath2);

                    // If the sampled decode failed, the method returns before touching the
                    // existing photo file.
                    if (bitmapTest == null)
                    {
                        return;
                    }

                    // The downsampled photo is first written at JPEG quality 90, then read back as
                    // resizedTemp.
                    try (OutputStream fOut = new FileOutputStream(imageFile))
                    {
                        bitmapTest.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                    Bitmap resizedTemp = (new BitmapDrawable(getResources(), ePath2)).getBitmap();
                    // Orientation is read from the camera's own file because Bitmap.compress
                    // writes no EXIF data into the copy. A 90, 180 or 270 tag rotates the copy;
                    // any other tag leaves it as is.
                    ExifInterface ei = new ExifInterface(path);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation)
                    {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            resizedTemp = rotateBitmap(resizedTemp, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            resizedTemp = rotateBitmap(resizedTemp, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            resizedTemp = rotateBitmap(resizedTemp, 270);
                            break;
                    }
                    try
                    {
                        // The rotated bitmap overwrites the same file, so the saved photo is
                        // upright.
                        OutputStream fOut = new FileOutputStream(imageFile);
                        resizedTemp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Reloads the thumbnail from the file just written.
                    updatePhoto();
                }
            } catch (Exception e)
            {
            }
        }

        // Picture picked from the gallery
        if (requestCode == 2)
        {
            // A cancelled pick arrives with data null; the exception this raises is caught at the
            // end of the branch and nothing changes.
            try
            {
                Uri pictureUri = data.getData();

                // The picture is sampled first, so even a large one decodes at a few hundred
                // pixels per side before scaling.
                Bitmap sampledBitmap = decodeSampledBitmapFromUri(pictureUri);
                // Scales to exactly 1000 pixels tall while keeping the aspect ratio. A 500 x 375
                // sample becomes 1333 x 1000, with the width truncated by integer division.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, sampledBitmap.getWidth() * 1000 / sampledBitmap.getHeight(), 1000, true);

                final Bitmap mContactBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                final Drawable mDefaultDrawable = getDrawable(R.drawable.vector_student_profile);
                final Canvas canvas = new Canvas(mContactBitmap);
                canvas.drawColor(Color.rgb(80, 80, 80));
                mDefaultDrawable.setBounds(0, 0, size, size);
                mDefaultDrawable.draw(canvas);
                RoundedBitmapDrawableFactory.create(getResources(), mContactBitmap).setCircular(true);

                if (newStudent)
                {
                    // A new student's picture is written to TempPhoto.jpg, the same file the
                    // camera uses, and Done later renames it.
                    String zePath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                    File imageFile = new File(zePath);

                    try
                    {
                        OutputStream fOut = new FileOutputStream(imageFile);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        BitmapDrawable testDrawable2 = new BitmapDrawable(getResources(), zePath);
                        Bitmap resizedTemp2 = testDrawable2.getBitmap();
                        Bitmap resizedTemp3 = ThumbnailUtils.extractThumbnail(resizedTemp2, size, size);
                        RoundedBitmapDrawable drawableTemp = RoundedBitmapDrawableFactory.create(getResources(), resizedTemp3);
                        drawableTemp.setCircular(true);
                        photoView.setImageDrawable(drawableTemp);
                    } catch (Exception e)
                    {
                        // On failure the plain profile vector is shown, without the circular crop.
                        photoView.setImageDrawable(mDefaultDrawable);
                    }
                } else
                {
                    String firstName2 = originalFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String lastName2 = originalLastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String studentId2 = originalStudentId.replaceAll("[\\\\/?:\"*><|]", "-");
                    // Existing students keep the file named from the loaded name and ID, matching
                    // updatePhoto.
                    String ePath2 = getExternalFilesDir(null) + "/Photos/" + firstName2 + "_" + lastName2 + "_" + studentId2 + ".jpg";

                    File imageFile = new File(ePath2);

                    try
                    {
                        OutputStream fOut = new FileOutputStream(imageFile);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // Orientation is read from the picked picture's EXIF through its URI, since
                    // the saved copy carries none. Tag value 6 turns the copy 90 degrees, 8 turns
                    // it 270 and 3 turns it 180.
                    try (InputStream inputStream = getContentResolver().openInputStream(pictureUri))
                    {
                        ExifInterface ei = new ExifInterface(inputStream);
                        Bitmap resizedTemp = (new BitmapDrawable(getResources(), ePath2)).getBitmap();

                        if ("6".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION)))
                        {
                            resizedTemp = rotateBitmap(resizedTemp, 90);
                        } else if ("8".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION)))
                        {
                            resizedTemp = rotateBitmap(resizedTemp, 270);
                        } else if ("3".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION)))
                        {
                            resizedTemp = rotateBitmap(resizedTemp, 180);
                        }
                        try
                        {
                            OutputStream fOut = new FileOutputStream(imageFile);
                            resizedTemp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    updatePhoto();
                }

            } catch (Exception e)
            {
            }
        }

        // Cropped photo
        if (requestCode == 3 && resultCode == RESULT_OK)
        {
            // The crop activity writes back into the photo file through EXTRA_OUTPUT, so only the
            // thumbnail needs reloading.
            updatePhoto();
        }

        // Contact picked from the address book
        if (requestCode == 10 && resultCode == RESULT_OK)
        {
            // Reads the picked contact and splits its display name at spaces: the first word is
            // the first name and the remaining words form the last name. It then looks up the
            // contact's phone numbers and emails by contact ID. Only the first name, last name,
            // phone and email boxes are filled; the ID box is untouched.
            Cursor contactCursor = null;
            Cursor phoneCursor = null;
            Cursor emailCursor = null;
            try
            {
                Uri contactData = data.getData();
                contactCursor = getContentResolver().query(contactData, null, null,
                        null, null);

                String contactEmail = "";
                String contactId;
                String contactFirstName;
                String contactLastName;

                if (contactCursor.moveToFirst())
                {
                    contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    contactFirstName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String[] contactArray = contactFirstName.split(" ");

                    // A name made only of spaces splits into an empty array. That leaves the last
                    // name blank and the first name as the raw display name; otherwise Mary Ann
                    // Lee gives first name Mary and last name Ann Lee.
                    if (contactArray.length > 0)
                    {
                        contactFirstName = contactArray[0];
                        // The remaining words make up the last name
                        contactLastName = "";
                        for (int index = 1; index < contactArray.length; index++)
                        {
                            // Words after the first are joined with single spaces; the second word
                            // starts the last name without a leading space.
                            contactLastName = index > 1 ? contactLastName + " " + contactArray[index] : contactArray[index];
                        }
                    } else
                    {
                        contactLastName = "";
                    }
                } else
                {
                    contactId = "";
                    contactFirstName = "";
                    contactLastName = "";
                }

                String contactNumber;
                // HAS_PHONE_NUMBER comes back as text, so it is parsed to an integer before the
                // phone table is queried.
                if (Integer.parseInt(contactCursor.getString(
                        contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
                {
                    phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                    contactNumber = "";
                    // When a contact has several numbers the loop keeps overwriting, so the last
                    // row returned is used. The email loop below works the same way.
                    while (phoneCursor.moveToNext())
                    {
                        contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phoneCursor.close();
                } else
                {
                    contactNumber = "";
                }

                emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (emailCursor.moveToNext())
                {
                    contactEmail = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                emailCursor.close();

                firstNameField.setText(contactFirstName);
                lastNameField.setText(contactLastName);
                phoneField.setText(contactNumber);
                emailField.setText(contactEmail);

            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Each cursor that was opened is closed here, which also covers exits through the
                // catch.
                if (contactCursor != null)
                {
                    contactCursor.close();
                }
                if (phoneCursor != null)
                {
                    phoneCursor.close();
                }
                if (emailCursor != null)
                {
                    emailCursor.close();
                }
            }
        }
    }

    /**
     * The system back action goes through the same discard confirmation as the toolbar's up arrow.
     */
    @Override
    public void onBackPressed()
    {
        confirmDiscard();
    }

    /**
     * Builds the whole screen in a fixed order. It reads preferences and intent extras, sets the
     * theme, and builds the toolbar, the photo block, the student fields, the custom fields and
     * the two parent sections. It then loads the record into those views and attaches the root
     * view last. loadStudentFields, updateMessageLabels and updatePhoto run only after every view
     * they write to exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Opened before anything else because the custom titles and the record are read from it
        // further down.
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Resolves the theme's borderless ripple, so its resource id can be reused as the pressed
        // background of the clickable rows built below.
        TypedValue a = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, a, true);

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        birthCalendar = Calendar.getInstance();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        extras.getInt("i");
        tabletSpacing = extras.getDouble("tabletSpacing");
        scale = extras.getFloat("scale");

        fontSize = 14;
        deviceType = extras.getString("deviceType");
        extras.getInt("totalStudents");
        extras.getBoolean("firstTime");
        newStudent = extras.getBoolean("newStudent");
        loadNameString = extras.getString("loadNameString");
        darkMode = extras.getBoolean("darkMode", darkMode);

        // The theme is chosen before any view is created, so views built below with this context
        // pick it up.
        if (darkMode)
        {
            setTheme(R.style.AppThemeDark);
        } else
        {
            setTheme(R.style.AppTheme);
        }


        // Only large and medium tablets may rotate; every other device type is held in portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }


        PackageManager testPm = getPackageManager();
        testPm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);


        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try
        {
            String[] camList = manager.getCameraIdList();
            int numCameras = camList.length;
        } catch (CameraAccessException e)
        {
        }


        currentYear = extras.getInt("currentYear");

        // Term and class default to 0 when the caller does not send them.
        currentTerm = extras.getInt("currentTerm", 0);
        currentClass = extras.getInt("currentClass", 0);


        String customTitleInitial = getString(R.string.CustomStudent);
        // Titles are stored as " ,title1,title2, ". The fallback string resource is split the same
        // way, so it too must hold at least three comma-separated parts.
        String customTitleString = preferences.getString("customTitles" + currentYear, customTitleInitial);
        String[] customTitlesArray = customTitleString.split(",");
        customTitles[0] = customTitlesArray[1];
        customTitles[1] = customTitlesArray[2];


        Display getScreenSize = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // Width in pixels, then in dp by dividing by scale: 1080 pixels at scale 3 is 360 dp.
        getScreenSize.getSize(screenSize);
        screenWidth = screenSize.x;
        screenDpWidth = (int) (screenWidth / (scale));

        // Root row used only on screens wider than 650 dp, where it places the photo panel beside
        // the scrolling form.
        LinearLayout masterLayout = new LinearLayout(EditStudent.this);
        masterLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams masterLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        masterLayout.setLayoutParams(masterLayoutParams);

        // Outer vertical root holding the toolbar and the content; it becomes the content view at
        // the end of onCreate.
        LinearLayout mainLayout5 = new LinearLayout(EditStudent.this);
        mainLayout5.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
        {
            mainLayout5.setBackgroundColor(Color.BLACK);
        } else
        {
            mainLayout5.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        mainLayout5.setGravity(Gravity.CENTER_HORIZONTAL);

        Toolbar toolbar = new Toolbar(this);
        // The toolbar is made the support action bar. onCreateOptionsMenu then places the Done
        // item on it, and the up arrow reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        Drawable icon = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode)
        {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // The back arrow is tinted by multiplying it with the title colour.
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else
        {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(icon);

        if (newStudent)
        {
            getSupportActionBar().setTitle(getString(R.string.NewStudent));
        } else
        {
            getSupportActionBar().setTitle(getString(R.string.EditStudentTitle));
        }

        toolbar.setElevation(10f);
        mainLayout5.addView(toolbar);


        if (!darkMode)
        {
            // Dark status bar icons on the light toolbar colour
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor2));
        } else
        {
            // In dark mode the visibility flags are written back unchanged, so the light status
            // bar flag is not added.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Scroll view that holds the form; fillViewport stretches short content to the full
        // height.
        ScrollView scrollView = new ScrollView(EditStudent.this);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        scrollView.setElevation(8.0f);

        LinearLayout contentLayoutContainer = new LinearLayout(EditStudent.this);
        LinearLayout.LayoutParams contentLayoutContainerLayoutParams = new LinearLayout.LayoutParams(-2, -1);
        contentLayoutContainer.setLayoutParams(contentLayoutContainerLayoutParams);

        contentLayout = new LinearLayout(EditStudent.this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        scrollContainer = new ScrollView(EditStudent.this);
        scrollContainer.addView(contentLayout);

        contentLayoutContainer.addView(scrollContainer);

        mainLayout = new LinearLayout(EditStudent.this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        padding = (int) (5 * scale);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Photo frame size in pixels: 120 dp below 900 dp of width, 150 dp at or above it. A 360
        // dp screen at scale 3 therefore gets 360 pixels.
        if (screenDpWidth < 900)
        {
            photoContainerSize = (int) (120 * scale);
        } else
        {
            photoContainerSize = (int) (150 * scale);
        }
        size = photoContainerSize;


        LinearLayout photoLayout = new LinearLayout(EditStudent.this);
        photoLayout.setOrientation(LinearLayout.VERTICAL);
        // The photo panel is twice the frame's height, leaving space around the centred frame.
        LinearLayout.LayoutParams photoLayoutParams = new LinearLayout.LayoutParams(-1, size * 2);
        photoLayout.setLayoutParams(photoLayoutParams);
        photoLayout.setGravity(Gravity.CENTER);

        if (darkMode)
        {
            photoLayout.setBackgroundColor(Color.rgb(30, 30, 30));
        } else
        {
            photoLayout.setBackgroundColor(Color.rgb(242, 242, 242));
        }

        photoLayout.setFocusableInTouchMode(true);

        // Padding that shrinks the camera icon's box to 30 dp centred in the frame. With a 240
        // pixel frame at scale 2, 120 - 30 = 90 pixels on each side leaves 60 pixels, which is 30
        // dp.
        final int layout2Padding = photoContainerSize / 2 - (int) (15 * scale);

        LinearLayout photoLayout2 = new LinearLayout(EditStudent.this);
        LinearLayout.LayoutParams photoLayout2LayoutParams = new LinearLayout.LayoutParams(-1, size);
        photoLayout2.setLayoutParams(photoLayout2LayoutParams);
        photoLayout2.setPadding(layout2Padding, layout2Padding, layout2Padding, layout2Padding);
        photoLayout2.setGravity(Gravity.CENTER);


        ImageView cameraIcon = new ImageView(EditStudent.this);
        cameraIcon.setPadding(padding, padding, padding, padding);
        cameraIcon.setImageResource(R.drawable.vector_camera);

        photoLayout2.addView(cameraIcon);

        photoView = new ImageView(EditStudent.this);
        photoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPhotoMenu(photoView);
            }
        });


        FrameLayout photoViewContainer = new FrameLayout(EditStudent.this);
        photoViewContainer.setLayoutParams(new LinearLayout.LayoutParams(photoContainerSize, photoContainerSize));

        photoViewContainer.addView(photoView);
        photoViewContainer.addView(photoLayout2);

        photoLayout.addView(photoViewContainer);

        LinearLayout mainLayout2 = new LinearLayout(EditStudent.this);
        mainLayout2.setOrientation(LinearLayout.VERTICAL);
        mainLayout2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        mainLayout2.setGravity(Gravity.START);


        TextView divider = new TextView(EditStudent.this);
        divider.setHeight(padding);
        divider.setText(" ");

        parentLayout1 = new LinearLayout(EditStudent.this);
        parentLayout1.setOrientation(LinearLayout.VERTICAL);
        parentLayout1.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));


        parentLayout2 = new LinearLayout(EditStudent.this);
        parentLayout2.setOrientation(LinearLayout.VERTICAL);
        parentLayout2.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));

        LinearLayout autofillPopupLayout = new LinearLayout(EditStudent.this);
        autofillPopupLayout.setOrientation(LinearLayout.HORIZONTAL);
        autofillPopupLayout.setGravity(Gravity.START);
        int gearMargin = (int) (5 * scale);
        int iconSize = (int) (30 * scale);

        ImageView importIcon = new ImageView(EditStudent.this);
        importIcon.setImageResource(R.drawable.vector_import_export);
        if (darkMode)
        {
            importIcon.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else
        {
            importIcon.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        importIcon.setPadding(gearMargin, gearMargin, gearMargin, gearMargin);

        // The import icon beside the first name asks for confirmation first. Its Open Contacts
        // button goes to ContactPermissionClickListener and its Cancel button to
        // EditStudentDismissListener2.
        importIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditStudent.this);
                builder.setTitle(getString(R.string.ImportStudentInfo))
                        .setMessage(getString(R.string.ImportStudentContactMessage))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.OpenContacts), new ContactPermissionClickListener(EditStudent.this))
                        .setNegativeButton(getString(R.string.Cancel), new EditStudentDismissListener2(EditStudent.this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        int imageSize = (int) (40 * scale);

        int autoFillFieldWidth;

        // Width shared by most input boxes. Wide screens use 60% of the width less two 40 dp
        // images; narrow screens use the full width less four 30 dp icons; in between, 80% less
        // four icons. A 1080 pixel screen at scale 3 is 360 dp, so it gets 1080 - 360 = 720
        // pixels.
        if (screenDpWidth > 650)
        {
            autoFillFieldWidth = (int) ((screenWidth * 0.60) - (imageSize * 2));
        } else if (screenDpWidth <= 450)
        {
            autoFillFieldWidth = screenWidth - (iconSize * 4);
        } else
        {
            autoFillFieldWidth = (int) ((screenWidth * 0.80) - (iconSize * 4));
        }
        // Name boxes are 40 dp narrower so the icon beside them fits on the same row: 720 - 120 =
        // 600 pixels in the example above.
        int nameFieldWidth = (int) (autoFillFieldWidth - (40 * scale));


        LinearLayout nameLayout = new LinearLayout(EditStudent.this);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setPadding(padding, padding, padding, padding);

        firstNameField = new EditText(EditStudent.this);
        firstNameField.setWidth(nameFieldWidth);
        firstNameField.setTextSize(fontSize + 2);
        firstNameField.setHint(getString(R.string.FirstNameHeader));
        // The first name box capitalises each word and turns off suggestions.
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        nameLayout.addView(firstNameField);
        nameLayout.addView(importIcon);


        LinearLayout phoneticLayout = new LinearLayout(EditStudent.this);
        phoneticLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneticLayout.setPadding(padding, padding, padding, padding);

        phoneticNameField = new EditText(EditStudent.this);
        phoneticNameField.setWidth(nameFieldWidth);
        phoneticNameField.setTextSize(fontSize + 2);
        phoneticNameField.setHint(getString(R.string.PhoneticHint));
        phoneticNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);


        ImageView ttsPlayButton = new ImageView(EditStudent.this);
        ttsPlayButton.setPadding(gearMargin, gearMargin, gearMargin, gearMargin);
        ttsPlayButton.setImageResource(R.drawable.vector_play);
        if (darkMode)
        {
            ttsPlayButton.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else
        {
            ttsPlayButton.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        // Speaks the phonetic name if one is typed, otherwise the first name, and shows a toast
        // when both are empty. Speech is queued after anything already playing. Nothing happens
        // until the engine has been created.
        ttsPlayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (textToSpeech != null)
                {
                    if (!phoneticNameField.getText().toString().equals(""))
                    {
                        if (phoneticLanguageFlag.equals("0"))
                        {
                            textToSpeech.setLanguage(Locale.getDefault());
                            textToSpeech.speak(phoneticNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);

                        } else
                        {
                            // A non-negative result from isLanguageAvailable means the Spanish
                            // (Mexico) locale can be used. A negative result means it cannot, so
                            // the default locale is used and a toast says so.
                            if (textToSpeech.isLanguageAvailable(new Locale("es", "MX")) >= 0)
                            {
                                textToSpeech.setLanguage(new Locale("es", "MX"));
                            } else
                            {
                                textToSpeech.setLanguage(Locale.getDefault());
                                showToast(EditStudent.this, "Spanish voice not available");
                            }
                            textToSpeech.speak(phoneticNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                    } else if (!firstNameField.getText().toString().equals(""))
                    {
                        if (phoneticLanguageFlag.equals("0"))
                        {
                            textToSpeech.setLanguage(Locale.getDefault());
                            textToSpeech.speak(firstNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);

                        } else
                        {
                            if (textToSpeech.isLanguageAvailable(new Locale("es", "MX")) >= 0)
                            {
                                textToSpeech.setLanguage(new Locale("es", "MX"));
                            } else
                            {
                                textToSpeech.setLanguage(Locale.getDefault());
                                showToast(EditStudent.this, "Spanish voice not available");
                            }
                            textToSpeech.speak(firstNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                    } else
                    {
                        showToast(EditStudent.this, getString(R.string.NoNameForTTS));
                    }
                }
            }
        });

        phoneticLayout.addView(phoneticNameField);
        phoneticLayout.addView(ttsPlayButton);


        LinearLayout lastNameLayout = new LinearLayout(EditStudent.this);
        lastNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        lastNameLayout.setPadding(padding, padding, padding, padding);

        lastNameField = new EditText(EditStudent.this);
        lastNameField.setWidth(nameFieldWidth);
        lastNameField.setTextSize(fontSize + 2);
        lastNameField.setHint(getString(R.string.LastNameHeader));
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        lastNameLayout.addView(lastNameField);


        LinearLayout languageLayout = new LinearLayout(EditStudent.this);
        languageLayout.setOrientation(LinearLayout.HORIZONTAL);
        languageLayout.setPadding(padding, padding, padding, padding);


        LinearLayout languageEnglishLayout = new LinearLayout(EditStudent.this);
        languageEnglishLayout.setClickable(true);
        languageEnglishLayout.setBackgroundResource(a.resourceId);

        phoneticEnglishView = new TextView(EditStudent.this);
        phoneticEnglishView.setText(getString(R.string.DefaultPhoneticLanguage));
        phoneticEnglishView.setGravity(Gravity.CENTER);
        phoneticEnglishView.setPadding(padding, padding * 2, padding, padding * 2);
        phoneticEnglishView.setWidth(autoFillFieldWidth / 3);
        // Tapping the default-language option sets the flag to "0", which Done saves at record
        // element 5 and the play button reads.
        languageEnglishLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                phoneticLanguageFlag = "0";
                if (darkMode)
                {
                    phoneticEnglishView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    phoneticEnglishView.setTextColor(getColor(R.color.ToolBarColor));
                }
                phoneticEnglishView.setTypeface(null, Typeface.BOLD);
                phoneticSpanishView.setTextColor(Color.rgb(180, 180, 180));
                phoneticSpanishView.setTypeface(null, Typeface.NORMAL);
            }
        });

        languageEnglishLayout.addView(phoneticEnglishView);

        LinearLayout languageSpanishLayout = new LinearLayout(EditStudent.this);
        languageSpanishLayout.setClickable(true);
        languageSpanishLayout.setBackgroundResource(a.resourceId);
        phoneticSpanishView = new TextView(EditStudent.this);
        phoneticSpanishView.setText(getString(R.string.AlternatePhoneticLanguage));
        phoneticSpanishView.setGravity(Gravity.CENTER);
        phoneticSpanishView.setWidth(autoFillFieldWidth / 3);
        phoneticSpanishView.setPadding(padding, padding * 2, padding, padding * 2);
        // Tapping the alternate-language option sets the flag to "1" and moves the bold accent
        // styling to it.
        languageSpanishLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                phoneticLanguageFlag = "1";
                phoneticEnglishView.setTextColor(Color.rgb(180, 180, 180));
                phoneticEnglishView.setTypeface(null, Typeface.NORMAL);
                if (darkMode)
                {
                    phoneticSpanishView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    phoneticSpanishView.setTextColor(getColor(R.color.ToolBarColor));
                }
                phoneticSpanishView.setTypeface(null, Typeface.BOLD);
            }
        });
        languageSpanishLayout.addView(phoneticSpanishView);

        languageLayout.addView(languageEnglishLayout);
        languageLayout.addView(languageSpanishLayout);

        LinearLayout fullNameLayoutV = new LinearLayout(EditStudent.this);
        fullNameLayoutV.setOrientation(LinearLayout.VERTICAL);


        fullNameLayoutV.addView(nameLayout);
        fullNameLayoutV.addView(lastNameLayout);
        fullNameLayoutV.addView(phoneticLayout);
        fullNameLayoutV.addView(languageLayout);


        int argTopMargin = (int) (3 * scale);


        LinearLayout nameLayout3 = new LinearLayout(EditStudent.this);
        nameLayout3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams nameLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLayout3.setLayoutParams(nameLayoutParams3);
        ImageView nameIcon = new ImageView(EditStudent.this);
        nameIcon.setPadding(gearMargin * 3, gearMargin * 3, gearMargin * 3, gearMargin);
        nameIcon.setImageResource(R.drawable.vector_student_profile);
        nameIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        nameLayout3.addView(nameIcon);
        nameLayout3.addView(fullNameLayoutV);
        mainLayout2.addView(nameLayout3);


        LinearLayout idLayout7 = new LinearLayout(EditStudent.this);
        idLayout7.setOrientation(LinearLayout.VERTICAL);
        idLayout7.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);
        studentIdField = new EditText(EditStudent.this);
        studentIdField.setWidth(autoFillFieldWidth);
        studentIdField.setTextSize(fontSize + 2);
        studentIdField.setHint(getString(R.string.IDHeader));
        studentIdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        idLayout7.addView(studentIdField);


        LinearLayout idLayout2 = new LinearLayout(EditStudent.this);
        idLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams idLayout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        idLayout2.setLayoutParams(idLayout2Params);

        ImageView idIcon = new ImageView(EditStudent.this);
        idIcon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        idIcon.setImageResource(R.drawable.vector_label);
        idIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        idLayout2.addView(idIcon);
        idLayout2.addView(idLayout7);

        mainLayout2.addView(idLayout2);

        // Height and width of the drop-down style labels: 40 dp and 130 dp.
        int spinnerHeight = (int) (40 * scale);
        int spinnerWidth = (int) (130 * scale);


        LinearLayout genderLayout3b = new LinearLayout(EditStudent.this);
        genderLayout3b.setOrientation(LinearLayout.HORIZONTAL);
        genderLayout3b.setGravity(Gravity.CENTER_VERTICAL);
        genderLayout3b.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);

        genderLayout3b.setClipToPadding(false);
        genderLayout3b.setClickable(true);
        genderLayout3b.setBackgroundResource(a.resourceId);
        // The whole gender row is clickable and opens the gender menu anchored to the label.
        genderLayout3b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showGenderMenu(genderView);
            }
        });


        ImageView arrowDropDown3b = new ImageView(EditStudent.this);
        arrowDropDown3b.setImageResource(R.drawable.vector_arrow_drop_down);
        if (darkMode)
        {
            arrowDropDown3b.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else
        {
            arrowDropDown3b.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        genderView = new TextView(EditStudent.this);
        genderView.setPadding(padding, 0, 0, 0);
        if (darkMode)
        {
            genderView.setTextColor(Color.rgb(220, 220, 220));
        } else
        {
            genderView.setTextColor(Color.rgb(80, 80, 80));
        }
        genderView.setWidth(spinnerWidth);
        genderView.setHeight(spinnerHeight);
        genderView.setTextSize(fontSize + 2);
        genderView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);


        genderLayout3b.addView(genderView);

        genderLayout3b.addView(arrowDropDown3b);


        LinearLayout genderLayout2b = new LinearLayout(EditStudent.this);
        genderLayout2b.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams genderLayout2bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        genderLayout2b.setLayoutParams(genderLayout2bParams);

        ImageView genderIcon2b = new ImageView(EditStudent.this);
        genderIcon2b.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        genderIcon2b.setImageResource(R.drawable.l_action_gender);
        genderIcon2b.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        genderLayout2b.addView(genderIcon2b);
        genderLayout2b.addView(genderLayout3b);

        mainLayout2.addView(genderLayout2b);


        LinearLayout birthLayoutV = new LinearLayout(EditStudent.this);
        birthLayoutV.setOrientation(LinearLayout.VERTICAL);
        birthLayoutV.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);

        birthDateView = new TextView(EditStudent.this);
        if (darkMode)
        {
            birthDateView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark));
        } else
        {
            birthDateView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor));
        }
        birthDateView.setWidth(autoFillFieldWidth);
        birthDateView.setHeight(spinnerHeight);
        birthDateView.setTextSize(fontSize + 2);
        birthDateView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Opens the date picker on the stored birth date when it parses, otherwise on
        // birthCalendar's last value, which starts as the current date. This activity, an
        // EditStudentListener and the starting year, month and day are handed over through static
        // fields of StudentDatePickerFragment, set before show.
        birthDateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!birthDate.equals(""))
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try
                    {
                        Date date = sdf.parse(birthDate);
                        birthCalendar.setTimeInMillis(date.getTime());
                    } catch (Exception e)
                    {
                    }
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                EditStudentListener dateListener = new EditStudentListener(EditStudent.this);
                Calendar calendar = birthCalendar;
                DialogFragment newFragment = new StudentDatePickerFragment();

                StudentDatePickerFragment.appContext = EditStudent.this;
                StudentDatePickerFragment.studentCallback = dateListener;
                StudentDatePickerFragment.year = calendar.get(Calendar.YEAR);
                StudentDatePickerFragment.month = calendar.get(Calendar.MONTH);
                StudentDatePickerFragment.day = calendar.get(Calendar.DAY_OF_MONTH);

                Bundle args = new Bundle();
                args.putString("title", "Select birth date");
                newFragment.setArguments(args);

                newFragment.show(ft, "DateDialogForBirthdayNew");
            }
        });


        // A long press offers to reset the birth date. Reset goes to ClearSelectedStudentListener
        // and Cancel to EditStudentCancelListener2. Returning true consumes the press, so the tap
        // handler does not also open the picker.
        birthDateView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                AlertDialog.Builder tpDialog = new AlertDialog.Builder(EditStudent.this);
                tpDialog.setTitle(getString(R.string.ResetBirthdayHeader))
                        .setCancelable(true)
                        .setNeutralButton(getString(R.string.ResetTitle), new ClearSelectedStudentListener(EditStudent.this))
                        .setNegativeButton(getString(R.string.Cancel), new EditStudentCancelListener2(EditStudent.this));
                tpDialog.show();
                return true;
            }
        });


        birthLayoutV.addView(birthDateView);


        LinearLayout birthLayout2 = new LinearLayout(EditStudent.this);
        birthLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams birthLayout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        birthLayout2.setLayoutParams(birthLayout2Params);

        ImageView birthIcon2 = new ImageView(EditStudent.this);
        birthIcon2.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        birthIcon2.setImageResource(R.drawable.l_action_cake);
        birthIcon2.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        birthLayout2.addView(birthIcon2);
        birthLayout2.addView(birthLayoutV);

        mainLayout2.addView(birthLayout2);


        LinearLayout inputTypeLayout = new LinearLayout(EditStudent.this);
        inputTypeLayout.setOrientation(LinearLayout.VERTICAL);
        inputTypeLayout.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);

        phoneField = new EditText(EditStudent.this);
        phoneField.setTextSize(fontSize + 2);
        phoneField.setHint(getString(R.string.PhoneHeader));
        phoneField.setWidth(autoFillFieldWidth);
        phoneField.setInputType(3);
        inputTypeLayout.addView(phoneField);

        LinearLayout phoneLayout2 = new LinearLayout(EditStudent.this);
        phoneLayout2.setOrientation(LinearLayout.HORIZONTAL);
        phoneLayout2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams phoneLayout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLayout2.setLayoutParams(phoneLayout2Params);

        ImageView phoneIcon2 = new ImageView(EditStudent.this);
        phoneIcon2.setPadding(gearMargin * 3, gearMargin, gearMargin * 3, gearMargin);
        phoneIcon2.setImageResource(R.drawable.vector_phone);
        phoneIcon2.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        phoneLayout2.addView(phoneIcon2);
        phoneLayout2.addView(inputTypeLayout);

        mainLayout2.addView(phoneLayout2);


        LinearLayout inputTypeLayout2 = new LinearLayout(EditStudent.this);
        inputTypeLayout2.setOrientation(LinearLayout.VERTICAL);
        inputTypeLayout2.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);

        emailField = new EditText(EditStudent.this);
        emailField.setTextSize(fontSize + 2);
        emailField.setHint(getString(R.string.EmailHeader));
        emailField.setWidth(autoFillFieldWidth);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputTypeLayout2.addView(emailField);

        LinearLayout emailLayout2 = new LinearLayout(EditStudent.this);
        emailLayout2.setOrientation(LinearLayout.HORIZONTAL);
        emailLayout2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams emailLayout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emailLayout2.setLayoutParams(emailLayout2Params);

        ImageView emailIcon2 = new ImageView(EditStudent.this);
        emailIcon2.setPadding(gearMargin * 3, gearMargin, gearMargin * 3, gearMargin);
        emailIcon2.setImageResource(R.drawable.vector_email);
        emailIcon2.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        emailLayout2.addView(emailIcon2);
        emailLayout2.addView(inputTypeLayout2);

        mainLayout2.addView(emailLayout2);


        LinearLayout inputTypeLayout3 = new LinearLayout(EditStudent.this);
        inputTypeLayout3.setOrientation(LinearLayout.VERTICAL);
        inputTypeLayout3.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);

        addressField = new EditText(EditStudent.this);
        addressField.setTextSize(fontSize + 2);
        addressField.setHint(getString(R.string.Address));
        addressField.setWidth(autoFillFieldWidth);
        addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        addressLayout = new LinearLayout(EditStudent.this);
        addressLayout.setOrientation(LinearLayout.VERTICAL);
        addressLayout.addView(addressField);

        inputTypeLayout3.addView(addressLayout);


        LinearLayout addressLayout2 = new LinearLayout(EditStudent.this);
        addressLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams addressLayout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addressLayout2.setLayoutParams(addressLayout2Params);

        ImageView addressIcon2 = new ImageView(EditStudent.this);
        addressIcon2.setPadding(gearMargin * 3, gearMargin * 3, gearMargin * 3, gearMargin);
        addressIcon2.setImageResource(R.drawable.vector_gps_place);
        addressIcon2.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        addressLayout2.addView(addressIcon2);
        addressLayout2.addView(inputTypeLayout3);

        mainLayout2.addView(addressLayout2);

        LinearLayout advisorLayout = new LinearLayout(EditStudent.this);
        advisorLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorLayout.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);

        // Two thirds of the field width less 40 dp, leaving space for the arrow and edit icons on
        // the same row.
        final int advisorFieldWidth = (int) ((autoFillFieldWidth * 2 / 3) - (40 * scale));

        ImageView arrowDropDown2 = new ImageView(EditStudent.this);
        arrowDropDown2.setImageResource(R.drawable.vector_arrow_drop_down);
        if (darkMode)
        {
            arrowDropDown2.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else
        {
            arrowDropDown2.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        // Both the arrow and the label open the advisor picker.
        arrowDropDown2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openAdvisorPicker();
            }
        });


        advisorView = new TextView(EditStudent.this);
        if (darkMode)
        {
            advisorView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark));
        } else
        {
            advisorView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor));
        }
        advisorView.setWidth(advisorFieldWidth);
        advisorView.setHeight(spinnerHeight);
        advisorView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        advisorView.setTextSize(fontSize + 2);
        advisorView.setClickable(true);
        advisorView.setBackgroundResource(a.resourceId);
        advisorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openAdvisorPicker();
            }
        });

        ImageView settingsIcon = new ImageView(EditStudent.this);
        settingsIcon.setImageResource(R.drawable.vector_edit);
        if (darkMode)
        {
            settingsIcon.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else
        {
            settingsIcon.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        settingsIcon.setPadding(gearMargin, gearMargin * 2, gearMargin, gearMargin);
        // Opens advisor settings with the display extras. Newly added advisors appear the next
        // time the picker opens, because openAdvisorPicker rereads the preference on every call.
        settingsIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(EditStudent.this, SettingsAdvisors.class);
                i.putExtra("scale", scale);
                i.putExtra("tabletSpacing", tabletSpacing);
                i.putExtra("fontSize", fontSize);
                i.putExtra("deviceType", deviceType);
                i.putExtra("darkMode", darkMode);
                startActivity(i);
            }
        });

        advisorLayout.addView(advisorView);
        advisorLayout.addView(arrowDropDown2);
        advisorLayout.addView(settingsIcon);

        LinearLayout advisorLayout2 = new LinearLayout(EditStudent.this);
        advisorLayout2.setOrientation(LinearLayout.HORIZONTAL);
        advisorLayout2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams advisorLayout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        advisorLayout2.setLayoutParams(advisorLayout2Params);

        ImageView advisorIcon2 = new ImageView(EditStudent.this);
        advisorIcon2.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        advisorIcon2.setImageResource(R.drawable.vector_advisor);
        advisorIcon2.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        advisorLayout2.addView(advisorIcon2);
        advisorLayout2.addView(advisorLayout);

        mainLayout2.addView(advisorLayout2);


        customTitleViews[0] = new TextView(EditStudent.this);
        customTitleViews[0].setGravity(Gravity.BOTTOM);
        customTitleViews[0].setWidth(autoFillFieldWidth);
        // A leading space indents the title. Tapping it opens the dialog that renames both titles.
        customTitleViews[0].setText(" " + customTitles[0]);
        customTitleViews[0].setTextSize(fontSize);
        if (darkMode)
        {
            customTitleViews[0].setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark));
        } else
        {
            customTitleViews[0].setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor));
        }

        customTitleViews[0].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCustomTitleDialog();
            }
        });

        customValue1Field = new EditText(EditStudent.this);
        customValue1Field.setTextSize(fontSize + 2);
        customValue1Field.setWidth(autoFillFieldWidth);
        customValue1Field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        customValue1Field.setHint(getString(R.string.CustomValue));


        customTitleViews[1] = new TextView(EditStudent.this);
        customTitleViews[1].setGravity(Gravity.BOTTOM);
        customTitleViews[1].setWidth(autoFillFieldWidth);
        customTitleViews[1].setText(" " + customTitles[1]);
        customTitleViews[1].setTextSize(fontSize);
        if (darkMode)
        {
            customTitleViews[1].setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark));
        } else
        {
            customTitleViews[1].setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor));
        }

        customTitleViews[1].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCustomTitleDialog();
            }
        });


        customValue2Field = new EditText(EditStudent.this);
        customValue2Field.setTextSize(fontSize + 2);
        customValue2Field.setWidth(autoFillFieldWidth);
        customValue2Field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        customValue2Field.setHint(getString(R.string.CustomValue));


        LinearLayout customLayout1 = new LinearLayout(EditStudent.this);
        customLayout1.setOrientation(LinearLayout.VERTICAL);
        customLayout1.setPadding(padding * 10, 0, 0, 0);

        customLayout1.addView(customTitleViews[0]);
        customLayout1.addView(customValue1Field);
        customLayout1.addView(customTitleViews[1]);
        customLayout1.addView(customValue2Field);

        LinearLayout customLayout2 = new LinearLayout(EditStudent.this);
        customLayout2.setOrientation(LinearLayout.HORIZONTAL);
        customLayout2.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);
        customLayout2.addView(customLayout1);


        LinearLayout customLayout3 = new LinearLayout(EditStudent.this);
        customLayout3.setOrientation(LinearLayout.HORIZONTAL);
        customLayout3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        customLayout3.addView(customLayout2);


        mainLayout2.addView(customLayout3);


        LinearLayout showParentFieldsLayout = new LinearLayout(EditStudent.this);
        showParentFieldsLayout.setGravity(Gravity.CENTER);
        showParentFieldsLayout.setClickable(true);
        showParentFieldsLayout.setBackgroundResource(a.resourceId);
        // Reveals both parent sections and hides the button. Only a restore whose loaded record
        // has no parent details hides them again.
        showParentFieldsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showParentFieldsButton.setVisibility(View.GONE);
                parentLayout1.setVisibility(View.VISIBLE);
                parentLayout2.setVisibility(View.VISIBLE);
            }
        });

        showParentFieldsButton = new TextView(EditStudent.this);
        showParentFieldsButton.setText(getString(R.string.ShowParentFields));
        showParentFieldsButton.setTextSize(18);
        if (darkMode)
        {
            showParentFieldsButton.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark));
        } else
        {
            showParentFieldsButton.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor));
        }
        showParentFieldsButton.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        showParentFieldsLayout.addView(showParentFieldsButton);

        // Parent 1 name

        ImageView autofillPopupIcon = new ImageView(EditStudent.this);
        autofillPopupIcon.setImageResource(R.drawable.vector_import_export);
        if (darkMode)
        {
            autofillPopupIcon.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else
        {
            autofillPopupIcon.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        autofillPopupIcon.setPadding(gearMargin, gearMargin * 2, gearMargin, gearMargin);
        autofillPopupIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        LinearLayout autofill1Layout = new LinearLayout(EditStudent.this);
        autofill1Layout.setOrientation(LinearLayout.HORIZONTAL);
        autofill1Layout.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);
        parent1NameField = new EditText(EditStudent.this);
        parent1NameField.setTextSize(fontSize + 2);
        parent1NameField.setWidth(autoFillFieldWidth);
        parent1NameField.setHint(getString(R.string.importParent1Name));
        parent1NameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        parent1NameField.setText(parent1Name);

        parent1NameField.setWidth(autoFillFieldWidth);

        autofill1Layout.addView(parent1NameField);
        autofill1Layout.addView(autofillPopupIcon);


        LinearLayout autofillHeader1Layout = new LinearLayout(EditStudent.this);
        autofillHeader1Layout.setOrientation(LinearLayout.HORIZONTAL);
        autofillHeader1Layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView autofillHeader1icon = new ImageView(EditStudent.this);
        autofillHeader1icon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeader1icon.setImageResource(R.drawable.vector_parent);
        autofillHeader1icon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        autofillHeader1Layout.addView(autofillHeader1icon);
        autofillHeader1Layout.addView(autofill1Layout);

        parentLayout1.addView(autofillHeader1Layout);


        // Parent 1 phone numbers
        LinearLayout autoLayout2 = new LinearLayout(EditStudent.this);
        autoLayout2.setOrientation(LinearLayout.VERTICAL);
        autoLayout2.setPadding(argTopMargin, 0, argTopMargin, argTopMargin * 3);

        LinearLayout textStrings1Layout = new LinearLayout(EditStudent.this);
        textStrings1Layout.setOrientation(LinearLayout.VERTICAL);

        parent1Phone1Field = new EditText(EditStudent.this);
        parent1Phone1Field.setTextSize(fontSize + 2);
        parent1Phone1Field.setWidth(autoFillFieldWidth);
        parent1Phone1Field.setHint(getString(R.string.MobileNumber));
        parent1Phone1Field.setInputType(3);


        parent1Phone2Field = new EditText(EditStudent.this);
        parent1Phone2Field.setTextSize(fontSize + 2);
        parent1Phone2Field.setWidth(autoFillFieldWidth);
        parent1Phone2Field.setHint(getString(R.string.MobileNumber));
        parent1Phone2Field.setInputType(3);

        parent1Phone2Field.setWidth(autoFillFieldWidth);

        LinearLayout textStrings2Layout = new LinearLayout(EditStudent.this);
        textStrings2Layout.setOrientation(LinearLayout.VERTICAL);

        TextView primaryMobileTextString = new TextView(EditStudent.this);
        primaryMobileTextString.setWidth(autoFillFieldWidth);
        primaryMobileTextString.setText("   " + getString(R.string.PrimaryPhoneText).toUpperCase(Locale.getDefault()));
        primaryMobileTextString.setTextSize(fontSize - 2);
        if (darkMode)
        {
            primaryMobileTextString.setTextColor(Color.LTGRAY);
        } else
        {
            primaryMobileTextString.setTextColor(Color.DKGRAY);
        }

        TextView alternateMobileTextString = new TextView(EditStudent.this);
        alternateMobileTextString.setWidth(autoFillFieldWidth);
        alternateMobileTextString.setText("   " + getString(R.string.AlternatePhoneText).toUpperCase(Locale.getDefault()));
        alternateMobileTextString.setTextSize(fontSize - 2);
        if (darkMode)
        {
            alternateMobileTextString.setTextColor(Color.LTGRAY);
        } else
        {
            alternateMobileTextString.setTextColor(Color.DKGRAY);
        }

        textStrings1Layout.addView(parent1Phone1Field);
        textStrings1Layout.addView(primaryMobileTextString);

        textStrings2Layout.addView(parent1Phone2Field);
        textStrings2Layout.addView(alternateMobileTextString);


        autoLayout2.addView(textStrings1Layout);
        autoLayout2.addView(textStrings2Layout);


        LinearLayout autofillIconLayout2 = new LinearLayout(EditStudent.this);
        autofillIconLayout2.setOrientation(LinearLayout.HORIZONTAL);
        ImageView autofillHeader2icon = new ImageView(EditStudent.this);
        autofillHeader2icon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeader2icon.setImageResource(R.drawable.vector_phone);
        autofillHeader2icon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);


        autofillIconLayout2.addView(autofillHeader2icon);

        autofillIconLayout2.addView(autoLayout2);
        parentLayout1.addView(autofillIconLayout2);


        // Parent 1 email
        LinearLayout autoLayout3 = new LinearLayout(EditStudent.this);
        autoLayout3.setOrientation(LinearLayout.HORIZONTAL);
        autoLayout3.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);
        parent1EmailField = new EditText(EditStudent.this);
        parent1EmailField.setTextSize(fontSize + 2);
        parent1EmailField.setWidth(autoFillFieldWidth);
        parent1EmailField.setHint(getString(R.string.EmailHeader));
        parent1EmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


        autoLayout3.addView(parent1EmailField);

        LinearLayout autofillHeader3Layout = new LinearLayout(EditStudent.this);
        autofillHeader3Layout.setOrientation(LinearLayout.HORIZONTAL);
        autofillHeader3Layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView autofillHeader3icon = new ImageView(EditStudent.this);
        autofillHeader3icon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeader3icon.setImageResource(R.drawable.vector_email);
        autofillHeader3icon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        autofillHeader3Layout.addView(autofillHeader3icon);
        autofillHeader3Layout.addView(autoLayout3);

        parentLayout1.addView(autofillHeader3Layout);


        final int messagingFieldWidth = (int) (120 * scale);

        LinearLayout autoLayout5 = new LinearLayout(EditStudent.this);
        autoLayout5.setOrientation(LinearLayout.HORIZONTAL);
        autoLayout5.setGravity(Gravity.CENTER_VERTICAL);
        autoLayout5.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);
        autoLayout5.setClickable(true);
        autoLayout5.setBackgroundResource(a.resourceId);
        // Opens the messaging options for parent 1. The listener is built with 1 here, while the
        // parent 2 row passes 2.
        autoLayout5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMenu popup = new PopupMenu(EditStudent.this, parent1MessagesView);
                popup.inflate(R.menu.menu_simple_message_options);
                Menu popupMenu = popup.getMenu();
                popup.setOnMenuItemClickListener(new EditStudentContactMenuListener(EditStudent.this, 1));
                popup.show();
            }
        });
        ImageView parent1ArrowDropdown = new ImageView(EditStudent.this);
        parent1ArrowDropdown.setImageResource(R.drawable.vector_arrow_drop_down);
        parent1ArrowDropdown.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);
        parent1MessagesView = new TextView(EditStudent.this);
        parent1MessagesView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        parent1MessagesView.setTextSize(fontSize + 2);
        if (darkMode)
        {
            parent1MessagesView.setTextColor(Color.rgb(220, 220, 220));
        } else
        {
            parent1MessagesView.setTextColor(Color.rgb(80, 80, 80));
        }
        parent1MessagesView.setHeight(spinnerHeight);
        parent1MessagesView.setPadding(padding, 0, 0, 0);
        parent1MessagesView.setWidth(messagingFieldWidth);

        autoLayout5.addView(parent1MessagesView);
        autoLayout5.addView(parent1ArrowDropdown);


        LinearLayout autofillHeader5Layout = new LinearLayout(EditStudent.this);
        autofillHeader5Layout.setOrientation(LinearLayout.HORIZONTAL);
        autofillHeader5Layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView autofillHeader5icon = new ImageView(EditStudent.this);
        autofillHeader5icon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeader5icon.setImageResource(R.drawable.l_action_email_auto);
        autofillHeader5icon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);


        autofillHeader5Layout.addView(autofillHeader5icon);
        autofillHeader5Layout.addView(autoLayout5);

        parentLayout1.addView(autofillHeader5Layout);


        // 15 dp rounded to the nearest pixel: at scale 2.625 that is 39.375 + 0.5 = 39.875,
        // truncated to 39.
        spacerView1 = new TextView(EditStudent.this);
        spacerView1.setText("");
        spacerView1.setHeight((int) (scale * 15f + 0.5f));

        spacerView2 = new TextView(EditStudent.this);
        spacerView2.setText("");
        spacerView2.setHeight((int) (scale * 15f + 0.5f));

        TextView spacerView3 = new TextView(EditStudent.this);
        spacerView3.setText("");
        spacerView3.setHeight((int) (scale * 15f + 0.5f));


        ImageView autofillPopupIcon2 = new ImageView(EditStudent.this);
        autofillPopupIcon2.setImageResource(R.drawable.vector_import_export);
        if (darkMode)
        {
            autofillPopupIcon2.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else
        {
            autofillPopupIcon2.setColorFilter(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        autofillPopupIcon2.setPadding(gearMargin, gearMargin * 2, gearMargin, gearMargin);
        autofillPopupIcon2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        parent2NameField = new EditText(EditStudent.this);
        parent2NameField.setTextSize(fontSize + 2);
        parent2NameField.setWidth(autoFillFieldWidth);
        parent2NameField.setHint(getString(R.string.importParent2Name));
        parent2NameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);


        LinearLayout autoLayout = new LinearLayout(EditStudent.this);
        autoLayout.setOrientation(LinearLayout.HORIZONTAL);
        autoLayout.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);

        autoLayout.addView(parent2NameField);
        autoLayout.addView(autofillPopupIcon2);


        LinearLayout autofillHeaderLayout = new LinearLayout(EditStudent.this);
        autofillHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView autofillHeaderIcon = new ImageView(EditStudent.this);
        autofillHeaderIcon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeaderIcon.setImageResource(R.drawable.vector_parent);
        autofillHeaderIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        autofillHeaderLayout.addView(autofillHeaderIcon);
        autofillHeaderLayout.addView(autoLayout);

        parentLayout2.addView(autofillHeaderLayout);


        LinearLayout autoLayout2b = new LinearLayout(EditStudent.this);
        autoLayout2b.setOrientation(LinearLayout.VERTICAL);
        autoLayout2b.setPadding(argTopMargin, 0, argTopMargin, argTopMargin * 3);

        LinearLayout textStrings1Layout2 = new LinearLayout(EditStudent.this);
        textStrings1Layout2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout textStrings2Layout2 = new LinearLayout(EditStudent.this);
        textStrings2Layout2.setOrientation(LinearLayout.VERTICAL);


        parent2Phone1Field = new EditText(EditStudent.this);
        parent2Phone1Field.setTextSize(fontSize + 2);
        parent2Phone1Field.setWidth(autoFillFieldWidth);
        parent2Phone1Field.setHint(getString(R.string.MobileNumber));
        parent2Phone1Field.setInputType(3);
        parent2Phone1Field.setWidth(autoFillFieldWidth);


        parent2Phone2Field = new EditText(EditStudent.this);
        parent2Phone2Field.setTextSize(fontSize + 2);
        parent2Phone2Field.setWidth(autoFillFieldWidth);
        parent2Phone2Field.setHint(getString(R.string.MobileNumber));
        parent2Phone2Field.setInputType(3);


        TextView primaryMobileTextString2 = new TextView(EditStudent.this);
        primaryMobileTextString2.setWidth(autoFillFieldWidth);
        primaryMobileTextString2.setText("   " + getString(R.string.PrimaryPhoneText).toUpperCase(Locale.getDefault()));
        primaryMobileTextString2.setTextSize(fontSize - 2);
        if (darkMode)
        {
            primaryMobileTextString2.setTextColor(Color.LTGRAY);
        } else
        {
            primaryMobileTextString2.setTextColor(Color.DKGRAY);
        }

        TextView alternateMobileTextString2 = new TextView(EditStudent.this);
        alternateMobileTextString2.setWidth(autoFillFieldWidth);
        alternateMobileTextString2.setText("   " + getString(R.string.AlternatePhoneText).toUpperCase(Locale.getDefault()));
        alternateMobileTextString2.setTextSize(fontSize - 2);
        if (darkMode)
        {
            alternateMobileTextString2.setTextColor(Color.LTGRAY);
        } else
        {
            alternateMobileTextString2.setTextColor(Color.DKGRAY);
        }

        textStrings1Layout2.addView(parent2Phone1Field);
        textStrings1Layout2.addView(primaryMobileTextString2);

        textStrings2Layout2.addView(parent2Phone2Field);
        textStrings2Layout2.addView(alternateMobileTextString2);

        autoLayout2b.addView(textStrings1Layout2);
        autoLayout2b.addView(textStrings2Layout2);

        LinearLayout autofillIconLayout2b = new LinearLayout(EditStudent.this);
        autofillIconLayout2b.setOrientation(LinearLayout.HORIZONTAL);
        ImageView autofillHeader2icon2b = new ImageView(EditStudent.this);
        autofillHeader2icon2b.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeader2icon2b.setImageResource(R.drawable.vector_phone);
        autofillHeader2icon2b.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);


        autofillIconLayout2b.addView(autofillHeader2icon2b);

        autofillIconLayout2b.addView(autoLayout2b);
        parentLayout2.addView(autofillIconLayout2b);


        // Parent 2 email
        LinearLayout autoLayout3c = new LinearLayout(EditStudent.this);
        autoLayout3c.setOrientation(LinearLayout.HORIZONTAL);
        autoLayout3c.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);
        parent2EmailField = new EditText(EditStudent.this);
        parent2EmailField.setTextSize(fontSize + 2);
        parent2EmailField.setWidth(autoFillFieldWidth);
        parent2EmailField.setHint(getString(R.string.EmailHeader));
        parent2EmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


        autoLayout3c.addView(parent2EmailField);

        LinearLayout autofillHeader3cLayout = new LinearLayout(EditStudent.this);
        autofillHeader3cLayout.setOrientation(LinearLayout.HORIZONTAL);
        autofillHeader3cLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView autofillHeader3cicon = new ImageView(EditStudent.this);
        autofillHeader3cicon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeader3cicon.setImageResource(R.drawable.vector_email);
        autofillHeader3cicon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        autofillHeader3cLayout.addView(autofillHeader3cicon);
        autofillHeader3cLayout.addView(autoLayout3c);

        parentLayout2.addView(autofillHeader3cLayout);


        LinearLayout autoLayout5b = new LinearLayout(EditStudent.this);
        autoLayout5b.setGravity(Gravity.CENTER_VERTICAL);
        autoLayout5b.setOrientation(LinearLayout.HORIZONTAL);
        autoLayout5b.setPadding(argTopMargin, argTopMargin * 3, argTopMargin, argTopMargin * 3);
        autoLayout5b.setClickable(true);
        autoLayout5b.setBackgroundResource(a.resourceId);
        autoLayout5b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMenu popup = new PopupMenu(EditStudent.this, parent2MessagesView);
                popup.inflate(R.menu.menu_simple_message_options);
                Menu popupMenu = popup.getMenu();
                popup.setOnMenuItemClickListener(new EditStudentContactMenuListener(EditStudent.this, 2));
                popup.show();
            }
        });
        ImageView parent2ArrowDropdown = new ImageView(EditStudent.this);
        parent2ArrowDropdown.setImageResource(R.drawable.vector_arrow_drop_down);
        parent2ArrowDropdown.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);
        parent2MessagesView = new TextView(EditStudent.this);
        parent2MessagesView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        parent2MessagesView.setTextSize(fontSize + 2);
        if (darkMode)
        {
            parent2MessagesView.setTextColor(Color.rgb(220, 220, 220));
        } else
        {
            parent2MessagesView.setTextColor(Color.rgb(80, 80, 80));
        }
        parent2MessagesView.setPadding(padding, 0, 0, 0);
        parent2MessagesView.setWidth(messagingFieldWidth);
        parent2MessagesView.setHeight(spinnerHeight);

        autoLayout5b.addView(parent2MessagesView);
        autoLayout5b.addView(parent2ArrowDropdown);


        LinearLayout autofillHeader5bLayout = new LinearLayout(EditStudent.this);
        autofillHeader5bLayout.setOrientation(LinearLayout.HORIZONTAL);
        autofillHeader5bLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView autofillHeader5bicon = new ImageView(EditStudent.this);
        autofillHeader5bicon.setPadding(gearMargin * 3, gearMargin * 2, gearMargin * 3, gearMargin);
        autofillHeader5bicon.setImageResource(R.drawable.l_action_email_auto);
        autofillHeader5bicon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);


        autofillHeader5bLayout.addView(autofillHeader5bicon);
        autofillHeader5bLayout.addView(autoLayout5b);

        parentLayout2.addView(autofillHeader5bLayout);


        // Autofill is turned off for every name, ID, phone, email and address box. The setter
        // exists from API 26, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= 26)
        {
            firstNameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            phoneticNameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            lastNameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            studentIdField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            phoneField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            emailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            addressField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

            parent1NameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            parent1Phone1Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            parent1Phone2Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            parent1EmailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

            parent2NameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            parent2Phone1Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            parent2Phone2Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            parent2EmailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }


        // Wide screens show the photo beside the fields, narrow screens above them
        if (screenDpWidth > 650)
        {
            // Wide layout: the photo panel takes a third of the screen width on the left, and the
            // scroll view holds the form beside it.
            masterLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

            photoLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, -1));

            masterLayout.addView(photoLayout);
            masterLayout.addView(scrollView);

            scrollView.addView(mainLayout);
            mainLayout.addView(mainLayout2);
            mainLayout.addView(showParentFieldsLayout);
            mainLayout.addView(spacerView1);
            mainLayout.addView(parentLayout1);
            mainLayout.addView(spacerView2);
            mainLayout.addView(parentLayout2);
            mainLayout.addView(spacerView3);

            mainLayout5.addView(masterLayout);

        } else
        {
            // Narrow layout: the photo panel sits at the top of the same scrolling column as the
            // form.
            mainLayout.addView(photoLayout);
            mainLayout.addView(mainLayout2);
            mainLayout.addView(showParentFieldsLayout);
            mainLayout.addView(spacerView1);
            mainLayout.addView(parentLayout1);
            mainLayout.addView(spacerView2);
            mainLayout.addView(parentLayout2);
            mainLayout.addView(spacerView3);
            scrollView.addView(mainLayout);
            mainLayout5.addView(scrollView);
        }

        // Starts the speech data check on every brand but the excluded one; its result arrives as
        // TTS_DATA_CHECK, where the engine is created. If no activity handles the check, the
        // exception is ignored and speech stays off.
        if (!Build.BRAND.equals("chromium"))
        {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

            try
            {
                startActivityForResult(checkTTSIntent, TTS_DATA_CHECK);
            } catch (ActivityNotFoundException e)
            {
            }
        }

        // Loading comes after every view exists because it writes into them. updateMessageLabels
        // needs the parent messaging values that loading sets, and updatePhoto needs the original
        // name and ID.
        loadStudentFields();
        updateMessageLabels();
        updatePhoto();


        // Parent sections start hidden behind the show button when the record has no parent
        // details.
        if (!hasParentInfo())
        {
            showParentFieldsButton.setVisibility(View.VISIBLE);
            parentLayout1.setVisibility(View.GONE);
            parentLayout2.setVisibility(View.GONE);

        } else
        {
            showParentFieldsButton.setVisibility(View.GONE);
            parentLayout1.setVisibility(View.VISIBLE);
            parentLayout2.setVisibility(View.VISIBLE);
        }

        autofillPopupIcon.setVisibility(View.GONE);
        autofillPopupIcon2.setVisibility(View.GONE);

        // A new student starts with the cursor in the first name box and the keyboard forced open.
        if (newStudent)
        {
            firstNameField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // Setting the content view last attaches the finished view tree in one step.
        setContentView(mainLayout5);
    }


    /**
     * Inflates the Done item and relabels it Add for a new student.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_edit_student, menu);
        MenuItem menuItem = menu.findItem(R.id.Done);
        if (newStudent)
        {
            menuItem.setTitle(getString(R.string.Add));
        }
        return true;
    }


    /**
     * Stops any speech and releases the engine; the check covers the case where the engine was
     * never created.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (textToSpeech != null)
        {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Once the engine is ready, it tries the device's default locale. If that has data and is
     * supported, the engine switches to the locale of its default voice; otherwise it switches to
     * US English. Any exception along the way, including one from a missing default voice, also
     * falls back to US English. A failed init leaves the engine unconfigured.
     */
    @Override
    public void onInit(int initStatus)
    {
        if (initStatus == TextToSpeech.SUCCESS)
        {
            try
            {
                int languageResult = textToSpeech.setLanguage(Locale.getDefault());
                if (languageResult != TextToSpeech.LANG_MISSING_DATA && languageResult != TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    textToSpeech.setLanguage(textToSpeech.getDefaultVoice().getLocale());
                } else
                {
                    textToSpeech.setLanguage(Locale.US);
                }
            } catch (Exception e)
            {
                try
                {
                    textToSpeech.setLanguage(Locale.US);
                } catch (Exception e2)
                {
                }
            }
        }
    }


    /**
     * Handles the up arrow and Done; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                confirmDiscard();
                return true;

            case R.id.Done:
                // With both name boxes empty, nothing is saved. A new student gets a warning whose
                // OK goes to FinishActivityListener; an existing one gets a different warning
                // whose OK goes to FinishEditStudentListener. A name in either box is enough to
                // continue.
                if (firstNameField.getText().toString().equals("") && lastNameField.getText().toString().equals(""))
                {
                    if (newStudent)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditStudent.this);
                        builder.setTitle(getString(R.string.NoNameWarningTitle))
                                .setMessage(getString(R.string.NoNameWarningMessage))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.OK), new FinishActivityListener(EditStudent.this))
                                .setNegativeButton(getString(R.string.Cancel), new EditStudentNoOpListener(EditStudent.this));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditStudent.this);
                        builder.setTitle(getString(R.string.NoNameWarningTitle))
                                .setMessage(getString(R.string.NameBlankNoChangesMadeWarning))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.OK), new FinishEditStudentListener(EditStudent.this))
                                .setNegativeButton(getString(R.string.Cancel), new EditStudentDismissListener3(EditStudent.this));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                } else
                {
                    // A new student is always checked for duplicates. An existing one is checked
                    // only when the comma-stripped, trimmed first name, last name or ID differs
                    // from what was loaded, so saving unchanged names never matches the student's
                    // own entry.
                    studentExists = false;

                    if (newStudent)
                    {
                        checkStudentExists();
                    } else
                    {
                        String tempFName = firstNameField.getText().toString().replace(",", "").trim();
                        String tempLName = lastNameField.getText().toString().replace(",", "").trim();
                        String tempId = studentIdField.getText().toString().replace(",", "").trim();

                        nameChanged = !originalFirstName.equals(tempFName) || !originalLastName.equals(tempLName) || !originalStudentId.equals(tempId);

                        if (nameChanged)
                        {
                            checkStudentExists();
                        }
                    }

                    if (!studentExists)
                    {
                        // The placeholder advisor text is never saved; it is cleared to empty.
                        if (advisorName.equals("Select Advisor"))
                        {
                            advisorName = "";
                        }

                        // Each box is made fit for the comma-separated record. Names, ID, email
                        // and phonetic name get commas as spaces, phones lose their commas, the
                        // address keeps its commas as "!*", and line breaks are dropped. Names and
                        // ID are also trimmed; custom values only have their commas replaced.
                        firstName = firstNameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "").trim();
                        lastName = lastNameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "").trim();
                        phone = phoneField.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");
                        email = emailField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                        studentId = studentIdField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "").trim();
                        phoneticName = phoneticNameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                        address = addressField.getText().toString().replace(",", "!*").replace("\n", "").replace("\r", "");
                        customValue1 = customValue1Field.getText().toString().replace(",", " ");
                        customValue2 = customValue2Field.getText().toString().replace(",", " ");

                        parent1Name = parent1NameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                        parent1Phone1 = parent1Phone1Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");
                        parent1Email = parent1EmailField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                        parent1Phone2 = parent1Phone2Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");

                        parent2Name = parent2NameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                        parent2Phone1 = parent2Phone1Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");
                        parent2Email = parent2EmailField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                        parent2Phone2 = parent2Phone2Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");

                        // Rebuilds the record in the order loadStudentFields reads it, from the
                        // blank at element 0 to the birth date at element 29 and the closing
                        // blank. Any field added here must be read there at the same index.
                        saveString = " ," + firstName + ",";
                        saveString = saveString + lastName + ",";
                        saveString = saveString + studentId + ",";
                        saveString = saveString + phoneticName + ",";
                        saveString = saveString + phoneticLanguageFlag + ",";
                        saveString = saveString + gender + ",";
                        saveString = saveString + phone + ",";
                        saveString = saveString + email + ",";
                        saveString = saveString + address + ",";
                        saveString = saveString + advisorName + ",";
                        saveString = saveString + extraField11 + ",";
                        saveString = saveString + extraField12 + ",";
                        saveString = saveString + extraField13 + ",";
                        saveString = saveString + extraField14 + ",";
                        saveString = saveString + parent1Name + ",";
                        saveString = saveString + parent1Phone1 + ",";
                        saveString = saveString + parent1Phone2 + ",";
                        saveString = saveString + parent1Email + ",";
                        saveString = saveString + parent1MessagesFlag + ",";
                        saveString = saveString + parent1Messages + ",";
                        saveString = saveString + parent2Name + ",";
                        saveString = saveString + parent2Phone1 + ",";
                        saveString = saveString + parent2Phone2 + ",";
                        saveString = saveString + parent2Email + ",";
                        saveString = saveString + parent2MessagesFlag + ",";
                        saveString = saveString + parent2Messages + ",";
                        saveString = saveString + customValue1 + ",";
                        saveString = saveString + customValue2 + ",";
                        saveString = saveString + birthDate + ", ";

                        if (newStudent)
                        {
                            // The temporary photo, if there is one, is renamed to the student's
                            // final file name.
                            String firstName2 = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String lastName2 = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String studentId2 = studentId.toString().replaceAll("[\\\\/?:\"*><|]", "-");
                            String photoPath = getExternalFilesDir(null) + "/Photos/" + firstName2 + "_" + lastName2 + "_" + studentId2 + ".jpg";
                            File file2 = new File(photoPath);
                            String tempPhotoPath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                            File file = new File(tempPhotoPath);
                            if (file.exists())
                            {
                                file.renameTo(file2);
                            }

                            // Appends the new triple after trimming the list. A list of "
                            // ,Ann,Lee,12, " trims to ",Ann,Lee,12," and becomes "
                            // ,Ann,Lee,12,Bo,Ray,7, ". A missing list defaults to " , ", which
                            // trims to "," and gives " ,Bo,Ray,7, ".
                            String allStudentString3 = " " + preferences.getString("allStudentsList" + currentYear, " , ").trim()
                                    + firstName + "," + lastName + "," + studentId + ", ";
                            preferencesEditor.putString("allStudentsList" + currentYear, allStudentString3);

                            // Key number for the current class; year 3, term 1, class 2 gives
                            // 30102.
                            int classIndex = currentTerm * 100 + currentYear * 10000 + currentClass;
                            // Class lists hold four parts per student, the triple plus "active",
                            // in the same blank-bounded form.
                            String classStudentString2 = " " + preferences.getString("classStudentNames" + classIndex, " , ").trim()
                                    + firstName + "," + lastName + "," + studentId + "," + "active, ";
                            preferencesEditor.putString("classStudentNames" + classIndex, classStudentString2);

                            // Counts the existing dates and assignment titles. split yields the
                            // two blanks at the ends plus one part per entry, so " ,d1,d2,d3, "
                            // counts 3 and the default " , " counts 0.
                            int dateCount = preferences.getString("date" + classIndex, " , ").split(",").length - 2;
                            int titleCount = preferences.getString("title" + classIndex, " , ").split(",").length - 2;

                            // Mark the new student as excused for every existing date and assignment
                            String testString1a = " ,";
                            String testString1b2 = " ,";
                            // With 3 dates this gives " ,E,E,E, " for attendance and " ,,,, " for
                            // its comments. With 2 titles it gives " ,EXEMPT,EXEMPT, " and " ,,,
                            // ".
                            for (int z = 0; z < dateCount; z++)
                            {
                                testString1a = testString1a + "E,";
                                testString1b2 = testString1b2 + ",";
                            }
                            testString1a = testString1a + " ";
                            testString1b2 = testString1b2 + " ";

                            String testString2b2 = " ,";
                            String testString2a = " ,";
                            for (int z = 0; z < titleCount; z++)
                            {
                                testString2a = testString2a + "EXEMPT,";
                                testString2b2 = testString2b2 + ",";
                            }
                            testString2a = testString2a + " ";
                            testString2b2 = testString2b2 + " ";

                            // Each per-student key joins a prefix, the class number and first +
                            // last + ID with no separator, the same form the rename loop moves.
                            preferencesEditor.putString("attendance" + classIndex + firstName + lastName + studentId, testString1a);
                            preferencesEditor.putString("as" + classIndex + firstName + lastName + studentId, testString2a);
                            preferencesEditor.putString("attendanceCom" + classIndex + firstName + lastName + studentId, testString1b2);
                            preferencesEditor.putString("assignmentCom" + classIndex + firstName + lastName + studentId, testString2b2);
                            // The record is stored under "year" + year + first + last + ID, and
                            // commit writes everything staged in one step.
                            preferencesEditor.putString("year" + currentYear + firstName + lastName + studentId, saveString);
                            preferencesEditor.commit();
                        } else
                        {
                            // For an existing student, the old and new triples locate list
                            // entries, while first + last + ID without separators form the
                            // per-student key suffixes.
                            String allStudentString2 = preferences.getString("allStudentsList" + currentYear, " , ");
                            String newStudentString = firstName + "," + lastName + "," + studentId;
                            String oldStudentString = originalFirstName + "," + originalLastName + "," + originalStudentId;
                            String newStudentKey = firstName + lastName + studentId;
                            String oldStudentKey = originalFirstName + originalLastName + originalStudentId;

                            // On a rename, the photo file, the record key, the year list entry and
                            // every class's data move to the new triple.
                            if (nameChanged)
                            {
                                String firstName2 = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                                String lastName2 = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                                String studentId2 = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                                String originalFirstName2 = originalFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
                                String originalLastName2 = originalLastName.replaceAll("[\\\\/?:\"*><|]", "-");
                                String originalStudentId2 = originalStudentId.replaceAll("[\\\\/?:\"*><|]", "-");

                                File file = new File(getExternalFilesDir(null) + "/Photos/" + firstName2 + "_" + lastName2 + "_" + studentId2 + ".jpg");
                                File file2 = new File(getExternalFilesDir(null) + "/Photos/" + originalFirstName2 + "_" + originalLastName2 + "_" + originalStudentId2 + ".jpg");

                                // The photo moves only if the old file exists, and the Dropbox
                                // upload follows only then and only with a stored token. The task
                                // reads the name fields, which already hold the new values, so it
                                // uploads the renamed file.
                                if (file2.exists())
                                {
                                    file2.renameTo(file);
                                    if (dropboxToken != null)
                                    {
                                        new DropboxUploadTask().execute(new String[]{"hi", null, null});
                                    }
                                }

                                // The record is dropped under the old key and written under the
                                // new one.
                                preferencesEditor.remove("year" + currentYear + oldStudentKey);
                                preferencesEditor.putString("year" + currentYear + firstName + lastName + studentId, saveString);
                                // Replacing the ",first,last,id," text swaps the entry in place, so
                                // it keeps its position in the list.
                                preferencesEditor.putString("allStudentsList" + currentYear, allStudentString2.replace("," + oldStudentString + ",", "," + newStudentString + ","));

                                // Move the student's class data to the new name in every term and class
                                for (int term = 0; term < 6; term++)
                                {
                                    // Visits terms 0 to 5 and class numbers below
                                    // maxStudentsPerClass, computing the same classIndex as
                                    // elsewhere. Classes whose student list is still the default "
                                    // , " are skipped entirely.
                                    for (int classNumber = 0; classNumber < maxStudentsPerClass; classNumber++)
                                    {
                                        int classIndex = term * 100 + currentYear * 10000 + classNumber;
                                        String classStudentString = preferences.getString("classStudentNames" + classIndex, " , ");
                                        if (!classStudentString.equals(" , "))
                                        {
                                            // The contains test uses the bare triple, while the
                                            // replacement uses it bounded by commas, so only
                                            // comma-bounded occurrences are rewritten.
                                            if (classStudentString.contains(oldStudentString))
                                            {
                                                preferencesEditor.putString("classStudentNames" + classIndex, classStudentString.replace("," + oldStudentString + ",", "," + newStudentString + ","));
                                            }
                                            // Each per-student value is copied to the new key and
                                            // the old key removed, but only when the value is
                                            // non-empty, so missing data creates no keys.
                                            String attendanceCom = preferences.getString("attendanceCom" + classIndex + oldStudentKey, "");
                                            if (!attendanceCom.equals(""))
                                            {
                                                preferencesEditor.putString("attendanceCom" + classIndex + newStudentKey, attendanceCom);
                                                preferencesEditor.remove("attendanceCom" + classIndex + oldStudentKey);
                                            }
                                            String assignmentCom = preferences.getString("assignmentCom" + classIndex + oldStudentKey, "");
                                            if (!assignmentCom.equals(""))
                                            {
                                                preferencesEditor.putString("assignmentCom" + classIndex + newStudentKey, assignmentCom);
                                                preferencesEditor.remove("assignmentCom" + classIndex + oldStudentKey);
                                            }
                                            String attendance = preferences.getString("attendance" + classIndex + oldStudentKey, "");
                                            if (!attendance.equals(""))
                                            {
                                                preferencesEditor.putString("attendance" + classIndex + newStudentKey, attendance);
                                                preferencesEditor.remove("attendance" + classIndex + oldStudentKey);
                                            }
                                            String assignments = preferences.getString("as" + classIndex + oldStudentKey, "");
                                            if (!assignments.equals(""))
                                            {
                                                preferencesEditor.putString("as" + classIndex + newStudentKey, assignments);
                                                preferencesEditor.remove("as" + classIndex + oldStudentKey);
                                            }
                                            String notes = preferences.getString("sNotes" + classIndex + oldStudentKey, "");
                                            if (!notes.equals(""))
                                            {
                                                preferencesEditor.putString("sNotes" + classIndex + newStudentKey, notes);
                                                preferencesEditor.remove("sNotes" + classIndex + oldStudentKey);
                                            }
                                            // Seating and group strings belong to the whole class,
                                            // so the triple is replaced inside them rather than
                                            // moved to a new key.
                                            String seatCoordinates = preferences.getString("seatCoordinates" + classIndex, "");
                                            if (!seatCoordinates.equals("") && seatCoordinates.contains(oldStudentString))
                                            {
                                                preferencesEditor.putString("seatCoordinates" + classIndex, seatCoordinates.replace("," + oldStudentString + ",", "," + newStudentString + ","));
                                            }
                                            String groupStudents = preferences.getString("groupStudents" + classIndex, "");
                                            if (!groupStudents.equals("") && groupStudents.contains(oldStudentString))
                                            {
                                                preferencesEditor.putString("groupStudents" + classIndex, groupStudents.replace("," + oldStudentString + ",", "," + newStudentString + ","));
                                            }
                                        }
                                    }
                                }
                            } else
                            {
                                // No rename: the record is overwritten at its existing key.
                                preferencesEditor.putString("year" + currentYear + firstName + lastName + studentId, saveString);
                            }
                            preferencesEditor.commit();
                        }

                        // For an edited student, the new key suffix is returned under
                        // "studentString". When this activity is embedded in a parent activity,
                        // the result is set on the parent instead. A new student returns no
                        // result.
                        if (!newStudent)
                        {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("studentString", firstName + lastName + studentId);

                            if (getParent() == null)
                            {
                                setResult(RESULT_OK, resultIntent);
                            } else
                            {
                                getParent().setResult(RESULT_OK, resultIntent);
                            }
                        }

                        finish();

                    } else
                    {
                        // Duplicate triple: an alert explains, and the form stays open for
                        // changes.
                        String alertTitle = getString(R.string.Alert);
                        String alertString = getString(R.string.StudentExistsMessage);

                        AlertDialog.Builder adb2 = new AlertDialog.Builder(EditStudent.this);
                        adb2.setTitle(alertTitle);
                        adb2.setMessage(alertString);
                        adb2.setPositiveButton(getString(R.string.Dismiss), new EditStudentDismissListener(EditStudent.this));
                        adb2.show();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles only request 101. A grant opens the contact picker, whose result returns as request
     * 10. A denial for which no rationale should be shown leads to a dialog offering the app
     * settings; other denials do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != 101)
        {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Intent showPicker = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(showPicker, 10);
        } else
        {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
            {
                String message = getString(R.string.ApprovePDFStorageDenied) +
                        getString(R.string.SelectAppSettings);

                // Point the user to the app settings
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.AppSettings), new EditStudentPermissionsListener(EditStudent.this))
                        .setNegativeButton(R.string.Exit, new EditStudentNoOpDialogListener(EditStudent.this));
                AlertDialog adb2 = adb.create();
                adb2.show();
            }
        }
    }

    /**
     * Runs after onCreate has built the views and loaded the record, so the saved text and choices
     * overwrite the freshly loaded values. Gender, language and advisor have no text box, so they
     * are restored into fields and their labels are redrawn here. The birth date and photo stay as
     * loaded.
     */
    @Override
    public void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        if (state != null)
        {
            firstNameField.setText(state.getString("firstName"));
            lastNameField.setText(state.getString("lastName"));
            phoneField.setText(state.getString("sPhone"));
            emailField.setText(state.getString("sEmail"));
            phoneticNameField.setText(state.getString("sPhoneticName"));
            studentIdField.setText(state.getString("sId"));
            addressField.setText(state.getString("sAddress"));
            customValue1Field.setText(state.getString("custom1"));
            customValue2Field.setText(state.getString("custom2"));

            parent1NameField.setText(state.getString("p1Name"));
            parent1Phone1Field.setText(state.getString("p1Phone1"));
            parent1Phone2Field.setText(state.getString("p1Phone2"));
            parent1EmailField.setText(state.getString("p1Email"));
            parent1Messages = state.getString("p1Messages");

            parent2NameField.setText(state.getString("p2Name"));
            parent2Phone1Field.setText(state.getString("p2Phone1"));
            parent2Phone2Field.setText(state.getString("p2Phone2"));
            parent2EmailField.setText(state.getString("p2Email"));
            parent2Messages = state.getString("p2Messages");

            gender = state.getString("sGender");
            if (gender.equals("M"))
            {
                genderView.setText(getString(R.string.Male));
                if (darkMode)
                {
                    genderView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    genderView.setTextColor(getColor(R.color.ToolBarColor));
                }
            } else if (gender.equals("F"))
            {
                genderView.setText(getString(R.string.Female));
                if (darkMode)
                {
                    genderView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    genderView.setTextColor(getColor(R.color.ToolBarColor));
                }
            } else if (gender.equals("NB"))
            {
                genderView.setText(getString(R.string.NonBinary));
                if (darkMode)
                {
                    genderView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    genderView.setTextColor(getColor(R.color.ToolBarColor));
                }
            } else
            {
                genderView.setText(getString(R.string.NotSet));
                if (darkMode)
                {
                    genderView.setTextColor(getColor(R.color.UAColor));
                } else
                {
                    genderView.setTextColor(getColor(R.color.UAColor));
                }
            }


            phoneticLanguageFlag = state.getString("sLanguage");
            if (phoneticLanguageFlag.equals("0"))
            {
                if (darkMode)
                {
                    phoneticEnglishView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    phoneticEnglishView.setTextColor(getColor(R.color.ToolBarColor));
                }
                phoneticEnglishView.setTypeface(null, Typeface.BOLD);
                phoneticSpanishView.setTextColor(Color.rgb(220, 220, 220));
                phoneticSpanishView.setTypeface(null, Typeface.NORMAL);
            } else
            {
                phoneticEnglishView.setTextColor(Color.rgb(220, 220, 220));
                phoneticEnglishView.setTypeface(null, Typeface.NORMAL);
                if (darkMode)
                {
                    phoneticSpanishView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    phoneticSpanishView.setTextColor(getColor(R.color.ToolBarColor));
                }
                phoneticSpanishView.setTypeface(null, Typeface.BOLD);
            }

            advisorName = state.getString("sAdvisor");
            if (advisorName.equals(""))
            {
                advisorView.setText(getString(R.string.SelectAdvisorHeader));
            } else
            {
                advisorView.setText(advisorName);
            }

            // Labels follow the restored messaging values; an unrecognised value becomes "None".
            updateMessageLabels();

            if (!hasParentInfo())
            {
                showParentFieldsButton.setVisibility(View.VISIBLE);
                parentLayout1.setVisibility(View.GONE);
                parentLayout2.setVisibility(View.GONE);

            } else
            {
                showParentFieldsButton.setVisibility(View.GONE);
                parentLayout1.setVisibility(View.VISIBLE);
                parentLayout2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves the text of every box plus the gender, language, advisor and messaging choices, which
     * live only in fields. onRestoreInstanceState reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        state.putString("firstName", firstNameField.getText().toString());
        state.putString("lastName", lastNameField.getText().toString());
        state.putString("sPhone", phoneField.getText().toString());
        state.putString("sEmail", emailField.getText().toString());
        state.putString("sPhoneticName", phoneticNameField.getText().toString());
        state.putString("sId", studentIdField.getText().toString());
        state.putString("sAddress", addressField.getText().toString());
        state.putString("sGender", gender);
        state.putString("sLanguage", phoneticLanguageFlag);
        state.putString("sAdvisor", advisorName);
        state.putString("custom1", customValue1Field.getText().toString());
        state.putString("custom2", customValue2Field.getText().toString());

        state.putString("p1Name", parent1NameField.getText().toString());
        state.putString("p1Phone1", parent1Phone1Field.getText().toString());
        state.putString("p1Phone2", parent1Phone2Field.getText().toString());
        state.putString("p1Email", parent1EmailField.getText().toString());
        state.putString("p1Messages", parent1Messages);

        state.putString("p2Name", parent2NameField.getText().toString());
        state.putString("p2Phone1", parent2Phone1Field.getText().toString());
        state.putString("p2Phone2", parent2Phone2Field.getText().toString());
        state.putString("p2Email", parent2EmailField.getText().toString());
        state.putString("p2Messages", parent2Messages);
    }

    /**
     * Rebuilds the Dropbox client on every start from the stored token. With no token,
     * dropboxToken is null and Done starts no upload.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        dropboxToken = preferences.getString("dropboxToken", null);

        if (dropboxToken != null)
        {
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
        }
    }

    /**
     * Rebuilds the advisor list from the "advisors" preference, where each advisor takes four
     * parts after the leading blank and the name is the first of them. " ,Ann,a,b,c,Bo,d,e,f, "
     * splits into 10 parts, so (10 - 2) / 4 = 2 advisors, with names at indexes 1 and 5. Empty
     * names are skipped so the menu ids stay contiguous. With no names, a toast is shown instead
     * of the menu.
     */
    public void openAdvisorPicker()
    {
        String preferenceString = preferences.getString("advisors", " , ");

        String[] preferenceArray = preferenceString.split(",");
        // Each advisor takes four entries; the name is the first of them
        int contactCount2 = (preferenceArray.length - 2) / 4;

        advisorCount = 0;

        for (int h = 0; h < contactCount2; h++)
        {
            if (!preferenceArray[1 + h * 4].equals(""))
            {
                advisorNames[advisorCount] = preferenceArray[1 + h * 4];
                advisorCount += 1;
            }
        }

        if (advisorCount > 0)
        {
            showAdvisorMenu(advisorView);
        } else
        {
            Toast toast = Toast.makeText(this, getString(R.string.NoAdvisorsAvailable), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Sets each parent's messaging label from its value. Any value other than "Email", "SMS" or
     * "Both" is changed to "None" with flag "0", so a missing or unknown value is saved as None.
     */
    public void updateMessageLabels()
    {
        if (parent1Messages.equals("Email"))
        {
            parent1MessagesView.setText(getString(R.string.Email));
        } else if (parent1Messages.equals("SMS"))
        {
            parent1MessagesView.setText(getString(R.string.SMS));
        } else if (parent1Messages.equals("Both"))
        {
            parent1MessagesView.setText(getString(R.string.EmailAndSMS));
        } else
        {
            parent1Messages = "None";
            parent1MessagesFlag = "0";
            parent1MessagesView.setText(getString(R.string.None));
        }

        if (parent2Messages.equals("Email"))
        {
            parent2MessagesView.setText(getString(R.string.Email));
        } else if (parent2Messages.equals("SMS"))
        {
            parent2MessagesView.setText(getString(R.string.SMS));
        } else if (parent2Messages.equals("Both"))
        {
            parent2MessagesView.setText(getString(R.string.EmailAndSMS));
        } else
        {
            parent2Messages = "None";
            parent2MessagesFlag = "0";
            parent2MessagesView.setText(getString(R.string.None));
        }
    }

    /**
     * Shows the student's photo as a circular thumbnail. An existing student's file is named from
     * the original name and ID; a new student's file is TempPhoto.jpg. Without a readable file, a
     * circle filled with the accent colour is shown. extractThumbnail scales and centre-crops to
     * size x size, so a 1333 x 1000 photo keeps its central square.
     */
    public void updatePhoto()
    {
        String photoName2;
        if (!newStudent)
        {
            photoName2 = originalFirstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + originalLastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + originalStudentId.replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
        } else
        {
            photoName2 = "TempPhoto.jpg";
        }
        String photoPath2 = getExternalFilesDir(null) + "/Photos/" + photoName2;
        final Bitmap mContactBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Drawable mDefaultDrawable = new ColorDrawable(Color.TRANSPARENT);
        final Canvas canvas = new Canvas(mContactBitmap);
        if (darkMode)
        {
            canvas.drawColor(getColor(R.color.ToolBarColorDark));
        } else
        {
            canvas.drawColor(getColor(R.color.ToolBarColor));
        }
        mDefaultDrawable.setBounds(0, 0, size, size);
        mDefaultDrawable.draw(canvas);
        final RoundedBitmapDrawable drawable3 = RoundedBitmapDrawableFactory.create(getResources(), mContactBitmap);
        drawable3.setCircular(true);

        if (new File(photoPath2).exists())
        {
            try
            {
                BitmapDrawable testDrawable2 = new BitmapDrawable(getResources(), photoPath2);
                Bitmap resizedTemp4 = testDrawable2.getBitmap();
                Bitmap resizedTemp5 = ThumbnailUtils.extractThumbnail(resizedTemp4, size, size);
                RoundedBitmapDrawable drawableTemp = RoundedBitmapDrawableFactory.create(getResources(), resizedTemp5);
                drawableTemp.setCircular(true);
                photoView.setImageDrawable(drawableTemp);
            } catch (Exception h)
            {
                photoView.setImageDrawable(drawable3);
            }
        } else
        {
            photoView.setImageDrawable(drawable3);
        }
    }

    /**
     * Lists the first advisorCount names with item ids equal to their index, so a choice maps
     * straight back into advisorNames and sets both the label and advisorName.
     */
    public void showAdvisorMenu(View v)
    {
        PopupMenu popup = new PopupMenu(EditStudent.this, v);
        for (int d = 0; d < advisorCount; d++)
        {
            popup.getMenu().add(Menu.NONE, d, Menu.NONE, advisorNames[d]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                advisorView.setText(advisorNames[item.getItemId()]);
                advisorName = advisorNames[item.getItemId()];
                return true;
            }
        });
        popup.show();
    }

    /**
     * Chooses between two gender menus by whether the default locale's language code contains
     * "en". A choice shows its label and stores "F", "M" or "NB", the codes loadStudentFields
     * recognises; other items are left unhandled.
     */
    public void showGenderMenu(View v)
    {
        String language = Locale.getDefault().getLanguage();

        PopupMenu popupMenu = new PopupMenu(EditStudent.this, v);
        if (language.contains("en"))
        {
            popupMenu.inflate(R.menu.menu_simple_gender_options2);
        } else
        {
            popupMenu.inflate(R.menu.menu_simple_gender_options);
        }


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.Female:
                        genderView.setText(getString(R.string.Female));
                        gender = "F";
                        if (darkMode)
                        {
                            genderView.setTextColor(getColor(R.color.ToolBarColorDark));
                        } else
                        {
                            genderView.setTextColor(getColor(R.color.ToolBarColor));
                        }
                        return true;
                    case R.id.Male:
                        genderView.setText(getString(R.string.Male));
                        gender = "M";
                        if (darkMode)
                        {
                            genderView.setTextColor(getColor(R.color.ToolBarColorDark));
                        } else
                        {
                            genderView.setTextColor(getColor(R.color.ToolBarColor));
                        }
                        return true;
                    case R.id.NonBinary:
                        genderView.setText(getString(R.string.NonBinary));
                        gender = "NB";
                        if (darkMode)
                        {
                            genderView.setTextColor(getColor(R.color.ToolBarColorDark));
                        } else
                        {
                            genderView.setTextColor(getColor(R.color.ToolBarColor));
                        }
                        return true;

                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Builds the photo menu. Camera is hidden when the device has no camera, and Crop and Delete
     * are hidden when the photo file does not exist. The path uses the firstName, lastName and
     * studentId fields, which equal the loaded values until Done, so it names the same file as
     * updatePhoto.
     */
    public void showPhotoMenu(View v)
    {
        String firstName2 = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName2 = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
        String studentId2 = studentId.replaceAll("[\\\\/?:\"*><|]", "-");

        String photoName2;
        if (!newStudent)
        {
            photoName2 = firstName2 + "_" + lastName2 + "_" + studentId2 + ".jpg";
        } else
        {
            photoName2 = "TempPhoto.jpg";
        }
        String photoPath2 = getExternalFilesDir(null) + "/Photos/" + photoName2;

        File file = new File(photoPath2);

        PopupMenu popup = new PopupMenu(EditStudent.this, v);

        popup.inflate(R.menu.menu_simple_photo_options);

        Menu popupMenu = popup.getMenu();

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
        {
            MenuItem cameraOption = popupMenu.findItem(R.id.Camera);
            cameraOption.setVisible(false);
        }

        if (!file.exists())
        {
            MenuItem cropOption = popupMenu.findItem(R.id.Crop);
            cropOption.setVisible(false);

            MenuItem deleteOption = popupMenu.findItem(R.id.Delete);
            deleteOption.setVisible(false);
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.Camera:
                    {
                        // The camera writes the full photo into TempPhoto.jpg through a
                        // FileProvider URI whose authority is the package name plus ".provider".
                        // Every app that can handle the intent is granted read and write access to
                        // that URI, and the result returns as request 1.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String path = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                        File tempPicture = new File(path);

                        Uri photoUri = FileProvider.getUriForFile(EditStudent.this, getApplicationContext().getPackageName() + ".provider", tempPicture);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        List<ResolveInfo> resInfoList = getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList)
                        {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        try
                        {
                            startActivityForResult(intent, 1);
                        } catch (Exception k)
                        {
                        }
                        return true;
                    }

                    case R.id.Crop:
                    {
                        String firstName4 = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String lastName4 = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String studentId4 = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                        String photoName4 = !newStudent ? firstName4 + "_" + lastName4 + "_" + studentId4 + ".jpg" : "TempPhoto.jpg";
                        String photoPath4 = getExternalFilesDir(null) + "/Photos/" + photoName4;
                        File file3 = new File(photoPath4);

                        // Asks a crop activity for a 1:1 crop at 256 x 256, written back over the
                        // same file through EXTRA_OUTPUT; the result returns as request 3. Without
                        // a crop activity, the exception is ignored and nothing happens.
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        Uri photoUri2 = FileProvider.getUriForFile(EditStudent.this, getApplicationContext().getPackageName() + ".provider", file3);
                        cropIntent.setDataAndType(photoUri2, "image/*");
                        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri2);

                        cropIntent.putExtra("crop", "true");
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        cropIntent.putExtra("outputX", 256);
                        cropIntent.putExtra("outputY", 256);
                        cropIntent.putExtra("return-data", true);
                        try
                        {
                            startActivityForResult(cropIntent, 3);
                        } catch (ActivityNotFoundException e)
                        {
                        }
                        return true;
                    }

                    case R.id.Delete:
                    {
                        String firstName3 = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String lastName3 = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String studentId3 = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                        String photoName3 = !newStudent ? firstName3 + "_" + lastName3 + "_" + studentId3 + ".jpg" : "TempPhoto.jpg";
                        String photoPath3 = getExternalFilesDir(null) + "/Photos/" + photoName3;

                        // Deletes the file and redraws, so the view falls back to the plain
                        // circle.
                        File file2 = new File(photoPath3);
                        if (file2.exists())
                        {
                            file2.delete();
                            updatePhoto();
                        }
                        return true;
                    }

                    case R.id.Gallery:
                    {
                        // Opens a chooser for any image provider; the picked picture returns as
                        // request 2.
                        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        try
                        {
                            startActivityForResult(Intent.createChooser(pickPhoto, getString(R.string.SelectPhotoGallery)), 2);
                        } catch (Exception l)
                        {
                        }
                        return true;
                    }

                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    // Uploads the student's photo to Dropbox
    public class DropboxUploadTask extends AsyncTask
    {
        /**
         * Set in doInBackground to the local file being uploaded.
         */
        public File photoFile;

        public DropboxUploadTask()
        {
        }

        /**
         * Runs on a background thread. It builds the photo file name from the current name and ID
         * fields, the same way local photo files are named, and uploads that file to /Photos/ in
         * Dropbox, overwriting any file with the same name. The parameters are not read, failures
         * are logged, and nothing is returned.
         */
        @Override
        public Object doInBackground(Object[] params)
        {
            String firstName2 = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
            String lastName2 = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
            String studentId2 = studentId.replaceAll("[\\\\/?:\"*><|]", "-");

            String photoDirectory = getExternalFilesDir(null) + "/Photos/";
            photoFile = new File(photoDirectory, firstName2 + "_" + lastName2 + "_" + studentId2 + ".jpg");

            try (InputStream inputStream = new FileInputStream(photoFile))
            {
                dropboxClient.files().uploadBuilder("/Photos/" + firstName2 + "_" + lastName2 + "_" + studentId2 + ".jpg")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException ex)
            {
                Log.e("TAPro33", ex.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o)
        {
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    public interface Callback
    {
    }
}
