/*
 * Moves per-year class records between the private SharedPreferences file "UserDB" and a
 * line-based backup text file, and removes them when a class or a year is cleared. Per-class
 * values sit under a key name followed by the number year*10000 + term*100 + period, per-student
 * values add three joined name fields, and term-level lists use year*100 + term. writeBackup dumps
 * the current year in the version 18 layout, while restoreBackup picks a parser from the version
 * tag on the file's second line, runs clearYearData (which calls clearClassData for every term and
 * period and commits), then queues the file's values and commits. The prefs and editor fields are
 * created on first use and shared, so removals and puts from these methods collect in one editor
 * until a commit. Stored lists are comma strings that start with " ," and end with " ", and item
 * counts come from their split length minus 2.
 */
package app.listeners;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.apps.ips.teacheraidepro3.R;


import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds the shared preference handles and the year being processed. When either handle is null,
 * clearClassData, clearYearData and restoreBackup open "UserDB" and its editor, writeBackup opens
 * only prefs because it only reads, and buildNoteCodes and showToast open neither.
 */
public class ClassDataDeleter extends AppCompatActivity {

    /**
     * Periods per term walked by clearYearData, writeBackup and the restore branches for versions
     * 12 to 18, including their seat conversions; the branches for versions 6 to 11 use a fixed 10
     * instead. writeBackup fills arrays of 20 slots indexed by period, and the empty-term strings
     * compared in restore have 20 empty slots, so both only match this value while it stays at 20.
     */
    public int periodCount = 20;
    /**
     * Year index used in every key that is read or written. restoreBackup sets it from restoreYear
     * and writeBackup from the stored "currentYear" int, which defaults to 0. It also picks slot
     * currentYear+1 of the year-name list, and that list is rebuilt from three names, so only 0, 1
     * and 2 keep a name.
     */
    public int currentYear;
    /**
     * Shared handle on "UserDB". buildNoteCodes reads it without a null check, so it has to be set
     * before that call; restoreBackup sets it before any version branch can reach buildNoteCodes.
     */
    public SharedPreferences prefs;
    /**
     * One editor shared by every method. Removals from clearClassData and clearYearData and puts
     * from restoreBackup pile up here and reach storage only when commit is called, and reads
     * through prefs see only committed values, never pending ones.
     */
    public SharedPreferences.Editor editor;

    /**
     * Converts an older notes cell, made of value pairs, to the coded form: a pair whose note matches
     * one of the positive or negative notes gets a "P" or "N" marker, any other pair an empty marker.
     * The result starts with " ," and ends with a trailing space.
     */
    public String buildNoteCodes(Context context, String initCell) {

        String[] splitPositiveCell;
        String[] splitNegativeCell;

        String positiveCell;
        String negativeCell;

        // Both note lists are comma strings read from prefs, with string resources as defaults.
        // The copy loop below reads indices 1 to 10, so each list must split into at least 11
        // parts, the leading filler plus 10 note slots; a shorter list makes the copy throw
        // ArrayIndexOutOfBoundsException.
        positiveCell = prefs.getString("positiveNotes",context.getString(R.string.DefaultPositiveNotes));
        negativeCell = prefs.getString("negativeNotes",context.getString(R.string.DefaultNegativeNotes));

        splitPositiveCell = positiveCell.split(",");
        splitNegativeCell = negativeCell.split(",");

        // Index j of these arrays holds slot j+1 of the stored list. Dropping the leading filler
        // lines each slot up with the loop counter j used in the matching loops below.
        String[] splitPositiveNotes = new String[10];
        String[] splitNegativeNotes = new String[10];

        for(int i=0;i<10;i++)
        {
            splitPositiveNotes[i] = splitPositiveCell[i+1];
            splitNegativeNotes[i] = splitNegativeCell[i+1];
        }


        // The older cell is a filler, then value pairs, then a trailing filler, so split length
        // minus 2 is the number of values and half of that the number of pairs. Example: "
        // ,x,Late,y,Good, " splits into 6 parts, giving 4 values and 2 pairs. An odd leftover
        // value is dropped by the integer division.
        String[] splitCell = initCell.split(",");
        int numWithSpaces = splitCell.length-2;
        int numAssign = numWithSpaces/2;
        boolean noteMade;
        // The output keeps the list format: a leading " ," followed by three fields per pair, the
        // two original values and then a marker field.
        String noteCodes = " ,";
        // Pair i has its first value at index i*2+1, which is copied unchanged, and its second at
        // i*2+2, which is the value compared with the note lists.
        for(int i=0;i<numAssign;i++)
        {
            // noteMade ends the positive loop at the first match and makes the negative loop skip
            // entirely once the pair has been coded, so each pair is written exactly once.
            noteMade = false;
            for(int j=0;j<10&&!noteMade;j++)
            {
                // Empty note slots are skipped, so a pair whose second value is empty cannot match
                // an unused slot and be given a marker by accident.
                if (splitPositiveCell[j + 1].equals("")) {
                    ;
                } else {
                    // A match copies both values of the pair and appends "P", producing the three
                    // fields this pair contributes to the result.
                    if (splitCell[i * 2 + 2].equals(splitPositiveNotes[j])) {
                        noteCodes = noteCodes + splitCell[i * 2 + 1] + ",";
                        noteCodes = noteCodes + splitCell[i * 2 + 2] + ",P,";
                        noteMade = true;
                    }
                }
            }

            // Runs only when no positive note matched, so a text that appears in both the positive
            // and the negative list is always coded "P".
            for(int j=0;j<10&&!noteMade;j++)
            {
                if (splitNegativeCell[j + 1].equals("")) {
                    ;
                } else {
                    // A negative match produces the same three fields as a positive one, with "N"
                    // as the marker.
                    if (splitCell[i * 2 + 2].equals(splitNegativeNotes[j])) {
                        noteCodes = noteCodes + splitCell[i * 2 + 1] + ",";
                        noteCodes = noteCodes + splitCell[i * 2 + 2] + ",N,";
                        noteMade = true;
                    }
                }
            }

            // A pair matching neither list still gets three fields, with an empty marker, so the
            // result can always be read three fields at a time.
            if(!noteMade) {
                noteCodes = noteCodes + splitCell[i * 2 + 1] + ",";
                noteCodes = noteCodes + splitCell[i * 2 + 2] + ",,";
            }
        }

        // The trailing space keeps the last empty marker from being lost, since String.split
        // discards trailing empty strings. Example: with "Good" among the positive notes and
        // "Late" in neither list, " ,x,Late,y,Good, " becomes " ,x,Late,,y,Good,P, ".
        return noteCodes + " ";
    }

    /**
     * Queues removal of every key belonging to one class, found by year, term and period. With
     * changeYear true it commits at once; with false the removals wait in the shared editor, which
     * clearYearData relies on so that all its calls end in a single commit.
     */
    public void clearClassData(Context context, int yearToClear, int termToClear, int periodToClear, boolean changeYear) {

        // Lazy setup lets this run on a fresh instance. When prefs and editor were already set by
        // another method, the same editor is reused and any changes still pending in it are kept
        // and committed along with these.
        if(prefs==null) {
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        if(editor==null) {
            editor = prefs.edit();
        }
        String[] initStudentNames;
        int termYearPeriod;

        // Example: year 1, term 2, period 7 gives 2*100 + 1*10000 + 7 = 10207. Terms 0 to 5 and
        // periods below 100 keep the three parts from running into each other.
        termYearPeriod = termToClear * 100 + yearToClear * 10000 + periodToClear;

        // These are the class-level names restoreBackup writes and writeBackup reads; removing a
        // key that was never stored has no effect, so the list can cover every format version.
        editor.remove("categoryEnabled" + termYearPeriod);
        editor.remove("weightingEnabled" + termYearPeriod);
        editor.remove("standardEnabled" + termYearPeriod);
        editor.remove("seatingChartTemplateInt" + termYearPeriod);
        editor.remove("seatingChartTemplateIntTwo" + termYearPeriod);
        editor.remove("w" + termYearPeriod);
        editor.remove("customGrades" + termYearPeriod);
        editor.remove("gradeScale" + termYearPeriod);
        editor.remove("date" + termYearPeriod);
        editor.remove("title" + termYearPeriod);
        editor.remove("classNotes" + termYearPeriod);
        editor.remove("Adescription" + termYearPeriod);
        editor.remove("Adate" + termYearPeriod);
        editor.remove("mxp" + termYearPeriod);
        editor.remove("Acat" + termYearPeriod);
        editor.remove("AclassroomId" + termYearPeriod);
        editor.remove("gradeScale" + termYearPeriod);
        editor.remove("customGrades" + termYearPeriod);

        //Clear all student attendance, assignment info
        initStudentNames = prefs.getString("classStudentNames" + termYearPeriod, " , ").split(",");

        // The student list is read from committed prefs before its own key is removed further
        // down, because it supplies the per-student key suffixes. It holds 4 fields per student;
        // the default " , " splits into 2 parts and gives 0 students, so a class without a list
        // only loses its class-level keys.
        int numStudentsStored = (initStudentNames.length-2)/4;
        // Student k has fields at k*4+1 to k*4+4 and only the first three are joined into the
        // suffix; for k=1 that is indices 5, 6 and 7.
        for(int i=0;i<numStudentsStored;i++)
        {
            //Get unique key/name id for student
            String uniqueStudentKey = initStudentNames[i*4+1]+initStudentNames[i*4+2]+initStudentNames[i*4+3];

            //Clear students absences
            editor.remove("attendance"+termYearPeriod+uniqueStudentKey);
            // Every per-student key is the key name, then the five-digit class number, then the
            // joined name fields, the same order restoreBackup uses when it writes them.
            editor.remove("attendanceCom"+termYearPeriod+uniqueStudentKey);

            //Clear student assignments
            editor.remove("as"+termYearPeriod+uniqueStudentKey);

            //Clear their assignment comments
            editor.remove("assignmentCom"+termYearPeriod+uniqueStudentKey);

            //Clear student note cell
            editor.remove("sNotes"+termYearPeriod+uniqueStudentKey);
        }

        //Remove old student names
        editor.remove("classStudentNames" + termYearPeriod);
        // Seating and group keys carry no student suffix, so one removal each covers them after
        // the list itself is gone.
        editor.remove("seatCoordinates" + termYearPeriod);
        editor.remove("seatCoordinatesTwo" + termYearPeriod);
        editor.remove("groupStudents" + termYearPeriod);
        editor.remove("groupNumbers" + termYearPeriod);

        // clearYearData passes false and commits once itself after all classes are queued; passing
        // true here commits everything pending in the shared editor, not only these removals.
        if(changeYear) {
            editor.commit();
        }
    }

    /**
     * Queues removal of a year's templates, its student records and the classes of all 6 terms,
     * then commits all of it in one call, including the removals queued by clearClassData.
     */
    public void clearYearData(Context context, int yearToClear)
    {
        int yearTimesTerms;
        String[] initStudentNames;

        if(prefs==null) {
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        if(editor==null) {
            editor = prefs.edit();
        }
        // Term-level keys use year*100 + term; for example year 2, term 4 gives 204, which differs
        // from the five-digit class numbers clearClassData builds.
        yearTimesTerms = yearToClear*100;

        //Clear year templates
        editor.remove("templateCoordinates1-" + yearToClear);
        editor.remove("templateCoordinates2-" + yearToClear);
        // Templates and custom titles are stored once per year, keyed by name plus year, and have
        // no term or period part.
        editor.remove("customTitles" + yearToClear);

        //Clear Student info
        initStudentNames = prefs.getString("allStudentsList" + yearToClear, " , ").split(",");
        // The year list holds 3 fields per student: " ,a,b,c,d,e,f, " splits into 8 parts, giving
        // (8-2)/3 = 2 students. It is read before its own key is removed at the end, since it
        // names the records to delete.
        int numStudentsTotal = (initStudentNames.length-2)/3;
        // Each student's year record lives under "year" + year + the three fields of the student
        // joined.
        for(int i=0;i<numStudentsTotal;i++)
        {
            //Get unique key/name id for student
            String uniqueStudentKey = initStudentNames[i*3+1]+initStudentNames[i*3+2]+initStudentNames[i*3+3];

            //Clear student from global preference
            editor.remove("year"+yearToClear+uniqueStudentKey);
        }

        //Loop through terms, periods of that year, and clear their data
        for(int termInd=0;termInd<6;termInd++)
        {
            //Clear cn
            editor.remove("cn" + (yearTimesTerms + termInd));
            //Clear classroom IDs
            editor.remove("classClassroomIds" + (yearTimesTerms + termInd));

                // Each class of the term is queued without a commit, so clearing a year makes 6 *
                // periodCount calls, 120 at the default of 20.
                for(int periodInd=0;periodInd<periodCount;periodInd++)
                {
                    clearClassData(context,yearToClear,termInd,periodInd,false);
                }
        }
        // Removed only after the loop above has used it to find the student records.
        editor.remove("allStudentsList" + yearToClear);
        // This single commit writes every removal queued here and in clearClassData; restoreBackup
        // relies on it landing before it starts queueing the restored values.
        editor.commit();

    }

    /**
     * Replaces year restoreYear with the contents of a backup file. The file is read into an array
     * of lines, the first comma field of its second line selects a parser by version, and each
     * parser first calls clearYearData, which commits the removals, then queues values found at
     * fixed line offsets and commits. An unknown tag only shows a toast; a count line that is not
     * a number makes Integer.parseInt throw out of this method after the clear has already been
     * committed.
     */
    public void restoreBackup(Context context, String backupFile, int restoreYear, String deviceType)
    {
        // Every key written below is built from this year, so a backup taken from one year can be
        // restored into another.
        currentYear = restoreYear;
        // Prefs must exist before any branch runs, because buildNoteCodes and the seat conversions
        // read through it.
        if(prefs==null) {
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        if(editor==null) {
            editor = prefs.edit();
        }

        File fn = new File(backupFile);
        // sum keeps the largest columns-times-students product across the restored classes, used
        // at the end of the newer branches.
        int sum = 0;
        // cord first counts the file's lines and is later reused as the running offset of the
        // current class block.
        int cord = 0;

        //Get array of strings lines of the backup file
        if (!fn.exists()) {
            // A missing file is reported and the method returns before anything is cleared or
            // written, so the stored year stays as it was.
            showToast(context, "File does not exist.");
            return;
        }
        try {
            // open file for reading.
            BufferedReader br = new BufferedReader(new FileReader(fn));

            // The first pass only counts lines so the array below can be sized before the second
            // pass fills it.
            while (br.readLine() != null) {
                cord++;
            }
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the count falls back to 0, leaving an array of 2 slots whose entries
            // stay null.
            cord = 0;
        }

        // Two spare slots on top of the line count; a 100-line file gets 102 slots, and every slot
        // not filled by the second pass stays null.
        cord = cord + 2;
        String fileLines[] = new String[cord];
        // From here cord is the offset of the current class block past startPos. It is never reset
        // between terms, so the blocks of all 6 terms are read one after another.
        cord = 0;

        try {
            // open file for reading.
            BufferedReader br = new BufferedReader(new FileReader(fn));
            String lineIn = null;

            int lineInInt = 0;
            // The second pass stores lines in order, so fileLines[i] is line i of the file
            // counting from 0.
            while ( (lineIn = br.readLine()) != null) {
                fileLines[lineInInt] = lineIn;
                lineInInt++;
            }
            br.close();

        } catch (IOException e) {
            // A read error here is only printed, leaving the remaining slots null.
            e.printStackTrace();
        }
        // The second line holds the version tag and a device label, written by writeBackup as "TAP
        // Backup Version 18," followed by the label. verSplit[0] picks the branch and verSplit[1]
        // names the source device for the seat conversions in the older branches.
        String[] verSplit = fileLines[1].split(",");


        //Is it version 18?
        if(verSplit[0].equals("TAP Backup Version 18"))
        {
            // Clearing and committing first means a class, flag or list missing from the backup
            // does not survive from the old data. Below, values are put only for non-empty lines,
            // so an empty line leaves its key absent.
            clearYearData(context,currentYear);
            //Templates
            if(!fileLines[3].equals("")) {
                // fileLines[3], [4] and [5] hold the two seating templates and the custom titles
                // in the order writeBackup writes them; an empty line means the source had no
                // value.
                editor.putString("templateCoordinates1-" + currentYear, fileLines[3]);
            }
            if(!fileLines[4].equals("")) {
                editor.putString("templateCoordinates2-" + currentYear, fileLines[4]);
            }
            if(!fileLines[5].equals("")) {
                editor.putString("customTitles" + currentYear, fileLines[5]);
            }

            // The default is a filler, three names built from the Year string resource with the
            // numbers 1 to 3, and a closing filler.
            String yearNames = prefs.getString("yearNames", " ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, ");
            String[] splitYearNames = yearNames.split(",");
            String newYearNames = " ,";

            // fileLines[6] holds the source year's name and replaces slot currentYear+1; year 1
            // writes slot 2. Rebuilding from slots 1 to 3 keeps the list at exactly three names.
            splitYearNames[currentYear + 1] = fileLines[6];
            for(int i=0;i<3;i++)
            {
                newYearNames = newYearNames + splitYearNames[i+1] + ",";
            }
            // The closing " " keeps String.split from dropping the last name's trailing fields
            // when the list is read back.
            newYearNames = newYearNames + " ";
            editor.putString("yearNames",newYearNames);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[8]);
            // The count comes from fileLines[8], and fileLines[9] onward hold one stored record
            // per student; a count that is not a number has already thrown NumberFormatException,
            // which is not caught here.
            String[] splitInitStudentNames;
            // Rebuilds allStudentsList with 3 fields per student, the layout clearYearData and
            // writeBackup divide by 3.
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 9].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 9]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                // Fields 1 to 3 of each record are both the key suffix and the three entries added
                // to the list; field 0 takes part in neither.
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The full record line is stored as-is above, so record fields beyond the first three
            // are kept without being parsed.
            editor.putString("allStudentsList" + currentYear, allStudents);

            //Initialize term names
            String termNames = " ,";
            //Loop thru all the 6 terms
            for (int termInd = 0; termInd < 6; termInd++) {
                // After the records comes one blank line, so class blocks begin at numStudents +
                // 10; 25 students put the first block at fileLines[35]. Only startPos is
                // recomputed per term, while cord carries the progress through all blocks.
                int startPos = numStudents + 10;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                // Lines per student inside a block: the name line, attendance, attendance
                // comments, assignments, assignment comments and notes.
                Integer stuffForEachStudent;

                //Initialize classClassroomIds
                String roomIds = " ,";

                //Loop thru periods for each term
                for (int periodInd = 0; periodInd < periodCount; periodInd++) {
                    stuffForEachStudent = 6;
                    // cord2 counts the fixed lines at the top of the current block, from the
                    // header at 0 to the student count at 12, reaching 13 afterwards in this
                    // version.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields here: 0 term name, 1 class name, 2 classroom id, 3 to 5
                        // the three flags, 6 and 7 the two seating template numbers. The term name
                        // is taken from period 0 only, since every block of the term repeats it.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }
                    //Add ids
                    roomIds = roomIds + splitInitSuff2[2] + ",";

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[3].equals("true")) {
                        // Flags are put only when the field reads "true"; after the clear an
                        // absent flag reads back as the getBoolean default, which writeBackup
                        // passes as false.
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[5].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    //Seating chart templates
                    if (!splitInitSuff2[6].equals("0")) {
                        // "0" is skipped, leaving the key absent, and a field that is not an
                        // integer is dropped by the empty catch instead of stopping the restore.
                        try {
                            int template = Integer.parseInt(splitInitSuff2[6]);
                            editor.putInt("seatingChartTemplateInt" + thisClassNum, template);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }
                    if (!splitInitSuff2[7].equals("0")) {
                        try {
                            int template2 = Integer.parseInt(splitInitSuff2[7]);
                            editor.putInt("seatingChartTemplateIntTwo" + thisClassNum, template2);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }

                    // The header is done and cord2 is now 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Each value line below is put only when non-empty, and cord2 moves on
                        // either way, so an empty line still uses its slot and the later offsets
                        // stay fixed.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Custom grades sit at offset 2; an empty line leaves the key removed by
                        // the earlier clear.
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // The grade scale sits at offset 3 of the block.
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Assignment dates sit at offset 4; the size check further down reads this
                        // same line again by fixed offset.
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Class notes
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Class notes sit at offset 5, a line that versions 14 and older do not
                        // have.
                        editor.putString("classNotes" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Assignment titles sit at offset 6 and are read again by the size check
                        // to count columns.
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance descriptions
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Attendance descriptions at offset 7 exist only in this version; version
                        // 17 goes straight from titles to attendance dates.
                        editor.putString("Adescription" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Attendance dates sit at offset 8.
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Maximum points sit at offset 9 and categories at offset 10.
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    // Offset 11 holds the per-assignment classroom ids that writeBackup reads from
                    // "AclassroomId".
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("AclassroomId" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // The count just parsed sits at offset 12; after this step cord2 is 13, the
                    // first student line. A count that is not a number throws
                    // NumberFormatException.
                    cord2++;

                    //Track the largest grid (titles or dates times students)
                    int assignWithSpaces = fileLines[startPos + cord + 6].split(",").length - 2;
                    // Column counts come from the titles at fixed offset 6 and the dates at offset
                    // 4 of the block, each split length minus 2; " ,A,B,C, " gives 3.
                    int attWithSpaces = fileLines[startPos + cord + 4].split(",").length - 2;
                    // Example: 3 titles and 30 students give 90. sum keeps the largest such
                    // product over every class of every term, not a total.
                    int temp = assignWithSpaces * studentsThisClass;
                    if (sum < temp) {
                        sum = temp;
                    }
                    temp = attWithSpaces * studentsThisClass;
                    if (sum < temp) {
                        sum = temp;
                    }

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Student studentInd starts at startPos + cord + cord2 + 6*studentInd; with 13
                    // fixed lines, the second student of a block at fileLines[100] starts at
                    // fileLines[119].
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        // Offsets +1 to +5 in each student's 6 lines are attendance, attendance
                        // comments, assignments, assignment comments and notes, each put under its
                        // key name, the class number and the student's first three name fields
                        // joined.
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        if (!stuffToStore.equals("")) {
                            // Notes from this version are stored unchanged; only the branches for
                            // versions 7 to 12 convert them with buildNoteCodes.
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    // The list is stored only when the class has students, so an empty class keeps
                    // the key absent and later reads fall back to " , ", which counts 0. Each
                    // appended name line already ends in a comma, so the result reads "
                    // ,f1,f2,f3,f4,... " with 4 fields per student.
                    if (studentsThisClass > 0) {
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates #1
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    // Four lines follow the last student: the two seat coordinate lists, group
                    // students and group numbers.
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Seating Chart Coordinates #2
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinatesTwo" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        // A block spans 13 + 6*students + 6 lines, counting the four lines here
                        // and two blank ones; 2 students take 31 lines, which is how far cord
                        // advances next.
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 3];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (four seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 6;
                }
                //Store classroomIds
                roomIds = roomIds + " ";
                // Room ids and class names are stored only when at least one period has a value;
                // the compared string is what the loop builds when every period is empty with
                // periodCount at 20.
                if(!(roomIds.equals(" ,,,,,,,,,,,,,,,,,,,,, "))) {
                    editor.putString("classClassroomIds" + (currentYear * 100 + termInd), roomIds);
                }

                //Store cn
                cn = cn + " ";
                if(!(cn.equals(" ,,,,,,,,,,,,,,,,,,,,, "))) {
                    // The term-level key is year*100 + term, the same one clearYearData removes.
                    editor.putString("cn" + (currentYear * 100 + termInd), cn);
                }
            }
            // One name per term, 6 in all, each taken from the first header of its term.
            termNames = termNames + " ";
            editor.putString("termNames" + currentYear, termNames);

            // Example: 60 titles and 40 students give 2400, above 2000, which sets "useScrollView"
            // to false; this branch only ever turns the flag off.
            if(sum > 2000) {
                editor.putBoolean("useScrollView", false);
            }
            // On devices whose manufacturer string equals the value tested, the threshold drops to
            // 1000.
            if (android.os.Build.MANUFACTURER.equals("Amazon")) {
                if (sum > 1000) {
                    editor.putBoolean("useScrollView", false);
                }
            }
        // Writes every value queued by this branch in one commit.
        editor.commit();

        }
        //Is it version 17?
        else if(verSplit[0].equals("TAP Backup Version 17"))
        {
            // Same top layout as version 18: templates at fileLines[3] to [5], the year name at
            // [6], the count at [8] and records from [9]. Clearing first keeps old values from
            // mixing with restored ones.
            clearYearData(context,currentYear);
            //Templates
            if(!fileLines[3].equals("")) {
                editor.putString("templateCoordinates1-" + currentYear, fileLines[3]);
            }
            // Each template line is put only when non-empty, as in version 18.
            if(!fileLines[4].equals("")) {
                editor.putString("templateCoordinates2-" + currentYear, fileLines[4]);
            }
            if(!fileLines[5].equals("")) {
                editor.putString("customTitles" + currentYear, fileLines[5]);
            }

            // Slot currentYear+1 is replaced with fileLines[6], then only three names are written
            // back.
            String yearNames = prefs.getString("yearNames", " ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, ");
            String[] splitYearNames = yearNames.split(",");
            String newYearNames = " ,";

            splitYearNames[currentYear + 1] = fileLines[6];
            for(int i=0;i<3;i++)
            {
                newYearNames = newYearNames + splitYearNames[i+1] + ",";
            }
            newYearNames = newYearNames + " ";
            editor.putString("yearNames",newYearNames);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[8]);
            // The count from fileLines[8] drives the loop; fields 1 to 3 of each record form its
            // key suffix and go into the 3-field allStudentsList.
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 9].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 9]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // Stored with the closing " " so trailing fields survive a later split.
            editor.putString("allStudentsList" + currentYear, allStudents);

            //Initialize term names
            String termNames = " ,";
            //Loop thru all the 6 terms
            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start after the count, the records and one blank line, at numStudents +
                // 10.
                int startPos = numStudents + 10;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Initialize classClassroomIds
                String roomIds = " ,";

                //Loop thru periods for each term
                for (int periodInd = 0; periodInd < periodCount; periodInd++) {
                    // Six lines per student, as in version 18.
                    stuffForEachStudent = 6;
                    // In this layout cord2 reaches 12 after the student count, one less than
                    // version 18 because there is no attendance description line.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields match version 18: term, class name, classroom id, three
                        // flags, two template numbers; the term name is kept from period 0 only.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Add ids
                    roomIds = roomIds + splitInitSuff2[2] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[3].equals("true")) {
                        // Flags are put only for "true", leaving the others absent after the
                        // clear.
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[5].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    //Seating chart templates
                    if (!splitInitSuff2[6].equals("0")) {
                        // A template number of "0" or one that does not parse leaves the key
                        // absent.
                        try {
                            int template = Integer.parseInt(splitInitSuff2[6]);
                            editor.putInt("seatingChartTemplateInt" + thisClassNum, template);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }
                    if (!splitInitSuff2[7].equals("0")) {
                        try {
                            int template2 = Integer.parseInt(splitInitSuff2[7]);
                            editor.putInt("seatingChartTemplateIntTwo" + thisClassNum, template2);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }

                    // cord2 is 1 after the header, pointing at the weights.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Lines are put only when non-empty; the fixed offsets are weights 1,
                        // custom grades 2, grade scale 3, dates 4, class notes 5 and titles 6.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Class notes
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("classNotes" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Attendance dates sit at offset 7, right after titles; versions 17 and
                        // older have no attendance description line.
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Maximum points at offset 8 and categories at offset 9.
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // The per-assignment classroom ids sit at offset 10 in this version.
                        editor.putString("AclassroomId" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // The count sits at offset 11; after this cord2 is 12, the first student line.
                    cord2++;

                    //Track the largest grid (titles or dates times students)
                    int assignWithSpaces = fileLines[startPos + cord + 6].split(",").length - 2;
                    // The size check uses the same fixed offsets as version 18, titles at 6 and
                    // dates at 4, since both lines keep their place.
                    int attWithSpaces = fileLines[startPos + cord + 4].split(",").length - 2;
                    // The larger of the two products per class can raise sum.
                    int temp = assignWithSpaces * studentsThisClass;
                    if (sum < temp) {
                        sum = temp;
                    }
                    temp = attWithSpaces * studentsThisClass;
                    if (sum < temp) {
                        sum = temp;
                    }

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 12 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        // Offsets +1 to +5 in each student's lines are attendance, attendance
                        // comments, assignments, assignment comments and notes.
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        if (!stuffToStore.equals("")) {
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    // Only a class with students gets a stored list.
                    if (studentsThisClass > 0) {
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates #1
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    // The same four tail lines as version 18 follow the students, so the block
                    // spans 12 + 6*students + 6 lines.
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Seating Chart Coordinates #2
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinatesTwo" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 3];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (four seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 6;
                }

                //Store classroomIds
                roomIds = roomIds + " ";
                // Room ids are stored only if some period has one.
                if(!(roomIds.equals(" ,,,,,,,,,,,,,,,,,,,,, "))) {
                    editor.putString("classClassroomIds" + (currentYear * 100 + termInd), roomIds);
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored only if some period has one.
                if(!(cn.equals(" ,,,,,,,,,,,,,,,,,,,,, "))) {
                    editor.putString("cn" + (currentYear * 100 + termInd), cn);
                }
            }
            termNames = termNames + " ";
            // Term names from the 6 period-0 headers.
            editor.putString("termNames" + currentYear, termNames);

            // Same scroll thresholds as version 18: 2000, or 1000 on the tested manufacturer.
            if(sum > 2000) {
                editor.putBoolean("useScrollView", false);
            }
            if (android.os.Build.MANUFACTURER.equals("Amazon")) {
                if (sum > 1000) {
                    editor.putBoolean("useScrollView", false);
                }
            }
            // One commit for everything queued in this branch.
            editor.commit();

        }
        //Is it version 16?
        else if(verSplit[0].equals("TAP Backup Version 16"))
        {
            // Same top layout as versions 17 and 18, but class headers have no classroom id field
            // and blocks have no per-assignment classroom id line.
            clearYearData(context,currentYear);
            //Templates
            if(!fileLines[3].equals("")) {
                editor.putString("templateCoordinates1-" + currentYear, fileLines[3]);
            }
            if(!fileLines[4].equals("")) {
                editor.putString("templateCoordinates2-" + currentYear, fileLines[4]);
            }
            if(!fileLines[5].equals("")) {
                editor.putString("customTitles" + currentYear, fileLines[5]);
            }

            // The year name from fileLines[6] replaces slot currentYear+1.
            String yearNames = prefs.getString("yearNames", " ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, ");
            String[] splitYearNames = yearNames.split(",");
            String newYearNames = " ,";

            splitYearNames[currentYear + 1] = fileLines[6];
            for(int i=0;i<3;i++)
            {
                newYearNames = newYearNames + splitYearNames[i+1] + ",";
            }
            newYearNames = newYearNames + " ";
            editor.putString("yearNames",newYearNames);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[8]);
            // The count comes from fileLines[8] and records start at fileLines[9].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 9].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 9]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            editor.putString("allStudentsList" + currentYear, allStudents);

            //Initialize term names
            String termNames = " ,";
            //Loop thru all the 6 terms
            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 10, as in the two newer versions.
                int startPos = numStudents + 10;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru periods for each term
                for (int periodInd = 0; periodInd < periodCount; periodInd++) {
                    // Six lines per student.
                    stuffForEachStudent = 6;
                    // cord2 reaches 11 after the student count in this layout.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields here: 0 term, 1 class name, 2 to 4 flags, 5 and 6 template
                        // numbers, one place earlier than in version 17; no classroom id is read,
                        // so no classClassroomIds key is written.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    //Seating chart templates
                    if (!splitInitSuff2[5].equals("0")) {
                        // "0" or an unparsable template number leaves the key absent.
                        try {
                            int template = Integer.parseInt(splitInitSuff2[5]);
                            editor.putInt("seatingChartTemplateInt" + thisClassNum, template);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }
                    if (!splitInitSuff2[6].equals("0")) {
                        try {
                            int template2 = Integer.parseInt(splitInitSuff2[6]);
                            editor.putInt("seatingChartTemplateIntTwo" + thisClassNum, template2);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Fixed offsets follow: weights 1, custom grades 2, grade scale 3, dates
                        // 4, class notes 5, titles 6, attendance dates 7, maximum points 8,
                        // categories 9.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Class notes
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("classNotes" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Attendance dates sit at offset 7, as in version 17.
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    // Categories were at offset 9; the student count follows at 10.
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 11, the first student line.
                    cord2++;

                    //Track the largest grid (titles or dates times students)
                    int assignWithSpaces = fileLines[startPos + cord + 6].split(",").length - 2;
                    // Titles and dates still sit at offsets 6 and 4, so the size check reads them
                    // the same way.
                    int attWithSpaces = fileLines[startPos + cord + 4].split(",").length - 2;
                    int temp = assignWithSpaces * studentsThisClass;
                    if (sum < temp) {
                        sum = temp;
                    }
                    temp = attWithSpaces * studentsThisClass;
                    if (sum < temp) {
                        sum = temp;
                    }

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 11 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +5 per student: attendance, attendance comments,
                            // assignments, assignment comments, notes.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        if (!stuffToStore.equals("")) {
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    // Only a class with students gets a stored list.
                    if (studentsThisClass > 0) {
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates #1
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    // Four tail lines follow, so the block spans 11 + 6*students + 6 lines.
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Seating Chart Coordinates #2
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinatesTwo" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 3];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (four seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 6;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term here, even when every period name is
                // empty, unlike versions 17 and 18.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            termNames = termNames + " ";
            // Term names from the 6 period-0 headers.
            editor.putString("termNames" + currentYear, termNames);

            // Same scroll thresholds as the newer versions.
            if(sum > 2000) {
                editor.putBoolean("useScrollView", false);
            }
            if (android.os.Build.MANUFACTURER.equals("Amazon")) {
                if (sum > 1000) {
                    editor.putBoolean("useScrollView", false);
                }
            }
            // One commit for this branch.
            editor.commit();

        }
        //Is it version 15?
        else if(verSplit[0].equals("TAP Backup Version 15"))
        {
            // Top layout without custom titles or year name: templates at fileLines[3] and [4],
            // the count at [6] and records from [7]; fileLines[5] is not read.
            clearYearData(context,currentYear);
            //Templates
            if(!fileLines[3].equals("")) {
                // Only the two template lines exist in this format.
                editor.putString("templateCoordinates1-" + currentYear, fileLines[3]);
            }
            if(!fileLines[4].equals("")) {
                editor.putString("templateCoordinates2-" + currentYear, fileLines[4]);
            }

            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[6]);
            // The count from fileLines[6] drives the record loop starting at fileLines[7].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 7].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 7]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            //Initialize term names
            String termNames = " ,";
            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 8: fileLines[0] to [6], the records, then one
                // blank line.
                int startPos = numStudents + 8;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru periods for each term
                for (int periodInd = 0; periodInd < periodCount; periodInd++) {
                    // Six lines per student.
                    stuffForEachStudent = 6;
                    // cord2 reaches 11 after the student count, the same block layout as version
                    // 16.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields: 0 term, 1 class name, 2 to 4 flags, 5 and 6 template
                        // numbers.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    //Seating chart templates
                    if (!splitInitSuff2[5].equals("0")) {
                        try {
                            int template = Integer.parseInt(splitInitSuff2[5]);
                            editor.putInt("seatingChartTemplateInt" + thisClassNum, template);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }
                    if (!splitInitSuff2[6].equals("0")) {
                        try {
                            int template2 = Integer.parseInt(splitInitSuff2[6]);
                            editor.putInt("seatingChartTemplateIntTwo" + thisClassNum, template2);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Class notes
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Class notes sit at offset 5, with titles at 6, attendance dates at 7,
                        // maximum points at 8 and categories at 9.
                        editor.putString("classNotes" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 11, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // No size tracking happens in this branch, so sum stays 0 and "useScrollView"
                    // is left untouched.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +5 per student: attendance, attendance comments,
                            // assignments, assignment comments, notes.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        if (!stuffToStore.equals("")) {
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates #1
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // Four tail lines follow, so the block spans 11 + 6*students + 6 lines.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Seating Chart Coordinates #2
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinatesTwo" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 3];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (four seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 6;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term, even when empty.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            termNames = termNames + " ";
            // Term names from the 6 period-0 headers.
            editor.putString("termNames" + currentYear, termNames);
            // One commit; no scroll threshold is applied for this version.
            editor.commit();

        }
        //Is it version 14?
        else if(verSplit[0].equals("TAP Backup Version 14"))
        {
            // Same top layout as version 15; blocks differ in having no class notes line.
            clearYearData(context,currentYear);
            //Templates
            if(!fileLines[3].equals("")) {
                editor.putString("templateCoordinates1-" + currentYear, fileLines[3]);
            }
            if(!fileLines[4].equals("")) {
                editor.putString("templateCoordinates2-" + currentYear, fileLines[4]);
            }

            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[6]);
            // The count from fileLines[6], records from fileLines[7].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 7].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 7]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            //Initialize term names
            String termNames = " ,";
            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 8.
                int startPos = numStudents + 8;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru periods for each term
                for (int periodInd = 0; periodInd < periodCount; periodInd++) {
                    stuffForEachStudent = 6;
                    // cord2 reaches 10 after the student count, one less than version 15 because
                    // there is no class notes line.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields: 0 term, 1 class name, 2 to 4 flags, 5 and 6 template
                        // numbers.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    //Seating chart templates
                    if (!splitInitSuff2[5].equals("0")) {
                        // "0" or an unparsable template number leaves the key absent.
                        try {
                            int template = Integer.parseInt(splitInitSuff2[5]);
                            editor.putInt("seatingChartTemplateInt" + thisClassNum, template);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }
                    if (!splitInitSuff2[6].equals("0")) {
                        try {
                            int template2 = Integer.parseInt(splitInitSuff2[6]);
                            editor.putInt("seatingChartTemplateIntTwo" + thisClassNum, template2);
                        } catch (NumberFormatException e) {
                            ;
                        }
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Titles sit at offset 5, one place earlier than in version 15 since there
                        // is no class notes line.
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Attendance dates at offset 6, maximum points at 7 and categories at 8.
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // The count sat at offset 9; cord2 is now 10, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 10 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +5 per student: attendance, attendance comments,
                            // assignments, assignment comments, notes.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        if (!stuffToStore.equals("")) {
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates #1
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // Four tail lines follow, so the block spans 10 + 6*students + 6 lines.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Seating Chart Coordinates #2
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinatesTwo" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 3];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (four seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 6;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            termNames = termNames + " ";
            // Term names from the 6 period-0 headers.
            editor.putString("termNames" + currentYear, termNames);
            // One commit; no scroll threshold in this branch.
            editor.commit();

        }
        //Is it version 13?
        else if(verSplit[0].equals("TAP Backup Version 13"))
        {
            // Oldest top layout: the count on fileLines[3], records from fileLines[4], no template
            // lines, and blocks from numStudents + 5.
            clearYearData(context,currentYear);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[3]);
            // The count from fileLines[3] drives the record loop.
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 4].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 4]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            //Initialize term names
            String termNames = " ,";
            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 5: fileLines[0] to [3], the records, then one
                // blank line.
                int startPos = numStudents + 5;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru periods for each term
                for (int periodInd = 0; periodInd < periodCount; periodInd++) {
                    stuffForEachStudent = 6;
                    // cord2 reaches 10 after the student count.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields: 0 term, 1 class name, 2 to 4 flags; there are no template
                        // numbers, so those keys stay absent.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Fixed offsets: weights 1, custom grades 2, grade scale 3, dates 4,
                        // titles 5, attendance dates 6, maximum points 7, categories 8.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 10, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 10 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +5 per student: attendance, attendance comments,
                            // assignments, assignment comments, notes; notes are stored without
                            // conversion.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        if (!stuffToStore.equals("")) {
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    // Only three lines follow the students here, one seat coordinate list, group
                    // students and group numbers, so the second seat list key stays absent.
                    if (!stuffToStore.equals("")) {
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        // A block spans 10 + 6*students + 5 lines, counting these three and two
                        // blank ones.
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (three seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 5;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            termNames = termNames + " ";
            // Term names from the 6 period-0 headers.
            editor.putString("termNames" + currentYear, termNames);
            // Committed before the conversion below, because it reads the restored seat lists
            // through prefs, which only sees committed values.
            editor.commit();

            //Do seating chart coordinate conversions for tablet to phone
            if (!verSplit[1].equals("ltablet")) {
                //Convert seatCoordinates for compatibility between tablet/phone versions
                double o = 1.5;
                // This branch scales by the source label alone: "ltablet" skips the conversion,
                // "mtablet" uses 1.2 and any other label 1.5; the deviceType argument is not
                // consulted.
                if (verSplit[1].equals("mtablet")) {
                    o = 1.2;
                }
                // One factor applies to both scaled fields of every entry.
                double mult = o;
                String coordinates;
                String newCoordinates = " ,";
                String[] splitCoordinates;
                String newCoordinatesOut;
                int keyOut;
                // period walks the 6 terms and section the periods, matching the term*100 and
                // period parts of keyOut; term 1, period 3 in year 2 gives 20103.
                for (int period = 0; period < 6; period++) {
                    for (int section = 0; section < periodCount; section++) {
                        //Get classKey
                        keyOut = period * 100 + currentYear * 10000 + section;

                        //Get coordinates
                        coordinates = prefs.getString("seatCoordinates" + keyOut, " , ");

                        //Split these coordinates into array of string
                        if(!coordinates.equals(" , ")) {

                            // Classes without a stored list read as " , " and are skipped.
                            splitCoordinates = coordinates.split(",");

                            //Loop through coordinate entries and multiply them by the scale
                            int numberOfStu = (splitCoordinates.length - 2) / 5;

                            // Each entry has 5 fields at 1+h*5 to 5+h*5 and only the 4th and 5th
                            // are scaled; a list of 2 entries splits into 12 parts, giving
                            // (12-2)/5 = 2.
                            for (int h = 0; h < numberOfStu; h++) {
                                // A value with "." is parsed as double, otherwise as int; either
                                // way the product is cut to an int by the cast, dropping the
                                // fraction: 150.6 * 1.5 = 225.9 becomes 225.
                                if (splitCoordinates[4+h*5].contains(".")) {
                                    double yMult = Double.parseDouble(splitCoordinates[4+h*5]) * mult;
                                    splitCoordinates[4+h*5] = "" + (int) yMult;
                                } else {
                                    // Integer path example: 101 * 1.5 = 151.5 is cast to 151,
                                    // while 200 * 1.2 = 240.0 stays 240.
                                    int yMult = Integer.parseInt(splitCoordinates[4+h*5]);
                                    yMult = (int) (yMult * mult);
                                    splitCoordinates[4+h*5] = "" + yMult;
                                }

                                //X
                                if (splitCoordinates[5+h*5].contains(".")) {
                                    // The 5th field follows the same two paths as the 4th.
                                    double xMult = Double.parseDouble(splitCoordinates[5+h*5]) * mult;
                                    splitCoordinates[5+h*5] = "" + (int) xMult;
                                } else {
                                    int xMult = Integer.parseInt(splitCoordinates[5+h*5]);
                                    xMult = (int) (xMult * mult);
                                    splitCoordinates[5+h*5] = "" + xMult;
                                }
                            }

                            //Reconstruct new split coordinates
                            newCoordinates = " ,";
                            // Rebuilds the list from all five fields of each entry, keeping fields
                            // 1 to 3 as they were.
                            for (int h = 0; h < numberOfStu; h++) {
                                newCoordinatesOut = newCoordinates + splitCoordinates[1+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[2+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[3+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[4+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[5+h*5] + ",";

                                newCoordinates = newCoordinatesOut;
                            }
                            // Closing " " so the last entry keeps its fields when split later.
                            newCoordinates = newCoordinates + " ";
                            //Put into preferences
                            editor.putString("seatCoordinates" + keyOut, newCoordinates);

                        }
                    }
                }
                // Commits the scaled lists, overwriting the values restored just before.
                editor.commit();
            }
        }
        //Is it version 12?
        else if(verSplit[0].equals("TAP Backup Version 12"))
        {
            // Same layout as version 13; in addition note cells are converted with buildNoteCodes,
            // and the seat conversion depends on both the target deviceType and the source label.
            clearYearData(context,currentYear);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[3]);
            // The count from fileLines[3], records from fileLines[4].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 4].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 4]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            //Initialize term names
            String termNames = " ,";
            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 5.
                int startPos = numStudents + 5;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru periods for each term
                for (int periodInd = 0; periodInd < periodCount; periodInd++) {
                    stuffForEachStudent = 6;
                    // cord2 reaches 10 after the student count, as in version 13.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields: 0 term, 1 class name, 2 to 4 flags.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Fixed offsets: weights 1, custom grades 2, grade scale 3, dates 4,
                        // titles 5, attendance dates 6, maximum points 7, categories 8.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 10, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 10 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +4 per student are attendance, attendance comments,
                            // assignments and assignment comments; +5 holds the notes.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        // Non-empty notes in this format are converted into the coded three-field
                        // layout before storing; buildNoteCodes reads the note lists through
                        // prefs, which has been set at the start of restoreBackup.
                        if (!stuffToStore.equals("")) {
                            //Convert older note cells to coded notes
                            stuffToStore = buildNoteCodes(context,stuffToStore);
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // Three tail lines follow: seat coordinates, group students and group
                        // numbers.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        // A block spans 10 + 6*students + 5 lines.
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (three seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 5;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            termNames = termNames + " ";
            // Term names from the 6 period-0 headers.
            editor.putString("termNames" + currentYear, termNames);
            // Committed before the conversion, which reads the restored seat lists back through
            // prefs.
            editor.commit();
            //Convert seatCoordinates if necessary
            double o;
            // The target deviceType and the source label pick the factor; pairs not listed,
            // including any device restoring its own kind of backup, fall to 1 and skip the
            // conversion.
            if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("mtablet")) {
                // 0.8333... is 1/1.2 and, in the next case, 0.6666... is 1/1.5.
                o = 0.8333333333333334;
            } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("tablet")) {
                o = 0.6666666666666666;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("phone")) {
                o = 1.2;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("tablet")) {
                // 0.7999... is 0.8 to within rounding, and 1.25 below equals 1.5/1.2.
                o = 0.7999999999999999;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("phone")) {
                o = 1.5;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("mtablet")) {
                o = 1.25;
            } else {
                o = 1;
            }
            // Only a factor other than exactly 1 rewrites any list.
            if(o!=1) {
                double mult = o;
                String coordinates;
                String newCoordinates = " ,";
                String[] splitCoordinates;
                String newCoordinatesOut;
                int keyOut;
                for (int period = 0; period < 6; period++) {
                    // Scans periodCount periods of each of the 6 terms, building keyOut the same
                    // way as the class number.
                    for (int section = 0; section < periodCount; section++) {
                        //Get classKey
                        keyOut = period * 100 + currentYear * 10000 + section;

                        //Get coordinates
                        coordinates = prefs.getString("seatCoordinates" + keyOut, " , ");

                        //Split these coordinates into array of string
                        if(!coordinates.equals(" , ")) {
                            // Classes without a stored list read as " , " and are skipped.
                            splitCoordinates = coordinates.split(",");

                            //Loop through coordinate entries and multiply them by the scale
                            int numberOfStu = (splitCoordinates.length - 2) / 5;

                            // Entries have 5 fields; only fields 4 and 5 of each are scaled.
                            for (int h = 0; h < numberOfStu; h++) {
                                // Decimal values go through double, others through int; the cast
                                // drops any fraction, so 150 * 0.8333... = 124.99... becomes 124.
                                if (splitCoordinates[4+h*5].contains(".")) {
                                    double yMult = Double.parseDouble(splitCoordinates[4+h*5]) * mult;
                                    splitCoordinates[4+h*5] = "" + (int) yMult;
                                } else {
                                    // Integer path example: 300 * 1.25 = 375.0 gives 375.
                                    int yMult = Integer.parseInt(splitCoordinates[4+h*5]);
                                    yMult = (int) (yMult * mult);
                                    splitCoordinates[4+h*5] = "" + yMult;
                                }

                                //X
                                if (splitCoordinates[5+h*5].contains(".")) {
                                    // Same two paths for the 5th field.
                                    double xMult = Double.parseDouble(splitCoordinates[5+h*5]) * mult;
                                    splitCoordinates[5+h*5] = "" + (int) xMult;
                                } else {
                                    int xMult = Integer.parseInt(splitCoordinates[5+h*5]);
                                    xMult = (int) (xMult * mult);
                                    splitCoordinates[5+h*5] = "" + xMult;
                                }
                            }

                            //Reconstruct new split coordinates
                            newCoordinates = " ,";
                            for (int h = 0; h < numberOfStu; h++) {
                                // Rebuilds each entry with all five fields, the first three
                                // unchanged.
                                newCoordinatesOut = newCoordinates + splitCoordinates[1+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[2+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[3+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[4+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[5+h*5] + ",";

                                newCoordinates = newCoordinatesOut;
                            }
                            // Closing " " keeps the last entry's fields on a later split.
                            newCoordinates = newCoordinates + " ";

                            //Put into preferences
                            editor.putString("seatCoordinates" + keyOut, newCoordinates);
                        }
                    }
                }
                // Commits the scaled lists over the values just restored.
                editor.commit();
            }
        }
        //Is it version 10 or 11?
        else if((verSplit[0].equals("TAP Backup Version 10"))||(verSplit[0].equals("TAP Backup Version 11")))
        {
            // Both tags share this layout: the same as version 12, but each term holds a fixed 10
            // periods instead of periodCount.
            clearYearData(context,currentYear);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[3]);
            // The count from fileLines[3], records from fileLines[4].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 4].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 4]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            // Term names are still read in this format.
            String termNames = " ,";
            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 5.
                int startPos = numStudents + 5;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru the 10 periods of each term
                for (int periodInd = 0; periodInd < 10; periodInd++) {
                    // Six lines per student.
                    stuffForEachStudent = 6;
                    // cord2 reaches 10 after the student count.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Store term names
                    if (periodInd == 0) {
                        // Header fields: 0 term, 1 class name, 2 to 4 flags.
                        termNames = termNames + splitInitSuff2[0] + ",";
                    }

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Fixed offsets: weights 1, custom grades 2, grade scale 3, dates 4,
                        // titles 5, attendance dates 6, maximum points 7, categories 8.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 10, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 10 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +4 per student are attendance, attendance comments,
                            // assignments and assignment comments.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        // Notes at offset +5 are converted with buildNoteCodes before storing.
                        if (!stuffToStore.equals("")) {
                            //Convert older note cells to coded notes
                            stuffToStore = buildNoteCodes(context,stuffToStore);
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // Three tail lines: seat coordinates, group students and group numbers.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    if (!stuffToStore.equals("")) {
                        // A block spans 10 + 6*students + 5 lines.
                        editor.putString("groupNumbers" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (three seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 5;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term; with 10 periods the list holds 10 names.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            termNames = termNames + " ";
            // Term names from the 6 period-0 headers.
            editor.putString("termNames" + currentYear, termNames);
            // Committed before the conversion reads seat lists back through prefs.
            editor.commit();

            //Convert seatCoordinates if necessary
            double scale;
            // Same factor table as version 12, chosen from deviceType and the source label.
            if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("mtablet")) {
                scale = 0.8333333333333334;
            } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("tablet")) {
                scale = 0.6666666666666666;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("phone")) {
                scale = 1.2;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("tablet")) {
                scale = 0.7999999999999999;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("phone")) {
                scale = 1.5;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("mtablet")) {
                scale = 1.25;
            } else {
                scale = 1;
            }

            // A factor of exactly 1 leaves the restored lists as they are.
            if(scale!=1) {
                String coordinates;
                String newCoordinates = " ,";
                String[] splitCoordinates;
                String newCoordinatesOut;
                int keyOut;
                for (int period = 0; period < 6; period++) {
                    // Only the 10 periods this format holds are scanned.
                    for (int section = 0; section < 10; section++) {
                        //Get classKey
                        keyOut = period * 100 + currentYear * 10000 + section;

                        //Get coordinates
                        coordinates = prefs.getString("seatCoordinates" + keyOut, " , ");

                        //Split these coordinates into array of string
                        if(!coordinates.equals(" , ")) {
                            // Classes without a stored list read as " , " and are skipped.
                            splitCoordinates = coordinates.split(",");

                            //Loop through coordinate entries and multiply them by the scale
                            int numberOfStu = (splitCoordinates.length - 2) / 5;

                            // Entries have 5 fields; fields 4 and 5 are scaled.
                            for (int h = 0; h < numberOfStu; h++) {
                                // Decimal values go through double, others through int; the cast
                                // drops the fraction.
                                if (splitCoordinates[4+h*5].contains(".")) {
                                    double yMult = Double.parseDouble(splitCoordinates[4+h*5]) * scale;
                                    splitCoordinates[4+h*5] = "" + (int) yMult;
                                } else {
                                    // Integer path example: 90 * 1.2 = 108.0 gives 108.
                                    int yMult = Integer.parseInt(splitCoordinates[4+h*5]);
                                    yMult = (int) (yMult * scale);
                                    splitCoordinates[4+h*5] = "" + yMult;
                                }

                                //X
                                if (splitCoordinates[5+h*5].contains(".")) {
                                    // Same two paths for the 5th field.
                                    double xMult = Double.parseDouble(splitCoordinates[5+h*5]) * scale;
                                    splitCoordinates[5+h*5] = "" + (int) xMult;
                                } else {
                                    int xMult = Integer.parseInt(splitCoordinates[5+h*5]);
                                    xMult = (int) (xMult * scale);
                                    splitCoordinates[5+h*5] = "" + xMult;
                                }
                            }

                            //Reconstruct new split coordinates
                            newCoordinates = " ,";
                            for (int h = 0; h < numberOfStu; h++) {
                                // Each entry is written back with all five fields.
                                newCoordinatesOut = newCoordinates + splitCoordinates[1+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[2+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[3+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[4+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[5+h*5] + ",";

                                newCoordinates = newCoordinatesOut;
                            }
                            // Closing " " after the last entry.
                            newCoordinates = newCoordinates + " ";
                            //Put into preferences
                            editor.putString("seatCoordinates" + keyOut, newCoordinates);

                        }
                    }
                }
                // Commits the scaled lists.
                editor.commit();
            }
        }
        //Is it version 9?
        else if(verSplit[0].equals("TAP Backup Version 9"))
        {
            // The same as versions 10 and 11, except no term names are read, field 0 of each
            // header is ignored and the termNames key is not written, and group numbers gain an
            // empty fifth field.
            clearYearData(context,currentYear);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[3]);
            // The count from fileLines[3], records from fileLines[4].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 4].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 4]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 5.
                int startPos = numStudents + 5;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru the 10 periods of each term
                for (int periodInd = 0; periodInd < 10; periodInd++) {
                    // Six lines per student.
                    stuffForEachStudent = 6;
                    // cord2 reaches 10 after the student count.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        // Header fields read here: 1 class name and 2 to 4 flags.
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Fixed offsets: weights 1, custom grades 2, grade scale 3, dates 4,
                        // titles 5, attendance dates 6, maximum points 7, categories 8.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 10, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 10 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +4 per student are attendance, attendance comments,
                            // assignments and assignment comments.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        // Notes at offset +5 are converted with buildNoteCodes before storing.
                        if (!stuffToStore.equals("")) {
                            //Convert older note cells to coded notes
                            stuffToStore = buildNoteCodes(context,stuffToStore);
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // Three tail lines: seat coordinates, group students and group numbers.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Group students
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 1];
                    if (!stuffToStore.equals("")) {
                        editor.putString("groupStudents" + thisClassNum, stuffToStore);
                    }

                    //Group numbers
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass + 2];
                    // Group numbers are rewritten rather than copied.
                    if (!stuffToStore.equals("")) {
                        //Convert format: append an empty field to each four-field entry
                        String[] splitStuffToStore = stuffToStore.split(",");
                        // Entries have 4 fields in this format: " ,a,b,c,d, " splits into 6 parts,
                        // giving (6-2)/4 = 1 entry, and becomes " ,a,b,c,d,, " with an empty fifth
                        // field.
                        int numEntries = (splitStuffToStore.length - 2) / 4;
                        String newStuffToStore = " ,";
                        for (int k = 0; k < numEntries; k++) {
                            newStuffToStore = newStuffToStore + splitStuffToStore[k * 4 + 1] + "," + splitStuffToStore[k * 4 + 2] + "," + splitStuffToStore[k * 4 + 3] + "," + splitStuffToStore[k * 4 + 4] + ",,";
                        }
                        // Closing " " keeps the empty fifth fields from being dropped on a later
                        // split.
                        newStuffToStore = newStuffToStore + " ";
                        editor.putString("groupNumbers" + thisClassNum, newStuffToStore);
                    }

                    //Move cord over for next class (three seating/group lines and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 5;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            // Committed before the conversion reads seat lists back through prefs.
            editor.commit();

            //Convert seatCoordinates if necessary
            double scale;
            // Same factor table as versions 10 to 12.
            if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("mtablet")) {
                scale = 0.8333333333333334;
            } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("tablet")) {
                scale = 0.6666666666666666;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("phone")) {
                scale = 1.2;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("tablet")) {
                scale = 0.7999999999999999;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("phone")) {
                scale = 1.5;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("mtablet")) {
                scale = 1.25;
            } else {
                scale = 1;
            }

            // A factor of exactly 1 skips the rewrite.
            if(scale!=1) {
                String coordinates;
                String newCoordinates = " ,";
                String[] splitCoordinates;

                String newCoordinatesOut;
                int keyOut;
                for (int period = 0; period < 6; period++) {
                    // Ten periods per term, as in this format.
                    for (int section = 0; section < 10; section++) {
                        //Get classKey
                        keyOut = period * 100 + currentYear * 10000 + section;

                        //Get coordinates
                        coordinates = prefs.getString("seatCoordinates" + keyOut, " , ");

                        //Split these coordinates into array of string
                        if(!coordinates.equals(" , ")) {
                            // Classes without a stored list read as " , " and are skipped.
                            splitCoordinates = coordinates.split(",");

                            //Loop through coordinate entries and multiply them by the scale
                            int numberOfStu = (splitCoordinates.length - 2) / 5;

                            // Entries have 5 fields; fields 4 and 5 are scaled.
                            for (int h = 0; h < numberOfStu; h++) {
                                // Decimal values go through double, others through int; the cast
                                // drops the fraction.
                                if (splitCoordinates[4+h*5].contains(".")) {
                                    double yMult = Double.parseDouble(splitCoordinates[4+h*5]) * scale;
                                    splitCoordinates[4+h*5] = "" + (int) yMult;
                                } else {
                                    // Integer path example: 40 * 1.5 = 60.0 gives 60.
                                    int yMult = Integer.parseInt(splitCoordinates[4+h*5]);
                                    yMult = (int) (yMult * scale);
                                    splitCoordinates[4+h*5] = "" + yMult;
                                }

                                //X
                                if (splitCoordinates[5+h*5].contains(".")) {
                                    // Same two paths for the 5th field.
                                    double xMult = Double.parseDouble(splitCoordinates[5+h*5]) * scale;
                                    splitCoordinates[5+h*5] = "" + (int) xMult;
                                } else {
                                    int xMult = Integer.parseInt(splitCoordinates[5+h*5]);
                                    xMult = (int) (xMult * scale);
                                    splitCoordinates[5+h*5] = "" + xMult;
                                }
                            }

                            //Reconstruct new split coordinates
                            newCoordinates = " ,";
                            for (int h = 0; h < numberOfStu; h++) {
                                // Each entry is written back with all five fields.
                                newCoordinatesOut = newCoordinates + splitCoordinates[1+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[2+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[3+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[4+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[5+h*5] + ",";

                                newCoordinates = newCoordinatesOut;
                            }
                            // Closing " " after the last entry.
                            newCoordinates = newCoordinates + " ";
                            //Put into preferences
                            editor.putString("seatCoordinates" + keyOut, newCoordinates);

                        }
                    }
                }
                // Commits the scaled lists.
                editor.commit();
            }
        }
        //Is it version 8?
        else if(verSplit[0].equals("TAP Backup Version 8"))
        {
            // As version 9, but each block ends with only the seat coordinate list and two blank
            // lines; there are no group lines, so those keys stay absent.
            clearYearData(context,currentYear);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[3]);
            // The count from fileLines[3], records from fileLines[4].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 4].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 4]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 5.
                int startPos = numStudents + 5;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru the 10 periods of each term
                for (int periodInd = 0; periodInd < 10; periodInd++) {
                    // Six lines per student.
                    stuffForEachStudent = 6;
                    // cord2 reaches 10 after the student count.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        // Header fields read here: 1 class name and 2 to 4 flags; field 0 is
                        // ignored.
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Fixed offsets: weights 1, custom grades 2, grade scale 3, dates 4,
                        // titles 5, attendance dates 6, maximum points 7, categories 8.
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Custom grades
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("customGrades" + thisClassNum, stuffToStore);
                    }
                    cord2++;
                    //Grade scale
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("gradeScale" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 10, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 10 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +4 per student are attendance, attendance comments,
                            // assignments and assignment comments.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        // Notes at offset +5 are converted with buildNoteCodes before storing.
                        if (!stuffToStore.equals("")) {
                            //Convert older note cells to coded notes
                            stuffToStore = buildNoteCodes(context,stuffToStore);
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // One seat line and two blank lines follow, so a block spans 10 +
                        // 6*students + 3 lines.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (seating line and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 3;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            // Committed before the conversion reads seat lists back through prefs.
            editor.commit();

            //Convert seatCoordinates if necessary
            double scale;
            // Same factor table as the versions above.
            if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("mtablet")) {
                scale = 0.8333333333333334;
            } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("tablet")) {
                scale = 0.6666666666666666;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("phone")) {
                scale = 1.2;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("tablet")) {
                scale = 0.7999999999999999;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("phone")) {
                scale = 1.5;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("mtablet")) {
                scale = 1.25;
            } else {
                scale = 1;
            }

            // A factor of exactly 1 skips the rewrite.
            if(scale!=1) {
                String coordinates;
                String newCoordinates = " ,";
                String[] splitCoordinates;
                String newCoordinatesOut;
                int keyOut;
                for (int period = 0; period < 6; period++) {
                    // Ten periods per term.
                    for (int section = 0; section < 10; section++) {
                        //Get classKey
                        keyOut = period * 100 + currentYear * 10000 + section;

                        //Get coordinates
                        coordinates = prefs.getString("seatCoordinates" + keyOut, " , ");

                        //Split these coordinates into array of string
                        if(!coordinates.equals(" , ")) {
                            // Classes without a stored list read as " , " and are skipped.
                            splitCoordinates = coordinates.split(",");

                            //Loop through coordinate entries and multiply them by the scale
                            int numberOfStu = (splitCoordinates.length - 2) / 5;

                            // Entries have 5 fields; fields 4 and 5 are scaled.
                            for (int h = 0; h < numberOfStu; h++) {
                                // Decimal values go through double, others through int; the cast
                                // drops the fraction.
                                if (splitCoordinates[4+h*5].contains(".")) {
                                    double yMult = Double.parseDouble(splitCoordinates[4+h*5]) * scale;
                                    splitCoordinates[4+h*5] = "" + (int) yMult;
                                } else {
                                    // Integer path example: 250 * 0.8333... = 208.33... gives 208.
                                    int yMult = Integer.parseInt(splitCoordinates[4+h*5]);
                                    yMult = (int) (yMult * scale);
                                    splitCoordinates[4+h*5] = "" + yMult;
                                }

                                //X
                                if (splitCoordinates[5+h*5].contains(".")) {
                                    // Same two paths for the 5th field.
                                    double xMult = Double.parseDouble(splitCoordinates[5+h*5]) * scale;
                                    splitCoordinates[5+h*5] = "" + (int) xMult;
                                } else {
                                    int xMult = Integer.parseInt(splitCoordinates[5+h*5]);
                                    xMult = (int) (xMult * scale);
                                    splitCoordinates[5+h*5] = "" + xMult;
                                }
                            }

                            //Reconstruct new split coordinates
                            newCoordinates = " ,";
                            for (int h = 0; h < numberOfStu; h++) {
                                // Each entry is written back with all five fields.
                                newCoordinatesOut = newCoordinates + splitCoordinates[1+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[2+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[3+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[4+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[5+h*5] + ",";

                                newCoordinates = newCoordinatesOut;
                            }
                            // Closing " " after the last entry.
                            newCoordinates = newCoordinates + " ";
                            //Put into preferences
                            editor.putString("seatCoordinates" + keyOut, newCoordinates);

                        }
                    }
                }
                // Commits the scaled lists.
                editor.commit();
            }
        }
        //Is it version 7?
        else if(verSplit[0].equals("TAP Backup Version 7"))
        {
            // As version 8, but blocks have no custom grades or grade scale lines.
            clearYearData(context,currentYear);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[3]);
            // The count from fileLines[3], records from fileLines[4].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 4].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 4]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 5.
                int startPos = numStudents + 5;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru the 10 periods of each term
                for (int periodInd = 0; periodInd < 10; periodInd++) {
                    // Six lines per student.
                    stuffForEachStudent = 6;
                    // cord2 reaches only 8 after the student count in this layout.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        // Header fields read here: 1 class name and 2 to 4 flags.
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Dates come right after the weights, at offset 2.
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Titles at offset 3, attendance dates at 4, maximum points at 5 and
                        // categories at 6.
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // The count sat at offset 7; cord2 is now 8, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 8 + 6*studentInd.
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +4 per student are attendance, attendance comments,
                            // assignments and assignment comments.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Notes codes
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 5];
                        // Notes at offset +5 are converted with buildNoteCodes before storing.
                        if (!stuffToStore.equals("")) {
                            //Convert older note cells to coded notes
                            stuffToStore = buildNoteCodes(context,stuffToStore);
                            editor.putString("sNotes" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }
                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // One seat line and two blank lines follow, so a block spans 8 +
                        // 6*students + 3 lines.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (seating line and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 3;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            // Committed before the conversion reads seat lists back through prefs.
            editor.commit();

            //Convert seatCoordinates if necessary
            double scale;
            // Same factor table as the versions above.
            if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("mtablet")) {
                scale = 0.8333333333333334;
            } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("tablet")) {
                scale = 0.6666666666666666;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("phone")) {
                scale = 1.2;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("tablet")) {
                scale = 0.7999999999999999;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("phone")) {
                scale = 1.5;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("mtablet")) {
                scale = 1.25;
            } else {
                scale = 1;
            }

            // A factor of exactly 1 skips the rewrite.
            if(scale!=1) {
                String coordinates;
                String newCoordinates = " ,";
                String[] splitCoordinates;
                String newCoordinatesOut;
                int keyOut;
                for (int period = 0; period < 6; period++) {
                    // Ten periods per term.
                    for (int section = 0; section < 10; section++) {
                        //Get classKey
                        keyOut = period * 100 + currentYear * 10000 + section;

                        //Get coordinates
                        coordinates = prefs.getString("seatCoordinates" + keyOut, " , ");

                        //Split these coordinates into array of string
                        if(!coordinates.equals(" , ")) {
                            // Classes without a stored list read as " , " and are skipped.
                            splitCoordinates = coordinates.split(",");

                            //Loop through coordinate entries and multiply them by the scale
                            int numberOfStu = (splitCoordinates.length - 2) / 5;

                            // Entries have 5 fields; fields 4 and 5 are scaled.
                            for (int h = 0; h < numberOfStu; h++) {
                                // Decimal values go through double, others through int; the cast
                                // drops the fraction.
                                if (splitCoordinates[4+h*5].contains(".")) {
                                    double yMult = Double.parseDouble(splitCoordinates[4+h*5]) * scale;
                                    splitCoordinates[4+h*5] = "" + (int) yMult;
                                } else {
                                    // Integer path example: 60 * 0.6666... = 39.99... gives 39.
                                    int yMult = Integer.parseInt(splitCoordinates[4+h*5]);
                                    yMult = (int) (yMult * scale);
                                    splitCoordinates[4+h*5] = "" + yMult;
                                }

                                //X
                                if (splitCoordinates[5+h*5].contains(".")) {
                                    // Same two paths for the 5th field.
                                    double xMult = Double.parseDouble(splitCoordinates[5+h*5]) * scale;
                                    splitCoordinates[5+h*5] = "" + (int) xMult;
                                } else {
                                    int xMult = Integer.parseInt(splitCoordinates[5+h*5]);
                                    xMult = (int) (xMult * scale);
                                    splitCoordinates[5+h*5] = "" + xMult;
                                }
                            }

                            //Reconstruct new split coordinates
                            newCoordinates = " ,";
                            for (int h = 0; h < numberOfStu; h++) {
                                // Each entry is written back with all five fields.
                                newCoordinatesOut = newCoordinates + splitCoordinates[1+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[2+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[3+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[4+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[5+h*5] + ",";

                                newCoordinates = newCoordinatesOut;
                            }
                            // Closing " " after the last entry.
                            newCoordinates = newCoordinates + " ";
                            //Put into preferences
                            editor.putString("seatCoordinates" + keyOut, newCoordinates);

                        }
                    }
                }
                // Commits the scaled lists.
                editor.commit();
            }
        }
        //Is it version 6?
        else if(verSplit[0].equals("TAP Backup Version 6"))
        {
            // As version 7, but with 5 lines per student and no notes line.
            clearYearData(context,currentYear);
            //Get total number of students
            int numStudents = Integer.parseInt(fileLines[3]);
            // The count from fileLines[3], records from fileLines[4].
            String[] splitInitStudentNames;
            String allStudents = " ,";


            //Loop through all the students
            for (int studentInd = 0; studentInd < numStudents; studentInd++) {
                //Get a split version of the student we are dealing with now
                splitInitStudentNames = fileLines[studentInd + 4].split(",");

                //Get unique key/name id for student
                String uniqueStudentKey = splitInitStudentNames[1] + splitInitStudentNames[2] + splitInitStudentNames[3];

                //Store the complete csv for that student in app
                editor.putString("year" + currentYear + uniqueStudentKey, fileLines[studentInd + 4]);

                //Add the student to allStudents
                allStudents = allStudents + splitInitStudentNames[1] + ",";
                allStudents = allStudents + splitInitStudentNames[2] + ",";
                allStudents = allStudents + splitInitStudentNames[3] + ",";
            }

            //Store allStudents
            allStudents = allStudents + " ";
            // The rebuilt 3-field list.
            editor.putString("allStudentsList" + currentYear, allStudents);

            for (int termInd = 0; termInd < 6; termInd++) {
                // Blocks start at numStudents + 5.
                int startPos = numStudents + 5;

                //Initialize cn (class names for that term)
                String cn = " ,";

                //Initialize stuffToStore
                String stuffToStore;
                int studentsThisClass;
                Integer stuffForEachStudent;

                //Loop thru the 10 periods of each term
                for (int periodInd = 0; periodInd < 10; periodInd++) {
                    // Five lines per student: the name line, attendance, attendance comments,
                    // assignments and assignment comments; notes keys stay absent.
                    stuffForEachStudent = 5;
                    // cord2 reaches 8 after the student count, as in version 7.
                    int cord2 = 0;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    int thisClassNum = termInd * 100 + currentYear * 10000 + periodInd;

                    //Split the general class info into an array
                    String[] splitInitSuff2 = fileLines[startPos + cord + cord2].split(",");

                    //Add term cn string
                    cn = cn + splitInitSuff2[1] + ",";

                    //Class weighting on?
                    if (splitInitSuff2[2].equals("true")) {
                        // Header fields read here: 1 class name and 2 to 4 flags.
                        editor.putBoolean("categoryEnabled" + thisClassNum, true);
                    }

                    //Weight spinner on?
                    if (splitInitSuff2[3].equals("true")) {
                        editor.putBoolean("weightingEnabled" + thisClassNum, true);
                    }

                    //Standard grading on?
                    if (splitInitSuff2[4].equals("true")) {
                        editor.putBoolean("standardEnabled" + thisClassNum, true);
                    }

                    // cord2 is 1, the weights line.
                    cord2++;

                    //Store assignment weights
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("w" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        // Dates at offset 2, titles at 3, attendance dates at 4, maximum points at
                        // 5, categories at 6.
                        editor.putString("date" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment titles
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("title" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Attendance dates
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Adate" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Maximum points possible on each assignment
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("mxp" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Assignment category
                    stuffToStore = fileLines[startPos + cord + cord2];
                    if (!stuffToStore.equals("")) {
                        editor.putString("Acat" + thisClassNum, stuffToStore);
                    }
                    cord2++;

                    //Get number of students in this class
                    studentsThisClass = Integer.parseInt(fileLines[startPos + cord + cord2]);
                    // cord2 is now 8, the first student line.
                    cord2++;

                    //Initialize studentNames class students
                    String studentNames = " ,";

                    // Students start at startPos + cord + 8 + 5*studentInd; in a block at
                    // fileLines[50] the third student starts at fileLines[68].
                    for (int studentInd = 0; studentInd < studentsThisClass; studentInd++) {

                        //Get a split version of the student line
                        splitInitStudentNames = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd].split(",");

                        //Store the student name in the class student list
                        studentNames = studentNames + fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd];

                        //Get unique key/name id for student
                        String uniqueStudentKey = splitInitStudentNames[0] + splitInitStudentNames[1] + splitInitStudentNames[2];

                        //Store attendance
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 1];
                        if (!stuffToStore.equals("")) {
                            // Offsets +1 to +4 per student are attendance, attendance comments,
                            // assignments and assignment comments.
                            editor.putString("attendance" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Store attendance comment
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 2];
                        if (!stuffToStore.equals("")) {
                            editor.putString("attendanceCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignments for each student
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 3];
                        if (!stuffToStore.equals("")) {
                            editor.putString("as" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                        //Assignment comments
                        stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentInd + 4];
                        if (!stuffToStore.equals("")) {
                            editor.putString("assignmentCom" + thisClassNum + uniqueStudentKey, stuffToStore);
                        }

                    }

                    //Store class student info
                    studentNames = studentNames + " ";
                    if (studentsThisClass > 0) {
                        // Only a class with students gets a stored list.
                        editor.putString("classStudentNames" + thisClassNum, studentNames);
                    }

                    //Seating Chart Coordinates
                    stuffToStore = fileLines[startPos + cord + cord2 + stuffForEachStudent * studentsThisClass];
                    if (!stuffToStore.equals("")) {
                        // One seat line and two blank lines follow, so a block spans 8 +
                        // 5*students + 3 lines.
                        editor.putString("seatCoordinates" + thisClassNum, stuffToStore);
                    }

                    //Move cord over for next class (seating line and two blank lines)
                    cord = cord + cord2 + stuffForEachStudent * studentsThisClass + 3;
                }

                //Store cn
                cn = cn + " ";
                // Class names are stored for every term.
                editor.putString("cn" + (currentYear * 100 + termInd), cn);
            }
            // Committed before the conversion reads seat lists back through prefs.
            editor.commit();

            //Convert seatCoordinates if necessary
            double scale;
            // Same factor table as the versions above.
            if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("mtablet")) {
                scale = 0.8333333333333334;
            } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && verSplit[1].equals("tablet")) {
                scale = 0.6666666666666666;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("phone")) {
                scale = 1.2;
            } else if (deviceType.equals("mtablet") && verSplit[1].equals("tablet")) {
                scale = 0.7999999999999999;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("phone")) {
                scale = 1.5;
            } else if (deviceType.equals("ltablet") && verSplit[1].equals("mtablet")) {
                scale = 1.25;
            } else {
                scale = 1;
            }

            // A factor of exactly 1 skips the rewrite.
            if(scale!=1) {
                String coordinates;
                String newCoordinates = " ,";
                String[] splitCoordinates;
                String newCoordinatesOut;
                int keyOut;
                for (int period = 0; period < 6; period++) {
                    // Ten periods per term.
                    for (int section = 0; section < 10; section++) {
                        //Get classKey
                        keyOut = period * 100 + currentYear * 10000 + section;

                        //Get coordinates
                        coordinates = prefs.getString("seatCoordinates" + keyOut, " , ");

                        //Split these coordinates into array of string
                        if(!coordinates.equals(" , ")) {
                            // Classes without a stored list read as " , " and are skipped.
                            splitCoordinates = coordinates.split(",");

                            //Loop through coordinate entries and multiply them by the scale
                            int numberOfStu = (splitCoordinates.length - 2) / 5;

                            // Entries have 5 fields; fields 4 and 5 are scaled.
                            for (int h = 0; h < numberOfStu; h++) {
                                // Decimal values go through double, others through int; the cast
                                // drops the fraction.
                                if (splitCoordinates[4+h*5].contains(".")) {
                                    double yMult = Double.parseDouble(splitCoordinates[4+h*5]) * scale;
                                    splitCoordinates[4+h*5] = "" + (int) yMult;
                                } else {
                                    // Integer path example: 120 * 1.2 = 144.0 gives 144.
                                    int yMult = Integer.parseInt(splitCoordinates[4+h*5]);
                                    yMult = (int) (yMult * scale);
                                    splitCoordinates[4+h*5] = "" + yMult;
                                }

                                //X
                                if (splitCoordinates[5+h*5].contains(".")) {
                                    // Same two paths for the 5th field.
                                    double xMult = Double.parseDouble(splitCoordinates[5+h*5]) * scale;
                                    splitCoordinates[5+h*5] = "" + (int) xMult;
                                } else {
                                    int xMult = Integer.parseInt(splitCoordinates[5+h*5]);
                                    xMult = (int) (xMult * scale);
                                    splitCoordinates[5+h*5] = "" + xMult;
                                }
                            }

                            //Reconstruct new split coordinates
                            newCoordinates = " ,";
                            for (int h = 0; h < numberOfStu; h++) {
                                // Each entry is written back with all five fields.
                                newCoordinatesOut = newCoordinates + splitCoordinates[1+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[2+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[3+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[4+h*5] + ",";
                                newCoordinatesOut = newCoordinatesOut + splitCoordinates[5+h*5] + ",";

                                newCoordinates = newCoordinatesOut;
                            }
                            // Closing " " after the last entry.
                            newCoordinates = newCoordinates + " ";
                            //Put into preferences
                            editor.putString("seatCoordinates" + keyOut, newCoordinates);

                        }
                    }
                }
                // Commits the scaled lists.
                editor.commit();
            }
        }
        else
        {
            // An unrecognised tag is reported and the method ends without clearing or writing
            // anything.
            showToast(context, "Not a valid backup file.");
        }
    }
    /**
     * Writes the stored data of the current year to filePath in the version 18 layout read by
     * restoreBackup's first branch. Each value takes one line and an absent value writes an empty
     * line, so every line keeps its fixed offset. An IOException is only printed.
     */
    public void writeBackup(Context context, String filePath, String deviceType) {

        // Only prefs is needed here, since this method reads but never edits.
        if(prefs==null){
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        // The year is taken from storage, not from the field, so a backup always covers the stored
        // current year.
        currentYear = prefs.getInt("currentYear",0);

        try {
            // Six terms per year, matching the restore parsers.
            int numTerms = 6;
            int pd;
            File file = new File(filePath);

            // FileWriter without append replaces any existing file at filePath.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            // fileLines[0] is a title line that restoreBackup never parses.
            bw.write("Teacher Aide Pro");
            bw.newLine();
            // The second line holds the version tag, a comma and a device label: phone and stablet
            // are both written as "phone", mtablet as itself, and any other value, ltablet
            // included, as "tablet".
            bw.write("TAP Backup Version 18,");
            if((deviceType.equals("phone"))||(deviceType.equals("stablet"))) {
                bw.write("phone");
            }
            else if(deviceType.equals("mtablet")){
                bw.write("mtablet");}
            else{
                bw.write("tablet");
            }
            // Ends the second line; the empty line written next makes fileLines[2] blank so the
            // templates land on [3] and [4].
            bw.newLine();
            //Store year templates and names
            bw.newLine();
            String singleTemp1 = prefs.getString("templateCoordinates1-" + currentYear,"");
            String singleTemp2 = prefs.getString("templateCoordinates2-" + currentYear,"");
            String customTitles = prefs.getString("customTitles" + currentYear,"");
            // Year names with the resource-built default; slot currentYear+1 is this year's name.
            String[] splitYearNames = prefs.getString("yearNames", " ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, ").split(",");

            // Templates and custom titles fill fileLines[3] to [5]; an absent key writes an empty
            // line, which restore then skips.
            bw.write(singleTemp1);
            bw.newLine();
            bw.write(singleTemp2);
            bw.newLine();
            bw.write(customTitles);
            bw.newLine();
            // The year name goes to fileLines[6].
            bw.write(splitYearNames[currentYear+1]);
            bw.newLine();
            // Ends fileLines[6] and leaves fileLines[7] blank, so the student count falls on
            // fileLines[8].
            bw.newLine();

            //Store students in year
            String studentsThisYear = prefs.getString("allStudentsList" + currentYear, " , ");
            String[] splitStudentThisYear = studentsThisYear.split(",");
            // 3 fields per student in the year list; the default " , " gives 0.
            int numStudents = (splitStudentThisYear.length-2)/3;
            bw.write(""+numStudents);
            bw.newLine();

            //Write each student's csv by their unique key
            String uniqueStudentKey;
            String outputCsv;
            for(int k=0;k<numStudents;k++)
            {
                // Student k joins fields k*3+1 to k*3+3, the same suffix clearYearData and restore
                // use.
                uniqueStudentKey = splitStudentThisYear[k*3+1]+splitStudentThisYear[k*3+2]+splitStudentThisYear[k*3+3];
                // A missing record is written as " , " so the number of record lines still equals
                // the count.
                outputCsv = prefs.getString("year"+currentYear+uniqueStudentKey, " , ");
                bw.write(outputCsv);
                bw.newLine();
            }
            // The blank line after the records is why restore begins class blocks at numStudents +
            // 10.
            bw.newLine();

            //Store term/period info
            int termYearPeriod;
            int thisYearTerm;
            int thisYearTermTimesHundred;
            boolean categoryEnabled;
            boolean weightingEnabled;
            boolean standardEnabled;
            int seatingNum1;
            int seatingNum2;
            String weightText;
            String classStudentNames;
            String[] splitClassStudentNames;
            int classStudentNumber;
            String attendance;
            String attendanceCom;
            String as;
            String assignCom;
            String sNotes;
            String seatCoordinates;
            String groupStudents;
            String groupNumbers;

            //Store class names
            String[] termNames = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
            // The termNames default splits into 8 parts, a filler, 6 empty names and a filler, so
            // indices 1 to 6 exist when nothing is stored. The arrays sized here are indexed by
            // period below periodCount, which therefore must not exceed 20.
            int totalPeriodsInDay = 20;
            String[] nextClass;
            String[] classroomId;
            String[] classNames = new String[totalPeriodsInDay];
            String[] classrooms = new String[totalPeriodsInDay];
            int inc;
            //for each term in a year
            for (int i = 0; i < numTerms; i++) {
                thisYearTermTimesHundred = currentYear*100+i;
                // Both defaults split into 22 parts, so indices 1 to periodCount exist when the
                // key is absent.
                nextClass = prefs.getString("cn" + thisYearTermTimesHundred, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
                classroomId = prefs.getString("classClassroomIds" + thisYearTermTimesHundred, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

                //For each period in each term
                for (int z = 0; z < periodCount; z++) {
                    //Get class period names
                    if(nextClass.length>(z+1)) {
                        // A stored list shorter than periodCount+1 parts, or an empty slot, falls
                        // back to the Period resource with number z+1; z=3 gives period 4.
                        if((nextClass[z+1].equals("")))
                        {
                            classNames[z] = context.getString(R.string.Period)+" "+(z+1);
                        }
                        else {
                            classNames[z] = nextClass[z + 1];
                        }
                    }
                    else
                    {
                        classNames[z] = context.getString(R.string.Period) + " " + (z + 1);
                    }
                    // Classroom ids are read without a length check, so a stored id list needs at
                    // least periodCount+1 parts.
                    classrooms[z] = classroomId[z + 1];
                }

                //Get term names
                for (int j = 0; j < periodCount; j++) {
                    // pd is the period part of the class number built next.
                    pd = j;

                    //Figure out unique key/"name"/whatever you want to call it for each class for that term
                    termYearPeriod = i * 100 + currentYear * 10000 + pd;

                    //Figure out term names
                    if (!termNames[i+1].equals("")) {
                        //Get "name" and write
                        thisYearTerm = i + 1;
                        // The term name starts every class header, though restore reads it only
                        // from period 0; an empty name is replaced by the Term resource with i+1.
                        bw.write(termNames[thisYearTerm] + ",");
                    } else {
                        thisYearTerm = i + 1;
                        bw.write(context.getString(R.string.Term) + " " + thisYearTerm+ ",");
                    }

                    //Get class period names
                    bw.write(classNames[j] + "," +classrooms[j]+",");

                    //Get is class weighting enabled?
                    categoryEnabled= prefs.getBoolean("categoryEnabled"+termYearPeriod,false);
                    // The header continues with class name and classroom id, then three booleans
                    // and two template ints, matching fields 0 to 7 of the version 18 header.
                    weightingEnabled= prefs.getBoolean("weightingEnabled"+termYearPeriod,false);
                    standardEnabled= prefs.getBoolean("standardEnabled"+termYearPeriod,false);
                    seatingNum1=prefs.getInt("seatingChartTemplateInt"+termYearPeriod,0);
                    seatingNum2=prefs.getInt("seatingChartTemplateIntTwo"+termYearPeriod,0);

                    // Booleans print as "true" or "false" and restore acts only on "true";
                    // template ints print as numbers, 0 when unset, which restore skips.
                    bw.write(categoryEnabled+","+weightingEnabled+","+standardEnabled+","+seatingNum1+","+seatingNum2);
                    bw.newLine();

                    //Get assignment weights
                    weightText = prefs.getString("w"+termYearPeriod,"");
                    // One line each follows at block offsets 1 to 11: weights, custom grades,
                    // grade scale, dates, class notes, titles, attendance descriptions, attendance
                    // dates, maximum points, categories and classroom ids.
                    bw.write(weightText);
                    bw.newLine();

                    //Custom grades and grade scale
                    weightText = prefs.getString("customGrades"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    weightText = prefs.getString("gradeScale"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get assignment dates
                    weightText = prefs.getString("date"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get class notes
                    weightText = prefs.getString("classNotes"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get assignment titles
                    weightText = prefs.getString("title"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get attendance description titles
                    weightText = prefs.getString("Adescription"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get attendance dates
                    weightText = prefs.getString("Adate"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get maximum points possible for each assignment
                    weightText = prefs.getString("mxp"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get assignment categories
                    weightText = prefs.getString("Acat"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Get assignment classroom ids
                    weightText = prefs.getString("AclassroomId"+termYearPeriod,"");
                    bw.write(weightText);
                    bw.newLine();

                    //Prepare student data
                    classStudentNames = prefs.getString("classStudentNames"+termYearPeriod,"");
                    splitClassStudentNames = classStudentNames.split(",");
                    // 4 fields per student; an absent list "" splits into 1 part, and (1-2)/4 is 0
                    // under Java's truncating division, so the count written is 0.
                    classStudentNumber = (splitClassStudentNames.length-2)/4;
                    //Loop thru students and journal data
                    bw.write(""+classStudentNumber);
                    // The count ends offset 12, so student lines start at offset 13, as restore
                    // expects.
                    bw.newLine();

                    for(int k=0;k<classStudentNumber;k++)
                    {
                        //Get student info string
                        inc=0;
                        // Post-increments run left to right, so student k joins indices k*4+1,
                        // k*4+2 and k*4+3, which is 5, 6 and 7 for k=1; the same suffix
                        // clearClassData and restore build.
                        String fullStudentName = splitClassStudentNames[k*4+1+inc++]+splitClassStudentNames[k*4+1+inc++]+splitClassStudentNames[k*4+1+inc];

                        //Get journal Data
                        inc=0;
                        // Per-student values default to "", which writes an empty line that
                        // restore skips.
                        attendance = prefs.getString("attendance"+termYearPeriod+fullStudentName,"");
                        attendanceCom = prefs.getString("attendanceCom"+termYearPeriod+fullStudentName,"");
                        as = prefs.getString("as"+termYearPeriod+fullStudentName,"");
                        assignCom = prefs.getString("assignmentCom"+termYearPeriod+fullStudentName,"");
                        sNotes = prefs.getString("sNotes"+termYearPeriod+fullStudentName,"");

                        //Write student info
                        bw.write(splitClassStudentNames[1+k*4+inc++]+",");
                        // All 4 fields are written, each followed by a comma; restore appends this
                        // line unchanged to rebuild the class list and joins its first three
                        // fields for the key.
                        bw.write(splitClassStudentNames[1+k*4+inc++]+",");
                        bw.write(splitClassStudentNames[1+k*4+inc++]+",");
                        bw.write(splitClassStudentNames[1+k*4+inc]+",");
                        bw.newLine();

                        //Write journal data
                        bw.write(attendance);
                        // Five value lines follow the name line, 6 per student in all, matching
                        // stuffForEachStudent in the version 18 parser.
                        bw.newLine();
                        bw.write(attendanceCom);
                        bw.newLine();
                        bw.write(as);
                        bw.newLine();
                        bw.write(assignCom);
                        bw.newLine();
                        bw.write(sNotes);
                        bw.newLine();
                    }

                    //Get seating and group info
                    seatCoordinates = prefs.getString("seatCoordinates"+termYearPeriod,"");
                    // Four tail lines follow the students: two seat lists, group students and
                    // group numbers.
                    bw.write(seatCoordinates);
                    bw.newLine();
                    seatCoordinates = prefs.getString("seatCoordinatesTwo"+termYearPeriod,"");
                    bw.write(seatCoordinates);
                    bw.newLine();
                    groupStudents = prefs.getString("groupStudents"+termYearPeriod,"");
                    bw.write(groupStudents);
                    bw.newLine();
                    groupNumbers = prefs.getString("groupNumbers"+termYearPeriod,"");
                    bw.write(groupNumbers);
                    bw.newLine();
                    // Two empty lines close the block; restore's advance of cord2 + 6*students + 6
                    // counts them along with the four tail lines.
                    bw.newLine();
                    bw.newLine();
                }
            }
            // Flushing and closing write out the buffered text.
            bw.flush();
            bw.close();
        }
        catch (IOException e){
            // A write error is only printed; the caller gets no signal, and the file may hold only
            // part of the backup.
            e.printStackTrace();
        }
    }

    /**
     * Shows message as a long toast created from the application context of the given context.
     */
    public void showToast(Context context, String message)
    {
        Context appContext = context.getApplicationContext();

        String textToastLong=message;
        Toast toast2 = Toast.makeText(appContext, textToastLong,Toast.LENGTH_LONG);
        toast2.show();
    }
}
