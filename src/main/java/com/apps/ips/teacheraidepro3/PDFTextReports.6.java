package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import app.listeners.ExternalDirAppender;
import app.listeners.ReportPathBuilder;
import app.listeners.ReportTextAppender;
import app.listeners.StringReplaceUtil;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
  public boolean darkMode = false;
  public float density;
  public int capacity = 200;
  /**
   * classIndex indexes this array, so it must stay below 20.
   */
  public String[] classNames = new String[20];
  public TextView classButton, nameTypeView, reportButton, dateRangeView, dateHeaderView;
  public int classIndex, currentTerm;
  public int reportIndex;
  public int studentCount;
  /**
   * These arrays are sized from capacity when the object is created. Changing capacity later does
   * not resize them, so studentCount must stay within 200.
   */
  public String[] firstNames = new String[capacity];
  public String[] lastNames = new String[capacity];
  public String[] studentIds = new String[capacity];
  public String[][] assignmentScores;
  public String[] assignmentNames;
  public int[] noteCounts;
  public String[][] noteDateLabels, noteTexts;
  public long[][] itemDates;
  public String reportType;
  public int assignmentCount, dateCount;
  public String nameType;
  public boolean categoryEnabled;
  public SharedPreferences prefs;
  public long startDate, endDate;
  public String filterType;
  public boolean isTrial, isPaid, hasGoogleDocs;
  public boolean isLoaded;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_blank, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar home button closes this screen.
    if (id == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // This runs after onCreate, so the views are already set up. reportType, nameType and
    // filterType must have been saved non-null, because they are compared with equals below.
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      reportType = savedInstanceState.getString("reportType");
      classIndex = savedInstanceState.getInt("reportClassInt");
      currentTerm = savedInstanceState.getInt("reportTermInt");
      nameType = savedInstanceState.getString("nameType");
      classButton.setText(classNames[classIndex]);
      if (reportType.equals("")) {
        reportButton.setText(getString(R.string.Select));
      } else {
        reportButton.setText(reportType);
      }
      boolean showDates = savedInstanceState.getBoolean("showDates");
      filterType = savedInstanceState.getString("dateRangeString");
      if (showDates) {
        dateHeaderView.setVisibility(View.VISIBLE);
        dateRangeView.setVisibility(View.VISIBLE);
        startDate = savedInstanceState.getLong("startDate");
        endDate = savedInstanceState.getLong("endDate");
        if (filterType.equals("all")) {
          dateRangeView.setText(getString(R.string.All));
        } else {
          Date firstDate = new Date(startDate);
          Date secondDate = new Date(endDate);
          // The on-screen range uses "d MMM yyyy", while the PDF title uses "MMM d, yyyy".
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
          dateRangeView.setText((simpleDateFormat.format(firstDate) + " - " + simpleDateFormat.format(secondDate)));
        }
      }
      if (nameType.equals("name")) {
        nameTypeView.setText(getString(R.string.UseName));
      } else if (nameType.equals("id")) {
        nameTypeView.setText(getString(R.string.UseId));
      } else {
        nameTypeView.setText(getString(R.string.UseNameAndID));
      }
      if (!reportType.equals("")) {
        if (darkMode) {
          reportButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
          reportButton.setTextColor(getColor(R.color.ToolBarColor));
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Each key here must match the key read back in onRestoreInstanceState.
    savedInstanceState.putString("reportType", reportType);
    savedInstanceState.putInt("reportClassInt", classIndex);
    savedInstanceState.putInt("reportTermInt", currentTerm);
    savedInstanceState.putString("nameType", nameType);
    // The date rows are saved as visible only when dateRangeView is actually shown on screen. The
    // dates themselves are always saved.
    if (dateRangeView.isShown()) {
      savedInstanceState.putBoolean("showDates", true);
    } else {
      savedInstanceState.putBoolean("showDates", false);
    }
    savedInstanceState.putLong("startDate", startDate);
    savedInstanceState.putLong("endDate", endDate);
    savedInstanceState.putString("dateRangeString", filterType);
  }
  public void createMissingAssignmentsPdf(){
    StringBuilder pdfBuilder = new StringBuilder();
    ExternalDirAppender.appendExternalDir(this, null, pdfBuilder, "/PDF/");
    // The pattern matches \ / ? : " * > < |, and each one is replaced by "-" so the class name can
    // be used in a file name. The same call is repeated when exporting, so both paths must stay in
    // step.
    String pdfPath = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfBuilder, "_Missing_Assignments.pdf");
    final File outFile = new File(pdfPath);
    // The old report is removed so the viewer opened after export sees the new file, because
    // onExported opens outFile rather than the path it is given.
    if (outFile.exists()){
      outFile.delete();
    }
    StringBuilder htmlBuilder = new StringBuilder();

    StringBuilder pathBuilder = new StringBuilder();
    pathBuilder.append(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
    File logoFile = new File(pathBuilder.toString());

    String pdfHeaderText = prefs.getString("pdfHeaderText","");
    if (logoFile.exists()){
      Resources res = getResources();
      String logoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
      BitmapDrawable bmd = new BitmapDrawable(res, logoPath);
      Bitmap mBitmap = bmd.getBitmap();
      int mWidth = mBitmap.getWidth();
      int mHeight = mBitmap.getHeight();
      // The logo is shown 50 pixels high with its aspect ratio kept. For a 300 by 150 logo,
      // scaledWidth is 100.
      int scaledWidth = (50 * mWidth)/mHeight;
      // The bitmap is encoded at four times the size it is displayed (400 by 200 for the example
      // above), so the logo stays sharp in the PDF.
      Bitmap b = Bitmap.createScaledBitmap(mBitmap,(scaledWidth * 4),(50 * 4),true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      b.compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] byteArray = baos.toByteArray();
      String encodedImage = BaseEncoding.base64().encode(byteArray);

      htmlBuilder.append("<TABLE BORDER=\"0\">");
      htmlBuilder.append("<TR><TD>");
      htmlBuilder.append("<img src=\"data:image/png;base64,"+encodedImage+"\" width=\""+scaledWidth+"\" height=\""+50+"\">" +
          "</TD>");
      htmlBuilder.append("<TD><I><FONT SIZE=3>");
      // Each "#!"-separated segment of the saved header text becomes its own line next to the
      // logo.
      String[] headerLines = pdfHeaderText.split("#!");
      for (int i = 0; i < headerLines.length; i++) {
        StringBuilder newLineBuilder = new StringBuilder();
        htmlBuilder.append(newLineBuilder.append(headerLines[i].replace("*!", ",")).append("<BR>").toString());
      }
      htmlBuilder.append("</I></TD></TR>");
      htmlBuilder.append("</TABLE>");
      htmlBuilder.append("<BR><BR>");
    } else if (!pdfHeaderText.equals("")){
      String[] headerLines = pdfHeaderText.split("#!");
      for (int i = 0; i < headerLines.length; i++) {
        StringBuilder newLineBuilder = new StringBuilder();
        htmlBuilder.append(newLineBuilder.append(headerLines[i].replace("*!", ",")).append("<BR>").toString());
      }
      htmlBuilder.append("<BR><BR>");
    }

    Locale currentLocale = Locale.getDefault();
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", currentLocale);
    String dateRange = simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate);
    // With the "all" filter, no date range is printed, even though startDate and endDate are still
    // formatted.
    if (filterType.equals("all")){
      dateRange = "";
    }
    htmlBuilder.append("<body style='margin:20;'>");
    htmlBuilder.append(classNames[classIndex]).append("&nbsp").append(getString(R.string.MissingAssignmentReport)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>");

    String css = "<style>\n" +
        "th.straight {color: #FFFFFF;}\n" +
        "th.roundRight {border-radius: 0 10px 0 0;\n" +
        "    color: #FFFFFF}\n" +
        "th.roundLR {border-radius: 10px 10px 0 0;\n" +
        "    color: #FFFFFF}\n" +
        "th.roundLeft {border-radius: 10px 0 0 0;\n" +
        "color: #FFFFFF}\n" +
        "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
        "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+
        ".watermark {\n" +
        "    position: absolute;\n" +
        "    color: #929292;\n" +
        "    opacity: 0.25;\n" +
        "    font-size: 130;\n" +
        "    width: 100%;\n" +
        "    top: 10%;    \n" +
        "    text-align: center;\n" +
        "    z-index: 0;\n" +
        "}"+
        "</style>\n\n";

    htmlBuilder.append(css);
    // The watermark is added only when the user is neither paid nor on trial.
    if (!isPaid && !isTrial) {
      ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
    }

    htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
    // The number of header cells follows nameType: two for "name", one for "id", three otherwise.
    // These must match the name cells in each data row below.
    if (nameType.equals("name")) {
      htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
      htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
    } else if (nameType.equals("id")) {
      htmlBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
    } else {
      htmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
      htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
      htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
    }
    StringBuilder newLineBuilder = new StringBuilder();
    newLineBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp");
    newLineBuilder.append("<FONT SIZE=3>");
    ReportTextAppender.appendString(this, R.string.MissingAssignmentReport, newLineBuilder, "&nbsp</B></TD>", htmlBuilder);
    htmlBuilder.append("</TR>");


    int printRows = 0;
    String missingList = "";
    for (int i = 0; i < studentCount; i++) {
      String bgColor;
      // printRows counts only students who were printed, so the stripes alternate across visible
      // rows and not across all students.
      if ((printRows % 2) == 0){
        bgColor = "BGCOLOR=\"#F5F5F5\"";
      } else {
        bgColor = "BGCOLOR=\"#EBEBEB\"";
      }
      int rowMissingCount = 0;
      for (int j = 0; j < assignmentCount; j++) {
        // Both MISSING and ABSENT scores count as missing. Every score from 0 to assignmentCount
        // for each student must be non-null.
        if (assignmentScores[i][j].equals("MISSING") ||
            assignmentScores[i][j].equals("ABSENT")){
          // Assignment names are separated by <BR>, with none before the first one.
          if (rowMissingCount > 0){
            missingList = missingList + "<BR>";
          }
          StringBuilder missingBuilder = new StringBuilder();
          missingBuilder.append(missingList).append("&nbsp");
          missingList = missingBuilder.append(assignmentNames[j].replace("*!", ",")).append("&nbsp").toString();
          rowMissingCount++;
        }
      }
      // Students with nothing missing get no row at all.
      if (rowMissingCount > 0){
        htmlBuilder.append("<TR " + bgColor + ">");
        if (nameType.equals("name")) {
          htmlBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] + "&nbsp" +"</B></TD>" +
              "<TD><B>"+ "<FONT SIZE=3>" + "&nbsp" + lastNames[i] + "&nbsp" +"</B></TD>");
        } else if (nameType.equals("id")) {
          htmlBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[i] +"&nbsp" +"</B></TD>");
        } else {
          htmlBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] +"&nbsp" +"</B></TD>" +
              "<TD><B>"+ "<FONT SIZE=3>" + "&nbsp" + lastNames[i] +"&nbsp" +"</B></TD>" +
              "<TD><B>"+ "<FONT SIZE=3>" + "&nbsp" + studentIds[i] +"&nbsp" +"</B></TD>");
        }
        htmlBuilder.append("<TD>" + missingList);
        htmlBuilder.append("</TD></TR>");
        printRows++;
      }
      // The list is reset for each student, whether or not a row was printed.
      missingList = "";
    }
    htmlBuilder.append("</TABLE>");
    final WebView webView  = new WebView(this);
    // The WebView is never attached to a window, so it gets an explicit 1000 by 1400 layout.
    // Content height is measured against that 1400 page height.
    webView.layout(0, 0, 1000, 1400);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);
    webView.setPictureListener(new WebView.PictureListener() {
      boolean scaledOnce = false;
      @Override
      public void onNewPicture(WebView view, Picture picture) {
        // Pictures can arrive before loading finishes or before any content is laid out. Acting
        // only at 100 percent progress with a non-zero height keeps a blank page from being
        // measured or exported.
        if (view.getProgress() == 100 && view.getContentHeight() > 0){
          // Shrink content taller than one page once, then export on the next render
          if (view.getContentHeight() > 1400 && !scaledOnce) {
            // Integer division runs before the value becomes a double. For a content height of
            // 2800, 140000 / 2800 = 50, minus 1 gives an initial scale of 49 percent, which fits
            // the content into the 1400-pixel page height.
            double contentScale = (140000 / view.getContentHeight()) - 1;
            int initScale = (int)contentScale;
            view.setInitialScale(initScale);
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);
            view.invalidate();
            scaledOnce = true;

          } else {
            // The listener is removed first so later redraws cannot start a second export of the
            // same file.
            view.setPictureListener(null);
            PdfExporter.export(PDFTextReports.this, webView, getExternalFilesDir(null),
                StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", new StringBuilder("/PDF/"), "_Missing_Assignments.pdf"), false, new PdfExporter.PdfExportCallback() {
              @Override
              public void onSuccess(String path) {
                // The authority is the package name plus ".provider". getUriForFile throws unless
                // a FileProvider with that authority covers this file's directory.
                Uri pdfUri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", outFile);
                checkGoogleDocsInstalled();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                if (hasGoogleDocs) {
                  intent.setPackage("com.google.android.apps.docs");
                }
                // setFlags replaces any earlier flags. The read grant lets the viewer app open the
                // content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
              }

              @Override
              public void onFailure() {
              }
            });
          }
        }
      }
    });
  }
  public void createStudentNotesPdf(){
    StringBuilder pdfBuilder = new StringBuilder();
    ExternalDirAppender.appendExternalDir(this, null, pdfBuilder, "/PDF/");
    String pdfPath = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfBuilder, "_Student_Notes.pdf");
    final File outFile = new File(pdfPath);
    if (outFile.exists()){
      outFile.delete();
    }
    String htmlBuilder = "";
    for (int i = 0; i < studentCount; i ++) {
      StringBuilder htmlBuilder1 = new StringBuilder();
      htmlBuilder1.append(htmlBuilder);

      StringBuilder htmlBuilder2 = new StringBuilder();
      StringBuilder pathBuilder = new StringBuilder();
      pathBuilder.append(ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
      File logoFile = new File(pathBuilder.toString());

      String pdfHeaderText = prefs.getString("pdfHeaderText", "");
      // The logo, header, CSS and watermark are rebuilt for every student, so each page carries
      // its own header.
      if (logoFile.exists()) {
        Resources res = getResources();
        String logoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
        BitmapDrawable bmd = new BitmapDrawable(res, logoPath);
        Bitmap mBitmap = bmd.getBitmap();
        int mWidth = mBitmap.getWidth();
        int mHeight = mBitmap.getHeight();
        int scaledWidth = (50 * mWidth) / mHeight;
        Bitmap b = Bitmap.createScaledBitmap(mBitmap, (scaledWidth * 4), (50 * 4), true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        String encodedImage = BaseEncoding.base64().encode(byteArray);
        htmlBuilder2.append("<TABLE BORDER=\"0\">");
        htmlBuilder2.append("<TR><TD>");
        htmlBuilder2.append("<img src=\"data:image/png;base64," + encodedImage + "\" width=\"" + scaledWidth + "\" height=\"" + 50 + "\">" +
            "</TD>");
        htmlBuilder2.append("<TD><I><FONT SIZE=2>");
        String[] headerLines = pdfHeaderText.split("#!");
        for (int i1 = 0; i1 < headerLines.length; i1++) {
          StringBuilder newLineBuilder = new StringBuilder();
          htmlBuilder2.append(newLineBuilder.append(headerLines[i1].replace("*!", ",")).append("<BR>").toString());
        }
        htmlBuilder2.append("</I></TD></TR>");
        htmlBuilder2.append("</TABLE>");
        htmlBuilder2.append("<BR><BR>");
      } else {
        if (!pdfHeaderText.equals("")) {
          String[] headerLines = pdfHeaderText.split("#!");
          for (int i1 = 0; i1 < headerLines.length; i1++) {
            StringBuilder newLineBuilder = new StringBuilder();
            htmlBuilder2.append(newLineBuilder.append(headerLines[i1].replace("*!", ",")).append("<BR>").toString());
          }
          htmlBuilder2.append("<BR><BR>");
        }
      }

      Locale currentLocale = Locale.getDefault();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", currentLocale);
      String dateRange = simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate);
      if (filterType.equals("all")) {
        dateRange = "";
      }
      htmlBuilder2.append("<body style='margin:20;'>");
      htmlBuilder2.append(classNames[classIndex]).append("&nbsp").append(getString(R.string.StudentNotes)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>");

      String css = "<style>\n" +
          "th.straight {color: #FFFFFF;}\n" +
          "th.roundRight {border-radius: 0 10px 0 0;\n" +
          "    color: #FFFFFF}\n" +
          "th.roundLR {border-radius: 10px 10px 0 0;\n" +
          "    color: #FFFFFF}\n" +
          "th.roundLeft {border-radius: 10px 0 0 0;\n" +
          "color: #FFFFFF}\n" +
          "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
          "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
          ".watermark {\n" +
          "    position: absolute;\n" +
          "    color: #929292;\n" +
          "    opacity: 0.25;\n" +
          "    font-size: 130;\n" +
          "    width: 100%;\n" +
          "    top: 10%;    \n" +
          "    text-align: center;\n" +
          "    z-index: 0;\n" +
          "}" +
          "</style>\n\n";
      htmlBuilder2.append(css);

      if (!isPaid && !isTrial) {
        ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder2);
      }
      boolean notePrinted = false;
      // This first pass only decides whether any note falls in the date range. The range is
      // inclusive at both ends, and the "all" filter accepts every note.
      for (int j = 0; j < noteCounts[i]; j++) {
        if (!filterType.equals("all") && (itemDates[i][j] < startDate || itemDates[i][j] > endDate)) {
          continue;
        } else {
          notePrinted = true;
        }
      }
      if (notePrinted) {
        htmlBuilder2.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");
        htmlBuilder2.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">"+"<FONT SIZE=2>");
        if (nameType.equals("name")) {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i]);
        } else if (nameType.equals("id")) {
          htmlBuilder2.append(studentIds[i]);
        } else {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i] + " " + studentIds[i]);
        }
        htmlBuilder2.append("</TH>");
        int printRows = 0;
        // The same range test is repeated here, so only the notes counted above are printed. Keep
        // both conditions identical.
        for (int j = 0; j < noteCounts[i]; j++) {
          if (!filterType.equals("all") && (itemDates[i][j] < startDate || itemDates[i][j] > endDate)) {
            continue;
          }
          String bgColor;
          if ((printRows % 2) == 0){
            bgColor = "BGCOLOR=\"#F5F5F5\"";
          } else {
            bgColor = "BGCOLOR=\"#EBEBEB\"";
          }
          htmlBuilder2.append("<TR " + bgColor + ">");
          StringBuilder newLineBuilder = new StringBuilder();
          newLineBuilder.append("<TD><B>").append("<FONT SIZE=2>");
          newLineBuilder.append(noteDateLabels[i][j]);
          newLineBuilder.append("</B></TD>");
          htmlBuilder2.append(newLineBuilder);
          StringBuilder newLineBuilder1 = new StringBuilder();
          newLineBuilder1.append("<TD>");
          newLineBuilder1.append("<FONT SIZE=2>");
          newLineBuilder1.append(noteTexts[i][j]);
          newLineBuilder1.append("</TD></TR>");
          htmlBuilder2.append(newLineBuilder1);
          printRows++;
        }
        htmlBuilder2.append("</TABLE></BR>");
      } else {
        if (nameType.equals("name")) {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i]);
        } else if (nameType.equals("id")) {
          htmlBuilder2.append(studentIds[i]);
        } else {
          htmlBuilder2.append(firstNames[i] + " " + lastNames[i] + " " + studentIds[i]);
        }
        htmlBuilder2.append("<br><br>");
        htmlBuilder2.append(getString(R.string.NoStudentNotesAvailable));
      }
      htmlBuilder1.append(htmlBuilder2.toString());
      htmlBuilder = htmlBuilder1.toString();
      // Each student starts on a new page. No break follows the last one, which avoids a trailing
      // blank page.
      if (i < studentCount - 1) {
        htmlBuilder = htmlBuilder + "<P style=\"page-break-before: always\">";
      }
    }

      final WebView webView  = new WebView(this);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setUseWideViewPort(true);
      webView.loadDataWithBaseURL(null, htmlBuilder, "text/html", "utf-8", null);
      // PdfSaveListener handles the export once the content is rendered, just as the inline
      // listener does for the missing-assignments report.
      webView.layout(0, 0, 1000, 1400);
      webView.setPictureListener(new PdfSaveListener(this, webView, outFile));
    }
  }
