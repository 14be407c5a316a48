package com.apps.ips.teacheraidepro3;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.listeners.DialogBuilderUtil;
import app.listeners.ExternalPathBuilder;
import app.listeners.FileUtils;
import app.listeners.LayoutSizer;
import app.listeners.RegexReplaceAppender;
import app.listeners.RoundedBitmapHelper;
import app.listeners.SeatingChartRenderer;
import app.listeners.StringBuilderAppender;
import iaplistener.ActivityCallback;
import com.amazon.device.iap.PurchasingListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {
    // Class-level flags
    public boolean useGoogleDocs;
    public boolean premiumUnlocked = false;
    public boolean commentPerRow;
    public boolean autoAdvance;
    public boolean darkMode = false;
    public boolean settingsChanged = false;
    public boolean backupPending = false;
    public boolean dataChanged;

    public long referenceDateMillis = 1656572400000L;
    public String pendingText = "";
    public int pendingCount = 0;

    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    // Display/layout state
    public Calendar calendar;
    public int textSize;
    public int padding, headerHeight, thumbnailSize;
    public TypedValue selectableBackground;

    // Grid data arrays (indexed by row then column)
    public String[][] assignmentComments = new String[201][200];

    public TextView[] captionViews = new TextView[201];
    public TextView[][] commentViews = new TextView[201][200];
    public LinearLayout[] columnLayouts = new LinearLayout[200];

    public int cellWidth = 0;

    /**
     * This expects row views to exist for every index below studentCount.
     */
    public void clearSelection() {
        for (int i = 0; i < studentCount; ++i) {
            selectedFlags[i] = false;
            rowLayouts[i].setBackgroundResource(2131230813);
            rowBackgrounds[i].setBackgroundResource(2131230813);
        }
        if (autoAdvance) {
            updateRowBackgrounds();
        }
    }

    public void exportStudentReport(int col) {
        SeatingChartRenderer dateFormatter = new SeatingChartRenderer();
        String dateText = dateFormatter.formatMonthName(this, dateMillis[col]) + "_" + dateFormatter.formatDayOfMonth(this, dateMillis[col]);
        StringBuilder nameBuilder = new StringBuilder();
        // The "*!" sequence is turned back into a comma before the pattern strips the characters
        // that are not allowed in file names.
        RegexReplaceAppender.replaceAndAppend(classNames[currentPeriod].replace("*!", ","), "[\\\\/?:\"*><|]", "", nameBuilder, "_");
        final String fileName = nameBuilder.append(dateText).append("_Attendance_Report.pdf").toString();
        final WebView webView = new WebView(this);
        // The view is never attached to a window, so it is given a fixed 1000 by 1400 size. The
        // 1400 height is the same limit the picture listener checks before shrinking.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL((String) null, this.buildAttendanceHtml(this.currentPeriod, col), "text/html", "utf-8", (String) null);
        webView.setPictureListener(new WebView.PictureListener() {
            private boolean pictureHandled = false;

            public void onNewPicture(WebView view, Picture picture) {
                int progress = view.getProgress();
                // The listener fires on every redraw. Work starts only when loading is complete
                // and the content has a measured height.
                if (progress == 100) {
                    int contentHeight = view.getContentHeight();
                    if (contentHeight > 0) {
                        // pictureHandled lets the page shrink only once. The next completed
                        // picture goes to the export branch even if the height is still above
                        // 1400.
                        if (view.getContentHeight() > 1400 && !this.pictureHandled) {
                            // Shrink the page so its full height fits into one PDF page
                            int scale = (int) ((double) (140000 / view.getContentHeight() - 1));
                            // Worked numbers for the shrink, with integer division: a content
                            // height of 2800 gives 140000 / 2800 - 1 = 49, so the page is drawn at
                            // 49 percent. A height of 1401 gives 99. Since this branch needs a
                            // height above 1400, the scale always stays below 100.
                            webView.setInitialScale(scale);
                            webView.getSettings().setLoadWithOverviewMode(false);
                            webView.getSettings().setUseWideViewPort(false);
                            webView.invalidate();
                            this.pictureHandled = true;
                        } else {
                            // Removing the listener first makes this export run once, even though
                            // later redraws would call onNewPicture again.
                            view.setPictureListener((WebView.PictureListener) null);
                            final File pdfFile = new File(TeacherAidePro.this.getExternalFilesDir((String) null) + "/PDF/" + fileName);
                            // Any earlier report with the same class and date name is removed
                            // before the new one is written.
                            if (pdfFile.exists()) {
                                pdfFile.delete();
                            }

                            // The path here is relative to the external files dir, and it resolves
                            // to the same file as pdfFile. That keeps the URI built on success
                            // pointing at the file that was written.
                            PdfExporter.export(TeacherAidePro.this, webView, TeacherAidePro.this.getExternalFilesDir((String) null),
                                    new StringBuilder("/PDF/").append(fileName).toString(), false, new PdfExporter.PdfExportCallback() {
                                public void onSuccess(String path) {
                                    // The authority must match the FileProvider declared for the
                                    // package with the ".provider" suffix, or getUriForFile
                                    // throws.
                                    Uri uri = FileProvider.getUriForFile(TeacherAidePro.this,
                                            TeacherAidePro.this.getApplicationContext().getPackageName() + ".provider",
                                            pdfFile);
                                    // This runs before useGoogleDocs is read just below, so any
                                    // update it makes applies to this intent.
                                    TeacherAidePro.this.checkGoogleDocs();
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(uri, "application/pdf");
                                    if (TeacherAidePro.this.useGoogleDocs) {
                                        intent.setPackage("com.google.android.apps.docs");
                                    }

                                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the
                                    // viewer app read the content URI.
                                    intent.setFlags(1);
                                    TeacherAidePro.this.startActivity(intent);
                                }

                                public void onFailure() {
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    /**
     * The col parameter indexes the student arrays. The photo is looked up as
     * Photos/first_last_id.jpg, with characters not allowed in file names turned into "-". If the
     * file is missing or cannot be decoded, a gray circle with the initials is shown instead.
     */
    public void loadPhotoTile(int col) {
        String firstName = this.firstNames[col].replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName = this.lastNames[col].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentId = this.studentIds[col].replaceAll("[\\\\/?:\"*><|]", "-");
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(this.getExternalFilesDir((String) null));
        pathBuilder.append("/Photos/");
        pathBuilder.append(firstName);
        StringBuilderAppender.appendAll(pathBuilder, "_", lastName, "_", studentId);
        pathBuilder.append(".jpg");
        String photoPath = pathBuilder.toString();
        Bitmap bitmap = Bitmap.createBitmap(this.thumbnailSize, this.thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A darker gray placeholder is used in dark mode.
        if (this.darkMode) {
            canvas.drawColor(Color.rgb(100, 100, 100));
        } else {
            canvas.drawColor(Color.rgb(200, 200, 200));
        }

        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        RoundedBitmapDrawable placeholder = RoundedBitmapHelper.createCircular(this.getResources(), bitmap, true);
        if (FileUtils.fileExists(photoPath)) {
            RoundedBitmapDrawable rounded;
            try {
                Bitmap photo = (new BitmapDrawable(this.getResources(), photoPath)).getBitmap();
                photo = ThumbnailUtils.extractThumbnail(photo, this.thumbnailSize, this.thumbnailSize);
                rounded = RoundedBitmapDrawableFactory.create(this.getResources(), photo);
                rounded.setCircular(true);
                // The caption is cleared so initials do not overlap a real photo.
                this.captionViews[col].setText("");
                fadeInImage(this.getApplicationContext(), this.photoViews[col], rounded);
            } catch (Exception ex) {
                fadeInImage(this.getApplicationContext(), this.photoViews[col], placeholder);
                String initials = "";
                if (this.firstNames[col].length() > 0) {
                    initials = this.firstNames[col].substring(0, 1);
                }

                if (this.lastNames[col].length() > 0) {
                    initials = new StringBuilder(initials).append(this.lastNames[col].substring(0, 1)).toString();
                }

                this.captionViews[col].setText(initials);
            }
        } else {
            fadeInImage(this.getApplicationContext(), this.photoViews[col], placeholder);
            String initials = "";
            // Initials examples: "Ann" and "Lee" give "AL". An empty first name gives "L". Two
            // empty names leave an empty caption.
            if (this.firstNames[col].length() > 0) {
                initials = this.firstNames[col].substring(0, 1);
            }

            if (this.lastNames[col].length() > 0) {
                initials = new StringBuilder(initials).append(this.lastNames[col].substring(0, 1)).toString();
            }

            this.captionViews[col].setText(initials);
        }

    }

    /**
     * Resizes the cells that already exist, creates missing cell views on demand, and then lays
     * out and fills either the full grid or the single-column view. columnCount is 1 unless
     * commentPerRow is set.
     */
    public void rebuildGrid(boolean scrollToSelected) {
        int columnCount = this.commentPerRow ? (this.attendanceMode ? this.entryCount : this.assignmentCount2) : 1;
        // Worked numbers: with density 2 and headerHeight 80, rowHeight is 80 + 60 = 140. Each
        // score and comment half is 70, and commentHeight is 200 + 40 = 240.
        int rowHeight = this.headerHeight + (int) ((float) 30 * this.density);
        int commentHeight = (int) ((float) 100 * this.density) + this.headerHeight / 2;

        // Existing cells are resized first, because cellWidth and headerHeight may have changed
        // since they were built.
        for (int i = 0; i < this.builtRows; ++i) {
            for (int col = 0; col < this.builtColumns; ++col) {
                this.scoreViews[i][col].setWidth(this.cellWidth);
                this.scoreViews[i][col].setHeight(rowHeight / 2);
                this.cellContainers[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                this.cellRows[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
            }
        }

        // Rows are added first, and only for the columns already built. The column step below then
        // loops over the updated builtRows, so new rows also receive any new columns.
        if (this.studentCount > this.builtRows) {
            for (int i = this.builtRows; i < this.studentCount; ++i) {
                this.rowBackgrounds[i] = new LinearLayout(this);
                this.rowBackgrounds[i].setOrientation(0);
                // 8388627 is Gravity.START | CENTER_VERTICAL. Orientation 0 is horizontal and 1 is
                // vertical.
                this.rowBackgrounds[i].setGravity(8388627);
                this.rowBackgrounds[i].setBackgroundResource(2131230813);
                LayoutSizer.setSize(-1, rowHeight, this.rowBackgrounds[i]);

                for (int j = 0; j < this.builtColumns; ++j) {
                    this.cellPanels[i][j] = new LinearLayout(this);
                    this.cellPanels[i][j].setOrientation(1);
                    this.cellPanels[i][j].setGravity(16);
                    this.cellContainers[i][j] = new LinearLayout(this);
                    this.cellContainers[i][j].setOrientation(1);
                    this.cellContainers[i][j].setPadding(0, this.padding / 2, 0, 0);
                    this.cellContainers[i][j].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    this.scoreViews[i][j] = new TextView(this);
                    this.scoreViews[i][j].setSingleLine(true);
                    this.scoreViews[i][j].setWidth(this.cellWidth);
                    this.scoreViews[i][j].setHeight(rowHeight / 2);
                    // Tag encodes row * 1000 + column
                    this.scoreViews[i][j].setTag(i * 1000 + j);
                    this.scoreViews[i][j].setTextSize((float) this.textSize);
                    this.scoreViews[i][j].setGravity(17);
                    this.scoreViews[i][j].setOnClickListener(this.gradeClickListener);
                    this.scoreViews[i][j].setOnLongClickListener(this.cellLongClickListener);
                    this.cellContainers[i][j].addView(this.scoreViews[i][j]);
                    this.cellRows[i][j] = new LinearLayout(this);
                    this.cellRows[i][j].setOrientation(1);
                    this.cellRows[i][j].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    // This tag is the same as the score view tag, so a comment click resolves to
                    // the same cell. For example, row 3, column 12 gives 3012. Columns stay below
                    // 200, under 1000, so dividing by 1000 and taking the remainder recovers both
                    // parts without clashes.
                    this.cellRows[i][j].setTag(i * 1000 + j);
                    this.cellRows[i][j].setClickable(true);
                    this.cellRows[i][j].setBackgroundResource(this.selectableBackground.resourceId);
                    this.cellRows[i][j].setOnClickListener(this.commentClickListener);
                    this.commentViews[i][j] = new TextView(this);
                    this.commentViews[i][j].setTextSize((float) (this.textSize - 3));
                    this.commentViews[i][j].setGravity(17);
                    this.commentViews[i][j].setHeight(commentHeight);
                    this.commentViews[i][j].setMaxLines(2);
                    this.cellRows[i][j].addView(this.commentViews[i][j]);
                    this.cellPanels[i][j].addView(this.cellContainers[i][j]);
                    this.cellPanels[i][j].addView(this.cellRows[i][j]);
                }
            }

            // builtRows and builtColumns only ever grow. Views past the current counts are kept
            // and reused instead of being recreated.
            this.builtRows = this.studentCount;
        }

        if (columnCount > this.builtColumns) {
            for (int i = 0; i < this.builtRows; ++i) {
                for (int col = this.builtColumns; col < columnCount; ++col) {
                    this.cellPanels[i][col] = new LinearLayout(this);
                    this.cellPanels[i][col].setOrientation(1);
                    this.cellPanels[i][col].setGravity(16);
                    this.cellContainers[i][col] = new LinearLayout(this);
                    this.cellContainers[i][col].setOrientation(1);
                    this.cellContainers[i][col].setPadding(0, this.padding / 2, 0, 0);
                    this.cellContainers[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    this.scoreViews[i][col] = new TextView(this);
                    this.scoreViews[i][col].setSingleLine(true);
                    this.scoreViews[i][col].setWidth(this.cellWidth);
                    this.scoreViews[i][col].setHeight(rowHeight / 2);
                    this.scoreViews[i][col].setTag(i * 1000 + col);
                    this.scoreViews[i][col].setTextSize(1, (float) this.textSize);
                    this.scoreViews[i][col].setGravity(17);
                    this.scoreViews[i][col].setOnClickListener(this.gradeClickListener);
                    this.scoreViews[i][col].setOnLongClickListener(this.cellLongClickListener);
                    this.cellContainers[i][col].addView(this.scoreViews[i][col]);
                    this.cellRows[i][col] = new LinearLayout(this);
                    this.cellRows[i][col].setOrientation(1);
                    this.cellRows[i][col].setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, rowHeight / 2));
                    this.cellRows[i][col].setTag(i * 1000 + col);
                    this.cellRows[i][col].setOnClickListener(this.commentClickListener);
                    this.cellRows[i][col].setClickable(true);
                    this.cellRows[i][col].setBackgroundResource(this.selectableBackground.resourceId);
                    this.commentViews[i][col] = new TextView(this);
                    this.commentViews[i][col].setTextSize(1, (float) (this.textSize - 3));
                    this.commentViews[i][col].setGravity(17);
                    this.commentViews[i][col].setHeight(commentHeight);
                    this.commentViews[i][col].setMaxLines(2);
                    this.cellRows[i][col].addView(this.commentViews[i][col]);
                    this.cellPanels[i][col].addView(this.cellContainers[i][col]);
                    this.cellPanels[i][col].addView(this.cellRows[i][col]);
                }
            }

            this.builtColumns = columnCount;
        }

        // Attendance mode and grade mode use different summary and cell fillers. In each mode,
        // commentPerRow picks between the full grid and the single-column view.
        if (this.attendanceMode) {
            this.updateStatusSummaries();
            if (this.commentPerRow) {
                this.layoutTabs();
                this.layoutRowsInGrid();
                this.updateAssignmentHeaders();
                this.updateCells();
                if (scrollToSelected) {
                    this.scrollToSelectedColumn();
                }
            } else {
                this.prepareSingleColumnView();
                this.layoutFirstColumn();
                this.updateNavButtons();
                this.updateInfoPanel();
                this.updateCommentColumn();
            }
        } else {
            this.computeAverages();
            this.updateStudentSummaries();
            if (this.commentPerRow) {
                this.layoutTabs();
                this.layoutRowsInGrid();
                this.updateHeaders();
                this.populateGrid();
                if (scrollToSelected) {
                    this.scrollToSelectedColumn();
                }
            } else {
                this.prepareSingleColumnView();
                this.layoutFirstColumn();
                this.updateNavButtons();
                this.updateSelectedAssignmentHeader();
                this.updateScoreColumn();
            }
        }

        // Row highlighting is reapplied last, because the layout steps above rebuild the rows.
        if (this.autoAdvance) {
            this.updateRowBackgrounds();
        }

    }

    /**
     * mkdirs creates missing parents, so the PDF subfolders do not depend on the order of these
     * checks. The mkdirs results are ignored.
     */
    public void createAppDirectories() {
        File userBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/UserBackup"));
        File autoBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/AutoBackup"));
        File settingsBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/SettingsBackup"));
        File pdfDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/PDF"));
        File progressReportsDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/PDF/ProgressReports"));
        File seatingChartsDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/PDF/SeatingCharts"));
        File groupsDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/PDF/Groups"));
        File atRiskDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/PDF/AtRisk"));
        File photosDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/Photos"));
        File csvExportDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/CSVExport"));
        File cloudBackupDir = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/CloudBackup"));
        if (!userBackupDir.exists()) {
            userBackupDir.mkdirs();
        }

        if (!autoBackupDir.exists()) {
            autoBackupDir.mkdirs();
        }

        if (!settingsBackupDir.exists()) {
            settingsBackupDir.mkdirs();
        }

        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }

        if (!progressReportsDir.exists()) {
            progressReportsDir.mkdirs();
        }

        if (!seatingChartsDir.exists()) {
            seatingChartsDir.mkdirs();
        }

        if (!groupsDir.exists()) {
            groupsDir.mkdirs();
        }

        if (!atRiskDir.exists()) {
            atRiskDir.mkdirs();
        }

        if (!csvExportDir.exists()) {
            csvExportDir.mkdirs();
        }

        if (!photosDir.exists()) {
            photosDir.mkdirs();
        }

        if (!cloudBackupDir.exists()) {
            cloudBackupDir.mkdirs();
        }

        // The share graphic is written only once, scaled to 1024 by 500 and saved as a JPEG at
        // quality 90.
        File shareGraphicFile = new File(ExternalPathBuilder.buildExternalPath(this, (String) null, new StringBuilder(), "/sharegraphic.jpg"));
        if (!shareGraphicFile.exists()) {
            Bitmap shareGraphic = Bitmap.createScaledBitmap(((BitmapDrawable) this.getDrawable(R.drawable.share_graphic)).getBitmap(), 1024, 500, true);

            try {
                FileOutputStream stream = new FileOutputStream(shareGraphicFile);
                shareGraphic.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                stream.close();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Each row is cleared before its cells are added again. A view that still has a parent cannot
     * be added elsewhere, because addView throws IllegalStateException.
     */
    public void layoutRowsInGrid() {
        gridContainer.removeAllViews();
        int columnCount = this.attendanceMode ? this.entryCount : this.assignmentCount2;
        for (int student = 0; student < this.studentCount; ++student) {
            this.rowBackgrounds[student].removeAllViews();
            if (this.commentPerRow) {
                this.rowBackgrounds[student].setPadding(0, 0, 0, 0);
            } else {
                this.rowBackgrounds[student].setPadding(0, 0, this.padding * 6, 0);
            }

            // reverseOrder places the last column first. layoutTabs applies the same order to the
            // headers so they stay above their cells.
            if (this.reverseOrder) {
                for (int col = columnCount - 1; col > -1; --col) {
                    this.rowBackgrounds[student].addView(this.cellPanels[student][col]);
                }
            } else {
                for (int col = 0; col < columnCount; ++col) {
                    this.rowBackgrounds[student].addView(this.cellPanels[student][col]);
                }
            }

            this.gridContainer.addView(this.rowBackgrounds[student]);
        }

    }

    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        DialogBuilderUtil.applyDialogSettings(alertDialogBuilder, title, message, false).setNegativeButton(this.getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Header columns are laid out in the same order as layoutRowsInGrid uses, so each header lines
     * up with its column of cells.
     */
    public void layoutTabs() {
        scrollRow.removeAllViews();

        int columnCount = this.attendanceMode ? this.entryCount : this.assignmentCount2;

        if (reverseOrder) {
            for (int col = columnCount - 1; col > -1; col--) {
                this.scrollRow.addView(columnLayouts[col]);
            }
        } else {
            for (int col = 0; col < columnCount; col++) {
                this.scrollRow.addView(columnLayouts[col]);
            }
        }

    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero based, so January
     * is 0. The static fields are set before the dialog is shown.
     */
    public void showDatePicker() {
        FragmentTransaction fragTransact = this.getFragmentManager().beginTransaction();
        DateSelectionListener listener = new DateSelectionListener() {
            public boolean dateSelected = false;
        };
        Calendar current = this.calendar;
        TeacherAideDatePickerFragment dialog = new TeacherAideDatePickerFragment();
        dialog.setCancelable(true);
        TeacherAideDatePickerFragment.appContext = this;
        TeacherAideDatePickerFragment.teacherAideCallback = listener;
        TeacherAideDatePickerFragment.year = current.get(1);
        TeacherAideDatePickerFragment.month = current.get(2);
        TeacherAideDatePickerFragment.day = current.get(5);
        Bundle args = new Bundle();
        args.putString("title", "Select date");
        dialog.setArguments(args);
        // A reference to the dialog is kept in backupCallbacks after it is shown.
        this.backupCallbacks = dialog;
        dialog.show(fragTransact, "DateDialogFragment");
        this.backupCallbacks.setCancelable(true);
    }

    /**
     * Only column 0 of each row is shown. For example, density 2 gives a right padding of 54 px
     * when commentPerRow is off.
     */
    public void layoutFirstColumn() {
        this.gridContainer.removeAllViews();
        int rightPadding = (int) (this.density * 27.0F);

        for (int student = 0; student < this.studentCount; ++student) {
            // Visibility 0 is VISIBLE. Column 0's comment row is shown again here.
            this.cellRows[student][0].setVisibility(0);
            this.rowBackgrounds[student].removeAllViews();
            if (this.commentPerRow) {
                this.rowBackgrounds[student].setPadding(0, 0, 0, 0);
            } else {
                this.rowBackgrounds[student].setPadding(0, 0, rightPadding, 0);
            }

            this.rowBackgrounds[student].addView(this.cellPanels[student][0]);
            this.gridContainer.addView(this.rowBackgrounds[student]);
        }

    }

    // Class-level UI/state fields
    public boolean attendanceMode;
    public boolean isAddingDay;
    public boolean isGrouped;
    public boolean reverseOrder;
    public float density;
    public Toolbar toolbar;
    public ImageView headerImage;
    public ImageView secondaryImage;
    public LinearLayout gridContainer;
    public LinearLayout scrollRow;
    public LinearLayout contentLayout;
    public int screenHeight;
    public int screenWidth2;
    public int lastSeenCount;
    public int selectedColumn;
    public TeacherAideDatePickerFragment backupCallbacks;

    public String[] attendanceLabels = new String[5];
    public int[] attendanceValues = new int[5];
    public int[] gradeRangeValues = new int[5];

    public int studentCount = 0;
    public int entryCount = 0;
    public int assignmentCount2 = 0;

    /**
     * currentPeriod indexes this array, which holds up to 20 class periods.
     */
    public String[] classNames = new String[20];
    public int currentPeriod = 0;

    public boolean[] selectedFlags = new boolean[201];

    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];

    public long[] dateMillis = new long[200];

    public ImageView[] photoViews = new ImageView[201];
    /**
     * The cell view arrays are parallel and indexed [student][column]. They hold up to 201
     * students and 200 columns, so studentCount and the column counts must stay within those
     * sizes.
     */
    public LinearLayout[][] cellPanels = new LinearLayout[201][200];
    public LinearLayout[][] cellContainers = new LinearLayout[201][200];
    public TextView[][] scoreViews = new TextView[201][200];
    public LinearLayout[][] cellRows = new LinearLayout[201][200];

    /**
     * These are the counts of rows and columns whose views have been created, as opposed to the
     * counts currently shown.
     */
    public int builtColumns = 0;
    public int builtRows = 0;

    public LinearLayout[] rowLayouts = new LinearLayout[201];
    public LinearLayout[] rowBackgrounds = new LinearLayout[201];

    public interface DateSelectionListener {
    }
}
