package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.StringBuilderFlusher;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import com.google.common.io.BaseEncoding;
import app.listeners.ReportPathBuilder;
import app.listeners.BuildStringUtil;
import app.listeners.ReportTextAppender;
import app.listeners.ExternalDirAppender;
import app.listeners.StringReplaceUtil;
import app.listeners.GradeCalculator;
import app.listeners.AppendThreeUtil;
import app.listeners.StringBuilderUtils;
import app.listeners.HtmlBuilderUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

	public int assignmentCount;
	public boolean excludeGrades;
	public boolean isReady;
	public boolean isPaid;
	public boolean isTrial;
	public boolean hasGoogleDocs;
	public SharedPreferences prefs;
	public TextView startDateView;
	public boolean categoryEnabled;
	public boolean hideDetails;
	public boolean gradeScaleEnabled;
	public String nameType;
	public String decimalSeparator;
	public int classIndex;
	public int gradingPeriod;
	public int studentCount;
	public int arraySize = 200;
	public String[] classNames = new String[20];
	public String[] firstNames = new String[200];
	public String[] lastNames = new String[200];
	public String[] studentIds = new String[200];
	public int[][] attendanceCounts;
	public long[] assignmentDates;
	public String[][] assignmentScores;
	public String[] finalGrades;
	public double[] grades;
	public String[] gradeLetters;
	public long startDate;
	public long endDate;
	public String filterType;
	public String[][] earnedPoints;
	public String[][] categoryScores;
	public String[][] possiblePoints;
	public long[][] itemDates;
	public String[][] itemStatuses;
	public int[] noteCounts;

	public void createQuickSummary() {

		StringBuilder outDirBuilder = new StringBuilder();
		ExternalDirAppender.appendExternalDir(this, null, outDirBuilder, "/PDF/");

		// Characters not allowed in file names become "-". For example, class "Math 7/8" gives
		// "Math 7-8_QuickSummary.pdf".
		String fileName = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-",
				outDirBuilder, "_QuickSummary.pdf");
		// Any earlier summary for this class is removed so the export writes a fresh file.
		File mFile = new File(fileName);
		if (mFile.exists()) {
			mFile.delete();
		}

		StringBuilder htmlBuilder = new StringBuilder();

		String filePath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
		File newFile = new File(filePath);

		String pdfHeaderText = prefs.getString("pdfHeaderText", "");

		if (newFile.exists()) {
			Resources res = getResources();
			BitmapDrawable d = new BitmapDrawable(res, ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png"));
			Bitmap bitmap = d.getBitmap();
			int imageHeight = 50;
			// Keeps the logo's aspect ratio at a height of 50. A 400x200 logo gives a width of
			// 100, using integer division.
			int imageWidth = imageHeight * bitmap.getWidth() / bitmap.getHeight();

			// The bitmap is encoded at four times the displayed size. The img width and height
			// attributes shrink it back, so it prints sharper.
			bitmap = Bitmap.createScaledBitmap(bitmap, 4 * imageWidth, 4 * imageHeight, true); // SCALE!
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); // COMPRESS!
			byte[] byteArray = stream.toByteArray();

			String encodedImage = BaseEncoding.base64().encode(byteArray);

			htmlBuilder.append("<TABLE BORDER=\"0\">");
			htmlBuilder.append("<TR><TD>");
			// insert logo
			htmlBuilder.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", encodedImage, "\" width=\"",
					imageWidth, "\" height=\"").append(imageHeight).append("\"></TD>").toString());

			// insert name/address text
			htmlBuilder.append("<TD><I><FONT SIZE=2>");

			// The stored header separates lines with "#!" and stores commas as "*!". Each phrase
			// becomes one line.
			String[] phrases = pdfHeaderText.split("#!");
			for (int i = 0; i < phrases.length; i++) {
				phrases[i] = phrases[i].replace("*!", ",");
				htmlBuilder.append(phrases[i]).append("<BR>");

			}

			AppendThreeUtil.appendAll(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

		} else if (!pdfHeaderText.equals("")) {
			// insert name/address text
			String[] phrases = pdfHeaderText.split("#!");
			for (int i = 0; i < phrases.length; i++) {
				phrases[i] = phrases[i].replace("*!", ",");
				htmlBuilder.append(phrases[i]).append("<BR>");

			}
			htmlBuilder.append("<BR><BR>");
		}

		String dateText = "";
		Locale locale = Locale.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", locale);
		dateText = sdf.format(startDate) + " - " + sdf.format(endDate);

		// With the "all" filter there is no date range to show, and the counting loops below skip
		// their date checks.
		if (filterType.equals("all")) {
			dateText = "";
		}
		htmlBuilder.append(new StringBuilder("<body style='margin:20;'>").append(classNames[classIndex])
				.append("&nbsp").append(getString(R.string.ClassSnapshot)).append("&nbsp&nbsp&nbsp&nbsp")
				.append(dateText).append(" <BR><BR>").toString());

		htmlBuilder.append("<style>\n" + "th.straight {color: #FFFFFF;}\n"
				+ "th.roundRight {border-radius: 0 10px 0 0;\n"
				+ "    color: #FFFFFF}\n"
				+ "th.roundLR {border-radius: 10px 10px 0 0;\n"
				+ "    color: #FFFFFF}\n"
				+ "th.roundLeft {border-radius: 10px 0 0 0;\n"
				+ "color: #FFFFFF}\n"
				+ "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"
				+ "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"

				+ ".watermark {\n" + "    position: absolute;\n"
				+ "    color: #929292;\n" + "    opacity: 0.25;\n"
				+ "    font-size: 130;\n" + "    width: 100%;\n"
				+ "    top: 10%;    \n" + "    text-align: center;\n"
				+ "    z-index: 0;\n" + "}" + "</style>\n\n");

		// The watermark appears only when the app is neither paid nor in trial.
		if ((!isPaid) && (!isTrial)) {
			ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", htmlBuilder);
		}

		htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

		// The number of blank header cells must match the name cells each row writes: two for
		// "name", one for "id", three otherwise.
		if (nameType.equals("name")) {
			htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
			htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

		} else if (nameType.equals("id")) {
			htmlBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
		} else {
			AppendThreeUtil.appendAll(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
					"<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

		}

		htmlBuilder.append(new StringBuilder().append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp").append(getString(R.string.NumberOfAbsences)).append("&nbsp</B></Th>").toString());

		StringBuilder missingHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(missingHeaderBuilder, "<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>",
				"<FONT SIZE=2>", "&nbsp");
		htmlBuilder.append(missingHeaderBuilder.append(getString(R.string.NumMissingAssignments))
				.append("&nbsp</B></Th>").toString());

		StringBuilder gradeHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(gradeHeaderBuilder, "<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>",
				"<FONT SIZE=2>", "&nbsp");
		htmlBuilder.append(gradeHeaderBuilder.append(getString(R.string.Grade)).append("&nbsp</B></Th>").toString());

		StringBuilder positiveHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(positiveHeaderBuilder, "<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>",
				"<FONT SIZE=2>", "&nbsp");
		htmlBuilder.append(positiveHeaderBuilder.append(getString(R.string.PositiveNote))
				.append("&nbsp</B></Th>").toString());

		StringBuilder improvementHeaderBuilder = new StringBuilder();
		AppendThreeUtil.appendAll(improvementHeaderBuilder,
				"<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
		ReportTextAppender.appendString(this, R.string.ImprovementNote, improvementHeaderBuilder,
				"&nbsp</B></Th></TR>", htmlBuilder);

		// calculateGrades must have filled finalGrades for these students before this runs.
		for (int i = 0; i < studentCount; i++) {

			htmlBuilder.append(
					"<TR " + (i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");

			if (nameType.equals("name")) {

				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=2>")
						.append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder);
			} else if (nameType.equals("id")) {
				StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);

			} else {
				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
						firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=2>")
						.append("&nbsp"), lastNames[i],
						"&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
			}

			htmlBuilder.append(new StringBuilder().append("<TD align=\"center\"><B>").append("<FONT SIZE=2>").append("&nbsp")
					.append(attendanceCounts[i][1]).append("&nbsp</B></TD>").toString());

			int sumIndex = 0;
			for (int j = 0; j < assignmentCount; j++) {
				if (!filterType.equals("all")) {
					// The date range is inclusive at both ends.
					if ((assignmentDates[j] < startDate) || (assignmentDates[j] > endDate)) {
						continue;
					}
				}

				// Both MISSING and ABSENT count toward the missing-assignments column.
				if ((assignmentScores[i][j].equals("MISSING")) || (assignmentScores[i][j].equals("ABSENT"))) {
					sumIndex = sumIndex + 1;
				}
			}

			StringBuilderFlusher.appendAndReset(HtmlBuilderUtil.appendParts(htmlBuilder,
					"<TD align=\"center\"><B>" + "<FONT SIZE=2>" + "&nbsp" + sumIndex + "&nbsp</B></TD>",
					"<TD align=\"center\"><B>", "<FONT SIZE=2>", "&nbsp"
			), finalGrades[i], "&nbsp</B></TD>", htmlBuilder);
			sumIndex = 0;
			for (int j = 0; j < noteCounts[i]; j++) {

				if (!filterType.equals("all")) {
					if ((itemDates[i][j] < startDate) || (itemDates[i][j] > endDate)) {
						continue;
					}
				}
				// Notes marked "P" fill the positive-note column. "N" notes fill the improvement
				// column that follows.
				if (itemStatuses[i][j].equals("P")) {
					sumIndex = sumIndex + 1;
				}
			}

			htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + sumIndex + "&nbsp</B></TD>");

			sumIndex = 0;
			for (int j = 0; j < noteCounts[i]; j++) {

				if (!filterType.equals("all")) {
					if ((itemDates[i][j] < startDate) || (itemDates[i][j] > endDate)) {
						continue;
					}

				}
				if (itemStatuses[i][j].equals("N")) {
					sumIndex = sumIndex + 1;
				}
			}

			htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + sumIndex + "&nbsp</B></TD>");

			htmlBuilder.append("</TR>");
		}
		// Close the table
		htmlBuilder.append("</TABLE>");

		final WebView webView = new WebView(this);
		// The view is never attached to a window, so it gets a fixed size by hand. The 1400 height
		// is the page height used by the scaling check below.
		webView.layout(0, 0, 1000, 1400);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);

		// Content taller than one page is scaled down once before it is exported
		webView.setPictureListener(new WebView.PictureListener() {

			public boolean scaledOnce = false;

			@Override
			public void onNewPicture(WebView view, Picture picture) {


				// Pictures delivered while the page is still loading, or before it has any height,
				// are ignored. Export waits for a complete layout.
				if (view.getProgress() == 100) {

					if (view.getContentHeight() > 0) {

						// The rescale happens only once. The redraw it triggers lands in the else
						// branch and exports, even if the content is still taller than 1400.
						if ((view.getContentHeight() > 1400) && (!scaledOnce)) {
							// Scale percent that makes the content fit the 1400-pixel page height.
							// For example, content 2800 pixels tall gives 140000 / 2800 = 50, so
							// the initial scale is set to 49, one less so the result stays just
							// under a page.
							double currScaleFactor = 1.40e5 / view.getContentHeight();
							view.setInitialScale((int) (currScaleFactor - 1));
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							scaledOnce = true;
						} else {

							// The listener is cleared before exporting, so later redraws cannot
							// start a second export of the same file.
							view.setPictureListener(null);
							PdfExporter.export(PDFTextReports.this, webView,
									getExternalFilesDir(null),
									StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-",
											new StringBuilder("/PDF/"), "_QuickSummary.pdf"),
									false, new PdfExporter.PdfExportCallback() {


										@Override
										public void onFailure() {

										}

										@Override
										public void onSuccess(String path) {

											// This opens mFile, so the file name built at the top
											// of the method must stay in step with the name passed
											// to the exporter.
											Uri uri = FileProvider.getUriForFile(
													PDFTextReports.this,
													getApplicationContext().getPackageName() + ".provider",
													mFile);
											// Refreshes hasGoogleDocs just before the intent is
											// built. When it is set, the viewer is pinned to that
											// package.
											checkGoogleDocsInstalled();
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setDataAndType(uri, "application/pdf");
											if (hasGoogleDocs) {
												intent.setPackage("com.google.android.apps.docs");
											}
											// The viewer needs a read grant to open the content
											// URI from the FileProvider.
											intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											startActivity(intent);
										}
									});
						}

					}
				}
			}
		});

	}

	/**
	 * Fills grades, finalGrades, and optionally gradeLetters and the category arrays for the first
	 * studentCount students. Each student is keyed by first name, last name and id joined with no
	 * separator.
	 */
	public void calculateGrades() {

		GradeCalculator gc = new GradeCalculator();
		for (int i = 0; i < studentCount; i++) {

			grades[i] = gc.computeFinalGrade(this, firstNames[i] + lastNames[i] + studentIds[i], gradingPeriod, 1451635200000L, 1735718400000L);
			if ((!hideDetails) && (!excludeGrades)) {
				gradeLetters[i] = gc.getScoreFraction(this, firstNames[i] + lastNames[i] + studentIds[i], gradingPeriod);
			}
			// A grade of -1 means the student has no grade, so the no-grade text is shown instead
			// of a percent.
			if (grades[i] == -1) {
				finalGrades[i] = getString(R.string.NoGradeText);
			} else {

				if (gradeScaleEnabled) {
					String gradeLetter = gc.getLetterGrade(this, grades[i], gradingPeriod);
					finalGrades[i] = gradeLetter + "   (" + formatNumber(grades[i]) + "%)";

				} else {
					finalGrades[i] = formatNumber(grades[i]) + "%";
				}
			}
			if (categoryEnabled) {
				float[] scores = gc.getCategoryScores(this, gradingPeriod, firstNames[i] + lastNames[i] + studentIds[i], 1451635200000L, 8424000000L + System.currentTimeMillis());
				// scores holds pairs per category: earned at 2j and possible at 2j+1.
				for (int j = 0; j < scores.length / 2; j++) {
					// Zero possible points leaves the category blank, which also avoids dividing
					// by zero.
					if (scores[2 * j + 1] == 0) {
						earnedPoints[i][j] = "";
						possiblePoints[i][j] = "";
						categoryScores[i][j] = "";
					} else {
						earnedPoints[i][j] = "" + scores[2 * j];
						possiblePoints[i][j] = "" + scores[2 * j + 1];
						Float percentScoreValue = (scores[2 * j] * 100) / scores[2 * j + 1];

						DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();

						// A "." decimal separator pairs with "," grouping; any other setting uses
						// "," for decimals and "." for grouping.
						if (decimalSeparator.equals(".")) {
							otherSymbols.setDecimalSeparator('.');
							otherSymbols.setGroupingSeparator(',');
						} else {
							otherSymbols.setDecimalSeparator(',');
							otherSymbols.setGroupingSeparator('.');
						}

						DecimalFormat formatTwoPlaces = new DecimalFormat("###,###.###", otherSymbols);
						formatTwoPlaces.setRoundingMode(RoundingMode.HALF_UP);
						// Fraction digits are forced to zero, overriding the pattern's decimals.
						// With HALF_UP, 7 of 8 points gives 87.5, shown as "88%".
						formatTwoPlaces.setMinimumFractionDigits(0);
						formatTwoPlaces.setMaximumFractionDigits(0);
						String doublePercentString = formatTwoPlaces.format(percentScoreValue);
						categoryScores[i][j] = new StringBuilder().append(doublePercentString).append("%").toString();
					}
				}

			}
		}
	}




}
