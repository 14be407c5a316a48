/*
 * Copies an allow-list of keys from the UserDB preferences into a line-based text file and reads
 * them back into the same store. writeSettings tags each value with a one-letter type so that
 * restoreSettings can call the matching typed put. Both directions filter keys through isSetting,
 * so a file cannot add keys outside the list. Newlines in values are written as a backslash and n,
 * and turned back into newlines on read.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Saves the app-wide settings that the settings screens write to a text file and reads them
 * back: two header lines, then one "key,type,value" line a setting. Accounts and tokens are not
 * settings and stay out.
 */
public class BackupSettingsWriter {

    /**
     * These are exact key names; termNames keys are matched by prefix in isSetting instead.
     */
    static final Set<String> SETTINGS = new HashSet<>(Arrays.asList(
            "randomVoiceEnabled", "callOneTime", "highlightStudents", "speakFirstNameOnly",
            "darkMode", "studentNumbers", "firstNameFirst", "secondaryData", "dateDisplayFormat",
            "showComments", "useScrollView", "reverseOrder", "defaultAttendanceSymbols",
            "defaultAttendanceText", "defaultCountAsAbsence", "attendanceColorInt",
            "defaultAttendanceIntValue", "positiveNotes", "negativeNotes", "useFingerPrint",
            "bccEnabled", "emailSeparator", "whatsAppCode", "pdfHeaderText", "advisors", "yearNames",
            "standardValues", "gradeRangeValues", "gradeRangeColors"));

    static boolean isSetting(String key) {
        return SETTINGS.contains(key) || key.startsWith("termNames");
    }

    public void writeSettings(Context context, String filePath, String deviceType) {
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(filePath))) {
            bw.write("Teacher Aide Pro");
            bw.newLine();
            bw.write("TAP Settings Version 1," + deviceType);
            bw.newLine();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                Object value = entry.getValue();
                if (!isSetting(entry.getKey()) || value == null) continue;
                // Any value that is not a Boolean, Integer, Long or Float, such as a String, is
                // written with type s using toString.
                String type = value instanceof Boolean ? "b" : value instanceof Integer ? "i"
                        : value instanceof Long ? "l" : value instanceof Float ? "f" : "s";
                // Commas in a value need no escaping because restore splits at most three ways.
                // The line "pdfHeaderText,s,A, B" restores the value "A, B".
                bw.write(entry.getKey() + "," + type + "," + value.toString().replace("\n", "\\n"));
                bw.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void restoreSettings(String filePath, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit();
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            // The two header lines are skipped without being checked.
            br.readLine();
            br.readLine();
            String line;
            while ((line = br.readLine()) != null) {
                String[] parts = line.split(",", 3);
                // A line with fewer than three fields, or with a key outside the list, is skipped.
                if (parts.length < 3 || !isSetting(parts[0])) continue;
                String value = parts[2].replace("\\n", "\n");
                // A malformed number drops only its own line, and the other lines still apply.
                // parseBoolean yields false for any text other than "true".
                try {
                    switch (parts[1]) {
                        case "b": editor.putBoolean(parts[0], Boolean.parseBoolean(value)); break;
                        case "i": editor.putInt(parts[0], Integer.parseInt(value)); break;
                        case "l": editor.putLong(parts[0], Long.parseLong(value)); break;
                        case "f": editor.putFloat(parts[0], Float.parseFloat(value)); break;
                        default: editor.putString(parts[0], value);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After an IO error nothing is committed, so a half-read file leaves the stored
            // settings untouched.
            return;
        }
        // commit writes synchronously, so the settings are stored before this method returns.
        editor.commit();
    }
}
