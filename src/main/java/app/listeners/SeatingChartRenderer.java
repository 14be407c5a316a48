/*
 * Renders a class seating chart into a bitmap and formats dates in the calendar chosen by the
 * stored dateDisplayFormat preference. createSeatingChart reads the roster, an optional seat
 * template and the saved card positions from the "UserDB" preferences. It builds an off-screen
 * RelativeLayout of student cards and grey seat blocks, sizes it from the bounding box of those
 * positions and draws it onto a new bitmap. The four date methods convert a millisecond time into
 * a western, Persian, Islamic or Hebrew day, weekday, month name or month number. Each public
 * method reopens the shared prefs field before reading it, so the methods can be called in any
 * order.
 */
package app.listeners;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.HebrewCalendar;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;

import calendar.PersianCalendar;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SeatingChartRenderer {
    /**
     * Reassigned at the start of every public method; after a call it holds the preferences that
     * call opened.
     */
    public SharedPreferences prefs;

    /**
     * Rotation 1 reads the template and seat keys without a suffix, and any other value reads the
     * "Two" keys; the rotation number also ends the chart title. The bitmap's size comes from the
     * layout's own measure pass.
     */
    public Bitmap createSeatingChart(Context context, String teacherName, int rotation, int year, int term, int period) {
        float density = context.getResources().getDisplayMetrics().density;

        // Every class-level key read below (roster, template number, seat coordinates) uses this
        // one index, built from term, year and period.
        int classID = IndexMath.linearIndex(term, 100, 10000 * year, period);

        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        String[] rosterValues = PreferenceSplitter.getSplitPreference("classStudentNames", classID, prefs, " , ", ",");
        // Roster entries hold four fields (first name, last name, ID, status) between a leading
        // and a trailing element, so a split of length 10 gives (10-2)/4 = 2 students.
        int studentCount = (((rosterValues.length - 2) / 4));
        String[] firstNames = new String[studentCount];
        String[] lastNames = new String[studentCount];
        String[] studentIDs = new String[studentCount];
        int sidePadding = (int) (5 * density);

        // Only entries whose status is exactly "active" are copied, packed at the front of the
        // arrays. activeStudents counts them, and the slots past it stay null and are never read
        // later.
        int activeStudents = 0;
        for (int student = 0; student < studentCount; student++) {
            if (rosterValues[4 * student + 4].equals("active")) {
                firstNames[activeStudents] = rosterValues[4 * student + 1];
                lastNames[activeStudents] = rosterValues[4 * student + 2];
                studentIDs[activeStudents] = rosterValues[4 * student + 3];
                activeStudents += 1;
            }
        }

        RelativeLayout seatingLayout = new RelativeLayout(context);
        seatingLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        // Sizes are density-scaled pixels. At density 2 a card is 150 by 180 px, its picture 105
        // px square, and a seat block is 144 by 174 px, 6 px smaller than a card each way.
        int cardWidth = (int) (75 * density);
        int cardHeight = (int) (90 * density);
        int imageSize = (int) (cardWidth * 0.7);
        int seatWidth = cardWidth - 6;
        int seatHeight = cardHeight - 6;

        int templateCount = 0;
        int selectedTemplate;
        // A template number of 0 means no template, and the grey seat blocks are then skipped
        // everywhere below.
        if (rotation == 1) {
            selectedTemplate = prefs.getInt("seatingChartTemplateInt" + classID, 0);
        } else {
            selectedTemplate = prefs.getInt("seatingChartTemplateIntTwo" + classID, 0);
        }

        // These arrays have a fixed capacity of 200, so a template can place at most 200 seats.
        LinearLayout[] seatLayouts = new LinearLayout[200];
        int[][] seatPositions = new int[200][2];
        // One rounded grey drawable is shared as the background of every seat block.
        GradientDrawable seatDrawable = new GradientDrawable();
        seatDrawable.setCornerRadius(10);
        seatDrawable.setColor(Color.rgb(200, 200, 200));
        if (selectedTemplate != 0) {
            // Template coordinates are x,y pairs between a leading and a trailing element. The
            // default " , " splits into two blanks, giving (2-2)/2 = 0 seats.
            String[] templateValues = prefs.getString("templateCoordinates" + selectedTemplate + "-" + year, " , ").split(",");
            templateCount = ((templateValues.length - 2) / 2);
            for (int seat = 0; seat < templateCount; seat++) {
                seatLayouts[seat] = new LinearLayout(context);
                seatLayouts[seat].setOrientation(LinearLayout.VERTICAL);
                seatLayouts[seat].setBackground(seatDrawable);
                // Coordinates are parsed as doubles and truncated toward zero, so "12.9" becomes
                // 12.
                seatPositions[seat][0] = (int) Double.parseDouble(templateValues[2 * seat + 1]);
                seatPositions[seat][1] = (int) Double.parseDouble(templateValues[2 * seat + 2]);
            }
        }

        // These arrays are sized by the active count, so the card loops below index only active
        // students.
        LinearLayout[] quadDivisions = new LinearLayout[activeStudents];
        ImageView[] studentImages = new ImageView[activeStudents];
        LinearLayout[] circleLayouts = new LinearLayout[activeStudents];
        TextView[] firstNameTextViews = new TextView[activeStudents];
        TextView[] lastNameTextViews = new TextView[activeStudents];
        FrameLayout[] textOverImageLayouts = new FrameLayout[activeStudents];
        TextView[] pictureInitialsTextViews = new TextView[activeStudents];
        int[][] cardPositions = new int[activeStudents][2];
        int cardIndent = (int) (2 * density);
        String rawSeating;
        // Rotation picks the seat-coordinate set the same way it picked the template key.
        if (rotation == 1) {
            rawSeating = PrefKeyLookup.getIndexed("seatCoordinates", classID, prefs, " , ");
        } else {
            rawSeating = PrefKeyLookup.getIndexed("seatCoordinatesTwo", classID, prefs, " , ");
        }
        String[] seatingValues = rawSeating.split(",");

        // Seat records hold five fields (first name, last name, ID, x, y), so a split of length 12
        // gives (12-2)/5 = 2 records.
        int seatValueCount = (((seatingValues.length - 2) / 5));


        // Placeholder for students without a photo: a square filled with the toolbar colour, made
        // circular once and shared by every card that has no picture.
        Bitmap defaultImage = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas imageCanvas = new Canvas(defaultImage);
        imageCanvas.drawColor(context.getColor(R.color.ToolBarColor));
        imageCanvas.drawBitmap(defaultImage, 0, 0, null);

        RoundedBitmapDrawable roundedImage;
        roundedImage = RoundedBitmapHelper.createCircular(context.getResources(), defaultImage, true);
        roundedImage.getPaint().setColor(Color.GRAY);

        // Card background, lighter than the seat blocks and shared by all cards.
        GradientDrawable nameDrawable = new GradientDrawable();
        nameDrawable.setCornerRadius(10);
        nameDrawable.setColor(Color.rgb(235, 235, 235));

        for (int student = 0; student < activeStudents; student++) {
            // A record matches only when first name, last name and ID all match. The loop does not
            // stop at a match, so if several records match, the last one sets the position.
            int foundSeat = 0;
            for (int place = 0; place < seatValueCount; place++) {
                if (firstNames[student].equals(seatingValues[5 * place + 1]) &&
                        lastNames[student].equals(seatingValues[5 * place + 2]) &&
                        studentIDs[student].equals(seatingValues[5 * place + 3])) {
                    cardPositions[student][0] = (int) Double.parseDouble(seatingValues[5 * place + 4]);
                    cardPositions[student][1] = (int) Double.parseDouble(seatingValues[5 * place + 5]);
                    foundSeat = 1;
                }
            }
            // A student with no matching record is placed at (30, 10) in chart units.
            if (foundSeat == 0) {
                cardPositions[student][0] = 30;
                cardPositions[student][1] = 10;
            }
            // Each card stacks the circular picture above a first-name line and a last-name line.
            // The picture is a FrameLayout with the initials TextView drawn over the image.
            quadDivisions[student] = new LinearLayout(context);
            quadDivisions[student].setOrientation(LinearLayout.VERTICAL);
            quadDivisions[student].setGravity(Gravity.CENTER_HORIZONTAL);
            quadDivisions[student].setBackground(nameDrawable);
            quadDivisions[student].setElevation(5);
            quadDivisions[student].setPadding(sidePadding, cardIndent, sidePadding, cardIndent);
            studentImages[student] = new ImageView(context);

            textOverImageLayouts[student] = new FrameLayout(context);
            textOverImageLayouts[student].setBackgroundColor(Color.WHITE);
            pictureInitialsTextViews[student] = new TextView(context);
            pictureInitialsTextViews[student].setTextColor(Color.WHITE);
            pictureInitialsTextViews[student].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            pictureInitialsTextViews[student].setGravity(Gravity.CENTER);
            pictureInitialsTextViews[student].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            circleLayouts[student] = new LinearLayout(context);
            circleLayouts[student].setGravity(Gravity.CENTER_HORIZONTAL);

            textOverImageLayouts[student].addView(studentImages[student]);
            textOverImageLayouts[student].addView(pictureInitialsTextViews[student]);

            circleLayouts[student].addView(textOverImageLayouts[student]);

            firstNameTextViews[student] = new TextView(context);
            firstNameTextViews[student].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            firstNameTextViews[student].setSingleLine(true);
            firstNameTextViews[student].setPadding(sidePadding, -2, sidePadding, -2);
            firstNameTextViews[student].setTextColor(Color.rgb(30, 30, 30));
            firstNameTextViews[student].setText(firstNames[student]);
            lastNameTextViews[student] = new TextView(context);
            lastNameTextViews[student].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            lastNameTextViews[student].setSingleLine(true);
            lastNameTextViews[student].setPadding(sidePadding, -2, sidePadding, -2);
            lastNameTextViews[student].setTextColor(Color.rgb(30, 30, 30));
            lastNameTextViews[student].setText(lastNames[student]);

            quadDivisions[student].addView(circleLayouts[student]);
            quadDivisions[student].addView(firstNameTextViews[student]);
            quadDivisions[student].addView(lastNameTextViews[student]);

            // The characters \ / ? : " * > < | in each name part become '-', so a last name "A/B"
            // is looked up as "_A-B_" in the file name.
            String picFirstName = firstNames[student].replaceAll("[\\\\/?:\"*><|]", "-");
            String picLastName = lastNames[student].replaceAll("[\\\\/?:\"*><|]", "-");
            String picStudentID = studentIDs[student].replaceAll("[\\\\/?:\"*><|]", "-");

            // Photo path is the app's external files directory followed by
            // /Photos/first_last_id.jpg, using the cleaned parts.
            StringBuilder picturePathBuilder = new StringBuilder();
            picturePathBuilder.append(context.getExternalFilesDir(null));
            picturePathBuilder.append("/Photos/");
            picturePathBuilder.append(picFirstName);
            StringBuilderAppender.appendAll(picturePathBuilder, "_", picLastName, "_", picStudentID);
            picturePathBuilder.append(".jpg");
            String picturePath = picturePathBuilder.toString();

            // Both branches set the same grey backgrounds; they differ only in the image and in
            // whether initials are shown.
            if (FileUtils.fileExists(picturePath)) {
                circleLayouts[student].setBackgroundColor(Color.rgb(235, 235, 235));
                textOverImageLayouts[student].setBackgroundColor(Color.rgb(235, 235, 235));
                Bitmap studentBitmap = new BitmapDrawable(context.getResources(), picturePath).getBitmap();
                // extractThumbnail centre-crops the loaded photo to an imageSize square before it
                // is made circular, and the initials are blanked so they don't cover the photo.
                studentBitmap = ThumbnailUtils.extractThumbnail(studentBitmap, imageSize, imageSize);
                RoundedBitmapDrawable studentRoundPict = RoundedBitmapHelper.createCircular(context.getResources(), studentBitmap, true);
                studentImages[student].setImageDrawable(studentRoundPict);
                pictureInitialsTextViews[student].setText("");
            } else {
                circleLayouts[student].setBackgroundColor(Color.rgb(235, 235, 235));
                textOverImageLayouts[student].setBackgroundColor(Color.rgb(235, 235, 235));
                studentImages[student].setImageDrawable(roundedImage);
                // Takes the first character of each name that is not empty, so "Ann" with an empty
                // last name gives "A", and two empty names give an empty label.
                String initials = "";
                if (firstNames[student].length() > 0) {
                    initials = firstNames[student].substring(0, 1);
                }
                if (lastNames[student].length() > 0) {
                    initials = new StringBuilder(initials).append(lastNames[student].substring(0, 1)).toString();
                }
                pictureInitialsTextViews[student].setText(initials);
            }
        }

        // Starting extremes that the first coordinate replaces. With no cards and no seats they
        // stay as they are, giving a negative span that the 500 floor below raises.
        int minX = 1366;
        int maxX = 0;
        int minY = 1366;
        int maxY = 0;
        int xRange;
        int yRange;
        for (int student = 0; student < activeStudents; student++) {
            if (cardPositions[student][0] < minX) {
                minX = cardPositions[student][0];
            }
            if (cardPositions[student][0] > maxX) {
                maxX = cardPositions[student][0];
            }
            if (cardPositions[student][1] < minY) {
                minY = cardPositions[student][1];
            }
            if (cardPositions[student][1] > maxY) {
                maxY = cardPositions[student][1];
            }
        }
        // Template seats widen the same bounding box, so seats with no student still fall inside
        // the chart.
        if (selectedTemplate != 0) {
            for (int seat = 0; seat < templateCount; seat++) {
                if (seatPositions[seat][0] < minX) {
                    minX = seatPositions[seat][0];
                }
                if (seatPositions[seat][0] > maxX) {
                    maxX = seatPositions[seat][0];
                }
                if (seatPositions[seat][1] < minY) {
                    minY = seatPositions[seat][1];
                }
                if (seatPositions[seat][1] > maxY) {
                    maxY = seatPositions[seat][1];
                }

            }
        }
        // Span plus 100 horizontally and 130 vertically, with a floor of 500. Cards at x 30 and
        // 530 give 500 + 100 = 600; cards at 30 and 230 give 300, which is raised to 500. These
        // totals are used as pixels without density scaling.
        xRange = maxX - minX;
        yRange = maxY - minY;
        xRange = xRange + 60 + 40;
        yRange = yRange + 90 + 40;
        if (xRange < 500) {
            xRange = 500;
        }
        if (yRange < 500) {
            yRange = 500;
        }

        // Offsets that shift the box so the smallest x and y land about 20 units times density
        // from the top-left. At density 2, a card at minX gets leftMargin minX*2 - (minX-20)*2 =
        // 40 px, give or take int truncation.
        int layoutLeftMargin = (int) ((minX - 20) * density);
        int layoutTopMargin = (int) ((minY - 20) * density);
        seatingLayout.setLayoutParams(new LinearLayout.LayoutParams(xRange, yRange));

        // Seats are added before cards, so cards are drawn after the seat blocks and sit over
        // them.
        if (selectedTemplate != 0) {
            for (int seat = 0; seat < templateCount; seat++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                layoutParams.leftMargin = (int) (seatPositions[seat][0] * density) - (layoutLeftMargin);
                layoutParams.topMargin = (int) (seatPositions[seat][1] * density) - (layoutTopMargin);
                seatingLayout.addView(seatLayouts[seat], layoutParams);

            }
        }

        for (int student = 0; student < activeStudents; student++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
            layoutParams.leftMargin = (int) (cardPositions[student][0] * density) - (layoutLeftMargin);
            layoutParams.topMargin = (int) (cardPositions[student][1] * density) - (layoutTopMargin);
            seatingLayout.addView(quadDivisions[student], layoutParams);
        }

        TextView chartTitle = new TextView(context);
        chartTitle.setTextSize(15);
        chartTitle.setTextColor(Color.rgb(30, 30, 30));
        // Title is the teacher name, the localised chart label and the rotation number, separated
        // by spaces.
        chartTitle.setText(teacherName + " " + context.getString(R.string.SeatingChartTitle) + " " + rotation);

        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left margin is (xRange-200)*density/2, so with xRange 500 at density 2 it is 300 px; a
        // top margin of 0 puts the title on the top edge.
        textViewLayoutParams.leftMargin = (int) (((xRange - 200) * density) / 2);
        textViewLayoutParams.topMargin = 0;
        seatingLayout.addView(chartTitle, textViewLayoutParams);

        // The layout is never attached to a window, so measure and layout must run here before it
        // has a size. The bitmap takes the laid-out width and height, and draw then renders the
        // whole view tree into it.
        seatingLayout.measure(xRange, yRange);
        seatingLayout.layout(0, 0, seatingLayout.getMeasuredWidth(), seatingLayout.getMeasuredHeight());

        seatingLayout.setDrawingCacheEnabled(true);
        int pictureHeight = seatingLayout.getHeight();
        int pictureWidth = seatingLayout.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        seatingLayout.layout(0, 0, pictureWidth, pictureHeight);
        seatingLayout.draw(canvas);

        seatingLayout.setDrawingCacheEnabled(false);
        seatingLayout.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Returns the day of the month as text in the selected calendar. An unknown format, or
     * "islamic" below API 26, returns an empty string.
     */
    public String formatDayOfMonth(Context context, long date) {
        String format;
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        format = prefs.getString("dateDisplayFormat", "western");
        SimpleDateFormat formatter = new SimpleDateFormat("d", Locale.getDefault());
        Date calDate = new Date(date);

        String day = "";
        // The format checks are independent ifs with mutually exclusive values, so at most one
        // branch sets day.
        if (format.equals("western")) {
            day = formatter.format(calDate);
        }
        if (format.equals("persian")) {
            // Rebuilds a date-only GregorianCalendar from the local fields, keeping Calendar's
            // 0-based month, which is what that constructor takes.
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            int gregMonth = myCal.get(java.util.Calendar.MONTH);
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            java.util.GregorianCalendar gregorian = new java.util.GregorianCalendar(gregYear, gregMonth, gregDay);
            PersianCalendar persianCal = new PersianCalendar(gregorian);
            day = Integer.toString(persianCal.dayOfMonth);
        }
        if (format.equals("islamic")) {
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            // LocalDate.of expects a 1-based month, hence the +1 that the Persian branch leaves
            // out.
            int gregMonth = myCal.get(java.util.Calendar.MONTH) + 1;
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            // HijrahDate and LocalDate need API 26; on older devices day stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                day = Integer.toString(HijrahDate.from(LocalDate.of(gregYear, gregMonth, gregDay)).get(ChronoField.DAY_OF_MONTH));
            }
        }
        if (format.equals("hebrew")) {
            // ICU HebrewCalendar is built straight from the Date, so no Gregorian fields are
            // copied.
            HebrewCalendar myCal = new HebrewCalendar(calDate);
            day = Integer.toString(myCal.get(java.util.Calendar.DAY_OF_MONTH));
        }

        return day;
    }

    /**
     * Western gives the locale's short weekday name. Persian gives one of a fixed set of strings,
     * and Islamic and Hebrew give an entry from a comma-separated string resource; any other
     * format returns an empty string.
     */
    public String formatDayOfWeek(Context context, long date) {
        String format;
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        format = prefs.getString("dateDisplayFormat", "western");
        SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.getDefault());
        Date calDate = new Date(date);

        String day = "";
        if (format.equals("western")) {
            day = formatter.format(calDate);
        }
        if (format.equals("persian")) {
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            int gregMonth = myCal.get(java.util.Calendar.MONTH);
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            java.util.GregorianCalendar gregorian = new java.util.GregorianCalendar(gregYear, gregMonth, gregDay);
            PersianCalendar persianCal = new PersianCalendar(gregorian);
            int month = persianCal.month;
            int iDay = persianCal.dayOfMonth;
            // The Persian weekday is found through Julian day numbers, starting from the Gregorian
            // date on which the Persian year begins.
            java.util.Calendar yearStart = persianCal.yearStartGregorian();
            int year = yearStart.get(java.util.Calendar.YEAR);
            int m = yearStart.get(java.util.Calendar.MONTH) + 1;
            int d = yearStart.get(java.util.Calendar.DAY_OF_MONTH);
            int a = (m - 14) / 12;

            // Julian day number of the Persian year's first day, then moved forward to the Persian date
            int JD = (year + 4800 + a) * 1461 / 4 + (m - 2 - a * 12) * 367 / 12
                    - (year + 4900 + a) / 100 * 3 / 4 + d - 32075;
            // Adds 31 days for each earlier month up to month 6 and 30 after that, because month/7
            // is 0 until month 7. Month 3 adds 62 and month 8 adds 7*31 - 1 = 216 (6*31 + 30);
            // iDay-1 then adds the days within the month.
            int newJD = (month - 1) * 31 + JD - (month - 7) * (month / 7) + iDay - 1;

            // The shifted day number is turned back into a Calendar, and its weekday picks one
            // fixed string; any value outside Sunday to Saturday falls to the default string.
            java.util.Calendar firstDay = persianCal.fromJulianDay(newJD);
            switch (firstDay.get(java.util.Calendar.DAY_OF_WEEK)) {
                case java.util.Calendar.SUNDAY:
                    day = "\u06cc\u06a9\u200c\u0634\u0646\u0628\u0647";
                    break;
                case java.util.Calendar.MONDAY:
                    day = "\u062f\u0648\u0634\u0646\u0628\u0647";
                    break;
                case java.util.Calendar.TUESDAY:
                    day = "\u0633\u0647\u200c\u0634\u0646\u0628\u0647";
                    break;
                case java.util.Calendar.WEDNESDAY:
                    day = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
                    break;
                case java.util.Calendar.THURSDAY:
                    day = "\u067e\u0646\u062c\u0634\u0646\u0628\u0647";
                    break;
                case java.util.Calendar.FRIDAY:
                    day = "\u062c\u0645\u0639\u0647";
                    break;
                case java.util.Calendar.SATURDAY:
                    day = "\u0634\u0646\u0628\u0647";
                    break;
                default:
                    day = "\u0646\u0627\u0645\u0639\u0644\u0648\u0645";
            }
        }
        if (format.equals("islamic")) {
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            int gregMonth = myCal.get(java.util.Calendar.MONTH) + 1;
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HijrahDate islamicCal = HijrahDate.from(LocalDate.of(gregYear, gregMonth, gregDay));
                String islamicDays = context.getResources().getString(R.string.IslamicDaysOfWeekNative);
                // ChronoField.DAY_OF_WEEK runs from 1 for Monday to 7 for Sunday, so this resource
                // must list seven days starting with Monday.
                day = islamicDays.split(",")[(islamicCal.get(ChronoField.DAY_OF_WEEK) - 1)];
            }
        }
        if (format.equals("hebrew")) {
            HebrewCalendar myCal = new HebrewCalendar(calDate);
            String hebrewDays = context.getResources().getString(R.string.HebrewDaysOfWeekNative);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this resource must
            // list seven days starting with Sunday.
            day = hebrewDays.split(",")[(myCal.get(java.util.Calendar.DAY_OF_WEEK) - 1)];
        }

        return day;
    }

    /**
     * The month number's base depends on the format: western and Hebrew come 0-based from
     * Calendar.MONTH, while Persian and Islamic are 1-based. An unknown format, or Islamic below
     * API 26, returns 0, the same value as a western January.
     */
    public int getMonthIndex(Context context, long date) {
        String format;
        int indexPersianMonth;
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        format = prefs.getString("dateDisplayFormat", "western");
        Date calDate = new Date(date);
        indexPersianMonth = 0;
        if (format.equals("western")) {
            Calendar myCal = new GregorianCalendar();
            myCal.setTimeInMillis(date);
            indexPersianMonth = myCal.get(Calendar.MONTH);
        }
        if (format.equals("persian")) {
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            int gregMonth = myCal.get(Calendar.MONTH);
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            java.util.GregorianCalendar gregorian = new java.util.GregorianCalendar(gregYear, gregMonth, gregDay);
            PersianCalendar persianCal = new PersianCalendar(gregorian);
            indexPersianMonth = persianCal.month;
        }
        if (format.equals("islamic")) {
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            int gregMonth = myCal.get(java.util.Calendar.MONTH) + 1;
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                indexPersianMonth = HijrahDate.from(LocalDate.of(gregYear, gregMonth, gregDay))
                        .get(ChronoField.MONTH_OF_YEAR);
            }
        }
        if (format.equals("hebrew")) {
            HebrewCalendar myCal = new HebrewCalendar(calDate);
            indexPersianMonth = myCal.get(Calendar.MONTH);
        }

        return indexPersianMonth;
    }

    /**
     * Returns a month name: the locale's short name for western and an entry from a
     * comma-separated resource for the other calendars. An unknown format, or Islamic below API
     * 26, returns an empty string.
     */
    public String formatMonthName(Context context, long date) {
        String month, format;
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        format = prefs.getString("dateDisplayFormat", "western");
        Date calDate = new Date(date);
        SimpleDateFormat formatter = new SimpleDateFormat("MMM", Locale.getDefault());
        month = "";
        if (format.equals("western")) {
            month = formatter.format(calDate);
        }
        if (format.equals("persian")) {
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            int gregMonth = myCal.get(Calendar.MONTH);
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            java.util.GregorianCalendar gregorian = new java.util.GregorianCalendar(gregYear, gregMonth, gregDay);
            PersianCalendar persianCal = new PersianCalendar(gregorian);
            int indexPersianMonth = persianCal.month;
            String persianMonths = context.getResources().getString(R.string.PersianMonthsNative);
            // persianCal.month is 1-based, so month 1 reads entry 0 of the resource.
            month = persianMonths.split(",")[indexPersianMonth - 1];
        }
        if (format.equals("islamic")) {
            java.util.Calendar myCal = java.util.Calendar.getInstance();
            myCal.setTime(calDate);
            int gregDay = myCal.get(java.util.Calendar.DAY_OF_MONTH);
            int gregMonth = myCal.get(java.util.Calendar.MONTH) + 1;
            int gregYear = myCal.get(java.util.Calendar.YEAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HijrahDate islamicCal = HijrahDate.from(LocalDate.of(gregYear, gregMonth, gregDay));
                String islamicMonths = context.getResources().getString(R.string.IslamicMonthsNative);
                // MONTH_OF_YEAR runs from 1 to 12, hence the -1 when indexing.
                month = islamicMonths.split(",")[(islamicCal.get(ChronoField.MONTH_OF_YEAR) - 1)];
            }
        }
        if (format.equals("hebrew")) {
            HebrewCalendar myCal = new HebrewCalendar(calDate);
            String hebrewMonths = context.getResources().getString(R.string.HebrewMonthsNative);
            // ICU's Hebrew MONTH is 0-based and indexes the list directly, so the resource needs
            // an entry for every month value the calendar returns, including the leap-year month.
            month = hebrewMonths.split(",")[(myCal.get(Calendar.MONTH))];
        }

        return month;
    }

}
