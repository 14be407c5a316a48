/*
 * Shows one row per student, parsed from a comma-separated string in the launching intent. Each
 * row has an SMS button, a WhatsApp button when that app is installed, and a status label, and a
 * tap hands a prefilled message to an outside app. onCreate reads the extras, fills the parallel
 * per-student arrays and builds the views. The two click listeners read those same arrays through
 * the row index stored in each button's tag. The message text depends on the "type" extra and on
 * each row's status field, and only WhatsApp numbers get a dialing prefix, from the "whatsAppCode"
 * preference or from getCountryCode.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.DialogBuilderUtil;
import app.listeners.SmsIntentCancelListener;

import java.util.HashMap;
import java.util.Map;

public class SMSIntentView extends AppCompatActivity {
    public int screenWidth;
    public int scaledScreenWidth;
    /**
     * Display density factor from the "scale" extra; dp sizes are multiplied by it to get pixels,
     * and the screen width is divided by it to get dp.
     */
    public float scale;
    public SharedPreferences prefs;
    public boolean darkMode = false;
    /**
     * Chooses the message template in the listeners: "attendance" in both, "missingAssignment"
     * only for SMS; any other value sends no body.
     */
    public String type = "";
    public int studentCount = 0;
    /**
     * Parallel arrays indexed by row position, filled in onCreate for indices 0 to studentCount-1
     * and read back by the click listeners; they hold up to 200 rows.
     */
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] studentPhone = new String[200];
    public String[] parentPhone1 = new String[200];
    public String[] parentPhone2 = new String[200];
    /**
     * Per-row status field: "UA" picks the UA attendance message, and for missing assignments it
     * is appended to the SMS body as the row's value.
     */
    public String[] attendanceStatus = new String[200];
    public String dateTitle = "";
    public String className;
    public String uaDescription;
    public String tuDescription;
    public String assignmentInfo;
    /**
     * Recipient filters from the intent: a row can be messaged only if a selected group has a
     * non-empty number, and the same test gates button visibility and both listeners.
     */
    public boolean sendToStudents;
    public boolean sendToParents;
    public int padding;
    /**
     * Buttons are tagged with row index + 100, so row 3 carries tag 103 and a listener recovers 3
     * by subtracting 100.
     */
    public ImageView[] smsButtons = new ImageView[200];
    /**
     * Entries stay null when WhatsApp is not installed, which is why every use of this array is
     * guarded by the install check.
     */
    public ImageView[] whatsAppButtons = new ImageView[200];
    public TextView[] statusViews = new TextView[200];

    /**
     * Maps a two-letter region code to its dialing prefix, digits only with no plus sign. The
     * lookup map is rebuilt from the table on each call, and an absent or null key returns null.
     */
    public String getCountryCode(String country) {
        final String[][] table = {{"AF","93"},{"AE","971"},{"AL","355"},{"AN","599"},{"AS","1"},
            {"AD","376"},{"AO","244"},{"AI","1"},{"AG","1"},{"AR","54"},{"AM","374"},{"AW","297"},
            {"AU","61"},{"AT","43"},{"AZ","994"},{"BS","1"},{"BH","973"},{"BF","226"},{"BI","257"},
            {"BD","880"},{"BB","1"},{"BY","375"},{"BE","32"},{"BZ","501"},{"BJ","229"},{"BM","1"},
            {"BT","975"},{"BA","387"},{"BW","267"},{"BR","55"},{"BG","359"},{"BO","591"},{"BL","590"},
            {"BN","673"},{"CC","61"},{"CD","243"},{"CI","225"},{"KH","855"},{"CM","237"},{"CA","1"},
            {"CV","238"},{"KY","345"},{"CF","236"},{"CH","41"},{"CL","56"},{"CN","86"},{"CX","61"},
            {"CO","57"},{"KM","269"},{"CG","242"},{"CK","682"},{"CR","506"},{"CU","53"},{"CY","537"},
            {"CZ","420"},{"DE","49"},{"DK","45"},{"DJ","253"},{"DM","1"},{"DO","1"},{"DZ","213"},
            {"EC","593"},{"EG","20"},{"ER","291"},{"EE","372"},{"ES","34"},{"ET","251"},{"FM","691"},
            {"FK","500"},{"FO","298"},{"FJ","679"},{"FI","358"},{"FR","33"},{"GB","44"},{"GF","594"},
            {"GA","241"},{"GS","500"},{"GM","220"},{"GE","995"},{"GH","233"},{"GI","350"},{"GQ","240"},
            {"GR","30"},{"GG","44"},{"GL","299"},{"GD","1"},{"GP","590"},{"GU","1"},{"GT","502"},
            {"GN","224"},{"GW","245"},{"GY","595"},{"HT","509"},{"HR","385"},{"HN","504"},{"HU","36"},
            {"HK","852"},{"IR","98"},{"IM","44"},{"IL","972"},{"IO","246"},{"IS","354"},{"IN","91"},
            {"ID","62"},{"IQ","964"},{"IE","353"},{"IT","39"},{"JM","1"},{"JP","81"},{"JO","962"},
            {"JE","44"},{"KP","850"},{"KR","82"},{"KZ","77"},{"KE","254"},{"KI","686"},{"KW","965"},
            {"KG","996"},{"KN","1"},{"LC","1"},{"LV","371"},{"LB","961"},{"LK","94"},{"LS","266"},
            {"LR","231"},{"LI","423"},{"LT","370"},{"LU","352"},{"LA","856"},{"LY","218"},{"MO","853"},
            {"MK","389"},{"MG","261"},{"MW","265"},{"MY","60"},{"MV","960"},{"ML","223"},{"MT","356"},
            {"MH","692"},{"MQ","596"},{"MR","222"},{"MU","230"},{"MX","52"},{"MC","377"},{"MN","976"},
            {"ME","382"},{"MP","1"},{"MS","1"},{"MA","212"},{"MM","95"},{"MF","590"},{"MD","373"},
            {"MZ","258"},{"NA","264"},{"NR","674"},{"NP","977"},{"NL","31"},{"NC","687"},{"NZ","64"},
            {"NI","505"},{"NE","227"},{"NG","234"},{"NU","683"},{"NF","672"},{"NO","47"},{"OM","968"},
            {"PK","92"},{"PM","508"},{"PW","680"},{"PF","689"},{"PA","507"},{"PG","675"},{"PY","595"},
            {"PE","51"},{"PH","63"},{"PL","48"},{"PN","872"},{"PT","351"},{"PR","1"},{"PS","970"},
            {"QA","974"},{"RO","40"},{"RE","262"},{"RS","381"},{"RU","7"},{"RW","250"},{"SM","378"},
            {"SA","966"},{"SN","221"},{"SC","248"},{"SL","232"},{"SG","65"},{"SK","421"},{"SI","386"},
            {"SB","677"},{"SH","290"},{"SD","249"},{"SR","597"},{"SZ","268"},{"SE","46"},{"SV","503"},
            {"ST","239"},{"SO","252"},{"SJ","47"},{"SY","963"},{"TW","886"},{"TZ","255"},{"TL","670"},
            {"TD","235"},{"TJ","992"},{"TH","66"},{"TG","228"},{"TK","690"},{"TO","676"},{"TT","1"},
            {"TN","216"},{"TR","90"},{"TM","993"},{"TC","1"},{"TV","688"},{"UG","256"},{"UA","380"},
            {"US","1"},{"UY","598"},{"UZ","998"},{"VA","379"},{"VE","58"},{"VN","84"},{"VG","1"},
            {"VI","1"},{"VC","1"},{"VU","678"},{"WS","685"},{"WF","681"},{"YE","967"},{"YT","262"},
            {"ZA","27"},{"ZM","260"},{"ZW","263"}};
        Map<String, String> countryCodes = new HashMap<>();
        for (String[] row : table) {
            countryCodes.put(row[0], row[1]);
        }
        // The result is joined straight onto each WhatsApp number, so "GB" gives "44" and a local
        // number 7700 becomes 447700.
        return countryCodes.get(country);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefs.edit();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        type = extras.getString("type");
        sendToStudents = extras.getBoolean("smsStudents");
        sendToParents = extras.getBoolean("smsParents");
        className = extras.getString("className");
        uaDescription = extras.getString("UADescription");
        tuDescription = extras.getString("TUDescription");
        dateTitle = extras.getString("dateTitle");
        String data = extras.getString("data");
        assignmentInfo = extras.getString("assignmentInfo");
        darkMode = extras.getBoolean("darkMode");
        Log.e("TAPRO33", data);
        // The theme is chosen before any view is built below, so the views created in this method
        // pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Expected layout: one leading element, then 7 fields per student, then one trailing
        // element. For example, 16 elements give (16-2)/7 = 2 students, read from indices 1 to 14.
        // String.split drops trailing empty strings, so the count only reaches the last non-empty
        // field.
        String[] studentDataElements = data.split(",");
        studentCount = (studentDataElements.length - 2) / 7;
        padding = (int) (5 * scale);
        extras.getString("assignmentTitle");
        dateTitle = extras.getString("dateTitle");
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        scaledScreenWidth = (int) (size.x / scale);
        boolean WhatsApp = true;
        // getApplicationInfo throws NameNotFoundException when the package is absent. The flag
        // then stays false for the whole build, so no WhatsApp buttons are created or added.
        try {
            PackageManager packageManager = getPackageManager();
            packageManager.getApplicationInfo("com.whatsapp", 0);
        } catch (PackageManager.NameNotFoundException e) {
            WhatsApp = false;
        }
        LinearLayout mainLinearLayout = new LinearLayout(this);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            mainLinearLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLinearLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        Toolbar mToolbar = new Toolbar(this);
        // The toolbar must be set as the action bar before getSupportActionBar is called below, or
        // the up-arrow setup would have no bar to act on.
        getDelegate().setSupportActionBar(mToolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            mToolbar.setBackgroundColor(Color.BLACK);
            mToolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            mToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            mToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mainLinearLayout.addView(mToolbar);
        if (!darkMode) {
            // On the light background the light-status-bar flag is ORed in so the status icons are
            // drawn dark. Dark mode writes the flags back unchanged.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode) {
            title.setTextColor(Color.rgb(210, 210,210));
        } else {
            title.setTextColor(Color.rgb(60, 60, 60));
        }
        title.setText(getString(R.string.AutoMessageExplanation));
        // The explanation text is added to the outer layout, not the scrolling one, so it stays
        // fixed above the list.
        mainLinearLayout.addView(title);
        mainLinearLayout.addView(scrollView);
        int titleWidth;

        // On screens wider than 500 dp the content is centred in a 500 dp column. For example,
        // 1440 px at scale 2 is 720 dp, giving (1440 - 1000) / 2 = 220 px of side padding and a
        // 500 px name column. Narrower screens use half the pixel width for the name column.
        if (scaledScreenWidth > 500) {
            int paddingScaler = (int) (screenWidth - 500 * scale);
            paddingScaler /= 2;
            titleWidth = (int) (250 * scale);
            linearLayout.setPadding(paddingScaler, 0, paddingScaler, padding * 2);
            title.setPadding(paddingScaler, 0, paddingScaler, padding * 2);
        } else {
            titleWidth = (int) (screenWidth * 0.5);
            linearLayout.setPadding(0, 0, 0, padding * 2);
            title.setPadding(padding * 2, padding, padding * 2, padding);
        }

        for (int i = 0; i < studentCount; i++) {
            // Field k of row i sits at i*7+k, which skips the single leading element. Row 0 reads
            // indices 1 to 7, row 1 reads indices 8 to 14.
            firstNames[i] = studentDataElements[i * 7 + 1];
            lastNames[i] = studentDataElements[i * 7 + 2];
            studentIds[i] = studentDataElements[i * 7 + 3];
            studentPhone[i] = studentDataElements[i * 7 + 4];
            parentPhone1[i] = studentDataElements[i * 7 + 5];
            parentPhone2[i] = studentDataElements[i * 7 + 6];
            attendanceStatus[i] = studentDataElements[i * 7 + 7];
            Log.e("TAPRO33", firstNames[i] + " - " + parentPhone1[i]);
            LinearLayout namesLayout = new LinearLayout(this);
            namesLayout.setOrientation(LinearLayout.HORIZONTAL);
            namesLayout.setPadding(padding, padding * 2, padding, padding * 2);
            namesLayout.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(this);
            name.setText(firstNames[i] + " " + lastNames[i]);
            name.setWidth(titleWidth);
            if (darkMode) {
                name.setTextColor(Color.rgb(230, 230, 230));
            } else {
                name.setTextColor(Color.rgb(30, 30, 30));
            }
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            smsButtons[i] = new ImageView(this);
            smsButtons[i].setImageResource(R.drawable.vector_sms);
            // The tag is the only link from a tapped view back to its row, so both button kinds
            // carry the same i + 100 value.
            smsButtons[i].setTag(i + 100);
            smsButtons[i].setPadding(padding * 2, 0, padding * 2, 0);
            if (darkMode) {
                smsButtons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                smsButtons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            smsButtons[i].setOnClickListener(smsClickListener);
            if (WhatsApp) {
                whatsAppButtons[i] = new ImageView(this);
                whatsAppButtons[i].setImageResource(R.drawable.vector_whatsapp);
                whatsAppButtons[i].setPadding(padding * 2, 0, padding * 2, 0);
                whatsAppButtons[i].setTag(i + 100);
                whatsAppButtons[i].setColorFilter(Color.rgb(37, 211, 102), PorterDuff.Mode.MULTIPLY);
                whatsAppButtons[i].setOnClickListener(whatsAppClickListener);
            }

            statusViews[i] = new TextView(this);
            statusViews[i].setPadding(padding * 3, padding, padding, padding);
            statusViews[i].setWidth(titleWidth);
            statusViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            namesLayout.addView(name);
            namesLayout.addView(smsButtons[i]);
            if (WhatsApp) {
                namesLayout.addView(whatsAppButtons[i]);
            }
            namesLayout.addView(statusViews[i]);
            linearLayout.addView(namesLayout);
            // A row is usable if the student filter is on and the student number is non-empty, or
            // the parent filter is on and either parent number is non-empty. Otherwise its buttons
            // are hidden and "no number" is shown, so a tap only reaches a listener for usable
            // rows.
            if ((sendToStudents && !studentPhone[i].equals(""))
                    || (sendToParents && (!parentPhone1[i].equals("") || !parentPhone2[i].equals("")))) {
                // All good, do nothing but here for clarity
            } else {
                statusViews[i].setText(getString(R.string.NoNumber));
                statusViews[i].setTextColor(getColor(R.color.UAColor));
                smsButtons[i].setVisibility(View.GONE);
                if (WhatsApp) {
                    whatsAppButtons[i].setVisibility(View.GONE);
                }
            }
        }

        // With no parsed rows the list gets a single notice instead of an empty scroll area.
        if (studentCount == 0) {
            TextView noStudents = new TextView(this);
            noStudents.setTextColor(getColor(R.color.UAColor));
            noStudents.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            noStudents.setPadding(padding * 3, padding * 2, padding, padding);
            noStudents.setText("No students identified");
            linearLayout.addView(noStudents);
        }

        // The content view is set only once the whole tree is built, so the layout is shown
        // complete.
        setContentView(mainLinearLayout);
    }

    public View.OnClickListener whatsAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same recipient test as in onCreate is repeated here, so the listener makes its
            // own check before building the intent.
            int studentId = (int) v.getTag() - 100;
            if ((sendToStudents && !studentPhone[studentId].equals(""))
                    || (sendToParents && (!parentPhone1[studentId].equals("") || !parentPhone2[studentId].equals("")))) {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setType("text/plain");
                // A stored "whatsAppCode" preference overrides the locale: only an empty
                // preference falls back to the table lookup by the device's region.
                String countryCode = getResources().getConfiguration().locale.getCountry();
                String countryCodePrefs = prefs.getString("whatsAppCode", "");
                if (countryCodePrefs.equals("")) {
                    countryCodePrefs = getCountryCode(countryCode);
                }
                String studentMobileNumber = "";
                if (sendToStudents && !studentPhone[studentId].equals("")) {
                    String number = studentPhone[studentId].replaceAll("[\\D]", "");
                    if (number.startsWith("0")) {
                        number = number.substring(1);
                    }
                    studentMobileNumber = countryCodePrefs + number + "@s.whatsapp.net";
                }
                if (sendToParents) {
                    String number;
                    if (!parentPhone1[studentId].equals("")) {
                        number = parentPhone1[studentId].replaceAll("[\\D]", "");
                        if (number.startsWith("0")) {
                            number = number.substring(1);
                        }
                        // Addresses are joined with commas, adding a separator only once something
                        // is already present, so no comma leads the string.
                        if (!studentMobileNumber.equals("")) {
                            studentMobileNumber += ",";
                        }
                        studentMobileNumber += countryCodePrefs + number + "@s.whatsapp.net";
                    }
                    if (!parentPhone2[studentId].equals("")) {
                        number = parentPhone2[studentId].replaceAll("[\\D]", "");
                        if (number.startsWith("0")) {
                            number = number.substring(1);
                        }
                        if (!studentMobileNumber.equals("")) {
                            studentMobileNumber += ",";
                        }
                        studentMobileNumber += countryCodePrefs + number + "@s.whatsapp.net";
                    }
                }
                // The joined addresses travel in the "jid" extra; a student and two parents give
                // three comma-separated entries.
                sendIntent.putExtra("jid", studentMobileNumber);
                // The row is marked as sent before the activity starts, so the label reflects the
                // hand-off, not actual delivery.
                statusViews[studentId].setText(getString(R.string.Sent));
                statusViews[studentId].setTextColor(getColor(R.color.PColor));
                // Only attendance messages get text here; other types open WhatsApp with no
                // prefilled text.
                if (type.equals("attendance")) {
                    if (attendanceStatus[studentId].equals("UA")) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, firstNames[studentId] + " " + lastNames[studentId] + " "
                                + getString(R.string.WasRecordedAs) + " " + uaDescription + " " +
                                getString(R.string.For) + " " + className + " " + dateTitle);
                    } else {
                        // Rows not marked "UA" get a message built from the TU description,
                        // without the student's name.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.RecordedAsMessage) + " " + tuDescription + " " +
                                getString(R.string.For) + " " + className + " " + dateTitle);
                    }
                }

                startActivity(sendIntent);
            } else {
                // Shows a dismiss-only alert and marks the row as having no number; the dismiss
                // handling is in SmsIntentCancelListener.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SMSIntentView.this);
                DialogBuilderUtil.applyDialogSettings(dialogBuilder, getString(R.string.Alert), getString(R.string.NoNumberAvailable), false)
                        .setNegativeButton(getString(R.string.Dismiss), new SmsIntentCancelListener(SMSIntentView.this));
                dialogBuilder.create().show();
                statusViews[studentId].setText(getString(R.string.NoNumber));
                statusViews[studentId].setTextColor(getColor(R.color.UAColor));
            }
        }
    };

    public View.OnClickListener smsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int studentId = (int) v.getTag() - 100;
            // The send flag is true if either recipient group has a number, matching the
            // visibility test in onCreate.
            boolean send = false;
            if (sendToStudents && !studentPhone[studentId].equals("")) {
                send = true;
            }
            if (sendToParents && !(parentPhone1[studentId].equals("") && parentPhone2[studentId].equals(""))) {
                send = true;
            }
            if (send) {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(SMSIntentView.this);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setType("text/plain");
                String studentMobileNumber = "";
                if (sendToStudents && !studentPhone[studentId].equals("")) {
                    // SMS numbers keep only their digits, with no country prefix and no
                    // leading-zero removal, unlike the WhatsApp path.
                    studentMobileNumber = studentMobileNumber + studentPhone[studentId].replaceAll("[\\D]", "");
                }
                if (sendToParents) {
                    if (!parentPhone1[studentId].equals("")) {
                        if (!studentMobileNumber.equals("")) {
                            // Recipients are joined with semicolons inside a single smsto: URI,
                            // giving for example "smsto:5551234;5559876" for a student and one
                            // parent.
                            studentMobileNumber += ";";
                        }
                        studentMobileNumber += parentPhone1[studentId].replaceAll("[\\D]", "");
                    }
                    if (!parentPhone2[studentId].equals("")) {
                        if (!studentMobileNumber.equals("")) {
                            studentMobileNumber += ";";
                        }
                        studentMobileNumber += parentPhone2[studentId].replaceAll("[\\D]", "");
                    }
                }
                sendIntent.setData(Uri.parse("smsto:" + studentMobileNumber));
                // As with WhatsApp, the label changes to sent as soon as the intent is built.
                statusViews[studentId].setText(getString(R.string.Sent));
                statusViews[studentId].setTextColor(getColor(R.color.PColor));
                if (type.equals("attendance")) {
                    if (attendanceStatus[studentId].equals("UA")) {
                        sendIntent.putExtra("sms_body", firstNames[studentId] + " " + lastNames[studentId] + " "
                                + getString(R.string.WasRecordedAs) + " " + uaDescription + " " +
                                getString(R.string.For) + " " + className + " " + dateTitle);
                    } else {
                        sendIntent.putExtra("sms_body", getString(R.string.RecordedAsMessage) + " " + tuDescription + " " +
                                getString(R.string.For) + " " + className + " " + dateTitle);
                    }
                } else if (type.equals("missingAssignment")) {
                    // The missing-assignment body is the name, a newline, then the assignment info
                    // and a fixed label followed by the row's status field, with no spaces added
                    // between them.
                    sendIntent.putExtra("sms_body", firstNames[studentId] + " " + lastNames[studentId] + "\n" + assignmentInfo
                    + getString(R.string.GradeTitleMissingMessage) + attendanceStatus[studentId]);
                }
                // When a default SMS app is reported the intent is pinned to it, so it opens
                // directly. A null result leaves the intent open to any matching app.
                if (defaultSmsPackage != null) {
                    sendIntent.setPackage(defaultSmsPackage);
                }
                startActivity(sendIntent);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // An empty menu is inflated so the action bar shows only the up arrow.
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to the one that opened it.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
