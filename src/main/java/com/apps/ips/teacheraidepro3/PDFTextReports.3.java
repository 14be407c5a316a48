package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.StringBuilderFlusher;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import androidx.core.content.FileProvider;

import com.google.common.io.BaseEncoding;
import app.listeners.ReportPathBuilder;
import app.listeners.BuildStringUtil;
import app.listeners.ReportTextAppender;
import app.listeners.ExternalDirAppender;
import app.listeners.StringReplaceUtil;
import app.listeners.StringBuilderUtils;
import app.listeners.AppendThreeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
	public int studentCount;
	public int classIndex;
	public SharedPreferences prefs;
	public boolean hasGoogleDocs;
	public String nameType;
	public boolean categoryEnabled;
	public long startDate;
	public long endDate;
	public String filterType;
	public boolean isPaid;
	public boolean isTrial;
	public boolean reportFlag;
	/**
	 * Sizes the student arrays below, so studentCount must not exceed it. classIndex must stay
	 * below 20.
	 */
	public int capacity = 200;
	public String[] columnTitles = new String[5];
	public String[] classNames = new String[20];
	public String[] firstNames = new String[capacity];
	public String[] lastNames = new String[capacity];
	public String[] studentIds = new String[capacity];
	public String[] birthdays = new String[capacity];

	/**
	 * Writes the class birthday list as HTML, sorted by month and day with missing birthdays last,
	 * renders it in a WebView, exports it as a PDF, then opens it in a PDF viewer.
	 */
	public void exportBirthdaysPdf() {
		StringBuilder pdfDirBuilder = new StringBuilder();
		ExternalDirAppender.appendExternalDir(this, null, pdfDirBuilder, "/PDF/");
		// Replaces \ / ? : " * > < | with "-" so the class name is usable as a file name. Example:
		// "Math 7/8" gives "Math 7-8_Birthdays.pdf".
		String textReportFilePath = StringReplaceUtil.replaceAndAppend(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDirBuilder, "_Birthdays.pdf");
		Date studentBirthdays[] = new Date[studentCount];
		final File pdfFile = new File(textReportFilePath);
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		int validBirthdayCount = 0;
		int[] sortIndex = new int[studentCount];
		for (int currentIndex = 0; currentIndex < studentCount; currentIndex++) {
			sortIndex[currentIndex] = currentIndex;
			// Every birthday below studentCount must be non-null. An empty string means no
			// birthday and leaves its Date null.
			if (!birthdays[currentIndex].equals("")) {
				try {
					studentBirthdays[currentIndex] = dateFormatter.parse(birthdays[currentIndex]);
					validBirthdayCount++;
				} catch (Exception birthdayParseException) {
					try {
						// An unparseable birthday gets a placeholder date, so it is never null
						// when sorted. It is not counted as valid, and its row later shows an
						// empty cell.
						studentBirthdays[currentIndex] = dateFormatter.parse("2000-12-31");
					} catch (Exception ignored) {

					}
				}
			}
		}
		// Move students without a birthday behind those with one
		boolean performedSwap;
		// Stable pass that moves empty birthdays behind non-empty ones and keeps the original
		// order within each group.
		do {
			int iteration = 0;
			performedSwap = false;
			while (iteration < (studentCount - 1)) {
				if (birthdays[sortIndex[iteration]].equals("") && !birthdays[sortIndex[iteration + 1]].equals("")) {
					int originalStartIndex = sortIndex[iteration + 1];
					sortIndex[iteration + 1] = sortIndex[iteration];
					sortIndex[iteration] = originalStartIndex;
					performedSwap = true;
				}
				iteration += 1;
			}
		} while (performedSwap);
		int IterationCount = 0;
		if (validBirthdayCount > 0) {
			// Sort by day of month, then by month
			boolean performedDaySwap;
			// Day sort followed by a stable month sort gives month-then-day order, year ignored.
			// Swaps happen only on a strict greater-than, so ties keep their order. Example: Mar
			// 5, Jan 20, Jan 3 becomes Jan 3, Mar 5, Jan 20 after the day pass, then Jan 3, Jan
			// 20, Mar 5 after the month pass.
			do {
				performedDaySwap = false;
				int iterationCount = 0;
				// Only the front validBirthdayCount entries are compared, so the null Dates left
				// for empty birthdays are never passed to setTime.
				while (iterationCount < validBirthdayCount - 1) {
					Calendar currentCalendar = Calendar.getInstance();
					currentCalendar.setTime(studentBirthdays[sortIndex[iterationCount]]);
					Calendar nextCalendar = Calendar.getInstance();
					nextCalendar.setTime(studentBirthdays[sortIndex[iterationCount + 1]]);
					if (currentCalendar.get(Calendar.DAY_OF_MONTH) > nextCalendar.get(Calendar.DAY_OF_MONTH)) {
						int originalCompanyIndex = sortIndex[iterationCount + 1];
						sortIndex[iterationCount + 1] = sortIndex[iterationCount];
						sortIndex[iterationCount] = originalCompanyIndex;
						performedDaySwap = true;
					}
					iterationCount++;
				}
			} while (performedDaySwap);
			boolean performedMonthSwap;
			do {
				performedMonthSwap = false;
				IterationCount = 0;
				while (IterationCount < validBirthdayCount - 1) {
					Calendar currentCalendar = Calendar.getInstance();
					currentCalendar.setTime(studentBirthdays[sortIndex[IterationCount]]);
					Calendar nextCalendar = Calendar.getInstance();
					nextCalendar.setTime(studentBirthdays[sortIndex[IterationCount + 1]]);
					if (currentCalendar.get(Calendar.MONTH) > nextCalendar.get(Calendar.MONTH)) {
						int originalCompanyIndex = sortIndex[IterationCount + 1];
						sortIndex[IterationCount + 1] = sortIndex[IterationCount];
						sortIndex[IterationCount] = originalCompanyIndex;
						performedMonthSwap = true;
					}
					IterationCount++;
				}
			} while (performedMonthSwap);
		}
		StringBuilder partialPdfText = new StringBuilder();
		final String logoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
		File schoolLogo = new File(logoPath);
		String headerText;
		headerText = prefs.getString("pdfHeaderText", "");
		if (schoolLogo.exists()) {
			final String instanceLogoPath = ReportPathBuilder.buildFilePath(this, null, new StringBuilder(), "/Logo.png");
			Bitmap test = new BitmapDrawable(getResources(), instanceLogoPath).getBitmap();
			int originalWidth = test.getWidth();
			int originalHeight = test.getHeight();
			int logoHeight = 50;
			// Keeps the aspect ratio at a 50 px display height. Example: 400x200 gives a width of
			// 100. The bitmap is drawn at four times that size, then shown at logoWidth x 50.
			int logoWidth = (originalWidth * logoHeight)/originalHeight;
			Bitmap logoBitmap = Bitmap.createScaledBitmap(test, logoWidth*4, 200, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageByteArray = stream.toByteArray();
			String encodedImage = BaseEncoding.base64().encode(imageByteArray);
			StringBuilder html = partialPdfText;
			html.append("<TABLE BORDER=\"0\">");
			html.append("<TR><TD>");
			html.append(BuildStringUtil.joinAll("<img src=\"data:image/png;base64,", encodedImage, "\" width=\"", logoWidth, "\" height=\"").append(logoHeight).append("\"></TD>").toString());
			html.append("<TD><I><FONT SIZE=3>");
			String[] locationPieces;
			// Header pieces are separated by "#!" and appended in order.
			locationPieces = headerText.split("#!");
			int headerIndex = 0;
			StringBuilder header;
			while (headerIndex < locationPieces.length) {
				StringBuilder partial = new StringBuilder();
				header = new StringBuilder();
				String headerPiece;
				headerPiece = locationPieces[headerIndex];
				StringBuilder headerPieces = new StringBuilder();
				headerPieces.append(headerPiece);
				header.append(partial.append(headerPieces.toString().replace("*!", ",")).append("<BR>").toString());
				html.append(header);
				headerIndex += 1;
			}
			AppendThreeUtil.appendAll(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
		} else {
			StringBuilder header;
			// Without a logo, an empty header adds nothing. With a logo, the table is written even
			// when the header is empty.
			if (!headerText.equals("")) {
				String[] locationPieces;
				locationPieces = headerText.split("#!");
				int headerIndex = 0;
				while (headerIndex < locationPieces.length) {
					StringBuilder partial = new StringBuilder();
					header = new StringBuilder();
					String headerPiece;
					headerPiece = locationPieces[headerIndex];
					StringBuilder headerPieces = new StringBuilder();
					headerPieces.append(headerPiece);
					header.append(partial.append(headerPieces.toString().replace("*!", ",")).append("<BR>").toString());
					partialPdfText.append(header);
					headerIndex += 1;
				}
				partialPdfText.append("<BR><BR>");
			}
		}
		Locale currentLocale = Locale.getDefault();
		final SimpleDateFormat startFormat = new SimpleDateFormat("MMM d, yyyy", currentLocale);
		final String fromDate = startFormat.format(startDate);
		final String toDate = startFormat.format(endDate);
		final String scoresThrough = fromDate + " - " + toDate;
		final String realScoresThrough;
		// "all" drops the date range. Any other filter shows "MMM d, yyyy - MMM d, yyyy" in the
		// default locale.
		if (filterType.equals("all")) {
			realScoresThrough = "";
		} else {
			realScoresThrough = scoresThrough;
		}
		StringBuilder inHouseTop = new StringBuilder("<body style='margin:20;'>");
		inHouseTop.append(classNames[classIndex]).append("&nbsp").append(getString(R.string.PDFBirthdays)).append("&nbsp&nbsp&nbsp&nbsp").append(realScoresThrough).append("<BR><BR>");
		partialPdfText.append(inHouseTop.toString());
		partialPdfText.append("<style>\n" +
				"th.straight {color: #FFFFFF;}\n"+
				"th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
				"th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
				"th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n" +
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
				"</style>\n\n" );
		// The watermark appears only when the app is neither paid nor in trial.
		if (!isPaid && !isTrial) {
			ReportTextAppender.appendString(this, R.string.WaterMarkText, new StringBuilder("<div class = \"watermark\">"), "</div>", partialPdfText);
		}
		partialPdfText.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
		// "name" gives first and last name columns, "id" an id column only, and any other value
		// first name, last name and id.
		if (nameType.equals("name")) {
			partialPdfText.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
			partialPdfText.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		} else if (nameType.equals("id")) {
			partialPdfText.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
		} else {
			AppendThreeUtil.appendAll(partialPdfText, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		ReportTextAppender.appendString(this, R.string.PDFBirthdays, new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp").append("<FONT SIZE=3>"), "&nbsp</B></TD>", partialPdfText);

		partialPdfText.append("</TR>");
		// Rows follow sortIndex, not the stored student order.
		for (int studentIndex = 0; studentIndex < studentCount; studentIndex++) {
			String tableRowColor = "BGCOLOR=\"#F5F5F5\"";
			partialPdfText.append("<TR " + tableRowColor + ">");
			if (nameType.equals("name")) {
				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText);
			} else if (nameType.equals("id")) {
				StringBuilderFlusher.appendAndReset(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText);
			} else {
				StringBuilderFlusher.appendAndReset(StringBuilderUtils.appendAndCopy(StringBuilderUtils.appendAndCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[sortIndex[studentIndex]], "&nbsp</B></TD>", partialPdfText);
			}

			// An empty or unparseable birthday gives an empty cell. Others show as "d MMM yyyy".
			if (birthdays[sortIndex[studentIndex]].equals("")) {
				partialPdfText.append("<TD>");
			} else {
				final Date tempBirthday;
				try {
					tempBirthday = dateFormatter.parse(birthdays[sortIndex[studentIndex]]);
					String niceBirthday = new SimpleDateFormat("d MMM yyyy").format(tempBirthday);
					partialPdfText.append("<TD>&nbsp&nbsp&nbsp" + niceBirthday);
				} catch (Exception ignored) {
					partialPdfText.append("<TD>");
				}
			}
			partialPdfText.append("</TD></TR>");
		}
		partialPdfText.append("</TABLE>");
		final StringBuilder htmlReport = partialPdfText;
		// Off-screen WebView laid out at a fixed 1000x1400 so the content can be measured against
		// one page.
		final WebView pdfWebView = new WebView(this);
		final int PDF_CONTENT_WIDTH = 1000;
		final int PDF_CONTENT_HEIGHT = 1400;
		pdfWebView.layout(0, 0, PDF_CONTENT_WIDTH, PDF_CONTENT_HEIGHT);
		pdfWebView.getSettings().setLoadWithOverviewMode(true);
		pdfWebView.getSettings().setUseWideViewPort(true);
		pdfWebView.loadDataWithBaseURL(null, htmlReport.toString(), "text/html", "utf-8", null);
		pdfWebView.setPictureListener(new WebView.PictureListener() {
			public boolean scaledOnce = false;

			@Override
			public void onNewPicture(WebView webView, Picture picture) {
				// onNewPicture fires repeatedly, so wait for a finished load with a known content
				// height.
				if (webView.getProgress() != 100 || webView.getContentHeight() <= 0) return;
				// Rescales at most once. The next complete picture exports whatever its height, so
				// an oversized page cannot loop.
				if (webView.getContentHeight() > PDF_CONTENT_HEIGHT && !scaledOnce) {
					// Shrink the page once so that it fits the PDF page height
					final int sc = 140000 / webView.getContentHeight() - 1;
					webView.setInitialScale(sc);
					webView.getSettings().setLoadWithOverviewMode(false);
					webView.getSettings().setUseWideViewPort(false);
					webView.invalidate();
					scaledOnce = true;
				} else {
					// Detach first so later pictures cannot start a second export.
					webView.setPictureListener(null);
					final File destinationDirectory = getExternalFilesDir(null);
					// The viewer below opens pdfFile, built at the top from the same class-name
					// rule, not pdfPath. Keep both names in step.
					final String pdfReportFileName = StringReplaceUtil.replaceAndAppend(classNames[classIndex],"[\\\\/?:\"*><|]", "-", new StringBuilder("/PDF/"), "_Birthdays.pdf");
					PdfExporter.export(PDFTextReports.this, pdfWebView, destinationDirectory, pdfReportFileName, false, new PdfExporter.PdfExportCallback() {
						@Override
						public void onSuccess(String pdfPath) {
							// The authority is the package name plus ".provider".
							Uri pdfUri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
							checkGoogleDocsInstalled();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(pdfUri, "application/pdf");
							if (hasGoogleDocs) {
								intent.setPackage("com.google.android.apps.docs");
							}
							// Lets the viewing app read the content URI.
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
						}

						@Override
						public void onFailure() {
						}
					});
				}
			}
		});
	}

}
