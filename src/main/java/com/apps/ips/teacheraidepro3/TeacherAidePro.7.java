package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import iaplistener.ActivityCallback;

import com.amazon.device.iap.PurchasingListener;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The current class is kept in parallel arrays, with row = student (up to 201) and column = date
 * or assignment (up to 200), filled from comma-separated SharedPreferences strings.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {
	// ====================================================================================================
	// ====================================== All Variables =============================================
	// ====================================================================================================
	public int customGradeCount;

	// preferences
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	public int orientation;
	public int sidebarCount;
	public boolean dataLoaded;
	public boolean emailValid;
	public boolean categoryEnabled;
	public Toolbar toolbar;
	public ImageView imageView;
	public int classId;
	public boolean linesOn;
	public boolean isGrouped;

	// these variables are used to track the number of students, dates and assignments
	public int studentCount = 0;
	public int entryCount = 0;
	public int assignmentCount2 = 0;
	public int selectedColumn = -1;
	public int selectedAssignmentIndex = -1;
	public String[] term = new String[3];
	public String[] classNames = new String[20];
	public String[] assignmentKeys = new String[20];
	public int currentYear = 0;
	public int currentTerm = 0;

	// Arrays to store demographic fields
	public String[] firstNames = new String[201];
	public String[] lastNames = new String[201];
	public String[] studentIds = new String[201];
	public String[] studentEmails = new String[201];
	public String[] studentPhones = new String[201];
	public String[] studentEmails2 = new String[201];
	public String[] studentAddresses = new String[201];
	public String[] guardianNames = new String[201];
	public String[] guardianPhones = new String[201];
	public String[] parentEmails = new String[201];
	public String[] guardianAddresses = new String[201];
	public String[] alternateParentEmails = new String[201];
	public String[] secondaryParentEmails = new String[201];
	public String[] parentPhones = new String[201];
	public String[] studentIds2 = new String[201];
	public String[] studentBirthdays = new String[201];
	public String[] studentGenders = new String[201];
	public String[] activeStudents = new String[201];
	public String[] studentCodes = new String[201];
	public String[] parentContactMethods = new String[201];
	public String[] contactTitles = new String[201];
	public String[] studentClubs = new String[201];
	public String[] studentDistricts = new String[201];
	public String[] callStates = new String[201];
	public String[] studentGoals = new String[201];
	public String[] studentCoaches = new String[201];
	public String[] studentAllergies = new String[201];
	public String[] custom1Values = new String[201];
	public String[] custom2Values = new String[201];
	public String[] studentBadges = new String[201];

	// attendance grid and per-date info
	public String[][] attendanceMarks = new String[201][200];
	public String[][] attendanceComments = new String[201][200];
	public long[] dateMillis = new long[200];
	public String[] classNotes = new String[200];

	// assignment info and grid
	public String[] titles = new String[200];
	public String[] descriptions = new String[200];
	public long[] assignmentDates = new long[200];
	/**
	 * Columns line up with titles, maxPoints and the other per-assignment arrays by index.
	 */
	public String[][] scoreGrid = new String[201][200];
	public String[][] assignmentComments = new String[201][200];
	public String[] categoryNames = new String[200];
	public int[] maxPoints = new int[200];
	public String[] assignmentClassroomIds = new String[200];
	public String[] customGrades = new String[30];

	public void checkEmail(String email) {

		// This is reset first so a failed match never leaves the result of an earlier call in
		// place.
		emailValid = false;
		// Case-insensitive, and the last domain part must be 2 to 4 letters.
		Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()){emailValid = true;}
	}

	public void seedDemoData() {
	    String masterList = getString(R.string.Demo2MasterList);
	    // Stored lists start with " ," and end with ", " so that split keeps trailing empty
	    // fields, and the real items sit at indices 1..length-2. The master list must split into
	    // at least 7 elements, because the code reads indices 1 to 6 as two first/last/id triples.
	    String[] parts = masterList.split(",");
	    prefsEditor.putString("allStudentsList0", masterList);

	    // Class student list (classStudentNames0)
	    String classStudentNames0Demo = " ,";
	    for (int i = 0; i < 2; i++) {
	        classStudentNames0Demo += parts[i * 3 + 1] + ",";
	        classStudentNames0Demo += parts[i * 3 + 2] + ",";
	        classStudentNames0Demo += parts[i * 3 + 3] + ",";
	        classStudentNames0Demo += "active,";
	    }
	    classStudentNames0Demo += " ";
	    prefsEditor.putString("classStudentNames0", classStudentNames0Demo);

	    // Student info (year0 + student key)
	    String[] demoNames = {getString(R.string.DemoStudent1Demo), getString(R.string.DemoStudent2Demo)};
	    for (int i = 0; i < 2; i++) {
	        String yearKey = parts[i * 3 + 1] + parts[i * 3 + 2] + parts[i * 3 + 3];
	        prefsEditor.putString("year0" + yearKey, demoNames[i]);
	    }

	    // Dates (date0)
	    Calendar cal = Calendar.getInstance();
	    Calendar monday = Calendar.getInstance();
	    Calendar wednesday = Calendar.getInstance();
	    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so adding 2 minus it lands on this week's
	    // Monday, and the extra -7 moves it a week back. On a Thursday (5), -5-7+2 = -10 days.
	    monday.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) - 7 + 2);
	    wednesday.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) - 7 + 3);
	    String datesDemo0 = " ,";
	    datesDemo0 += monday.getTimeInMillis() + ",";
	    datesDemo0 += wednesday.getTimeInMillis() + ", ";
	    prefsEditor.putString("date0", datesDemo0);

	    // Class notes (classNotes0)
	    String notes = " ,,, ";
	    prefsEditor.putString("classNotes0", notes);

	    // Attendance (attendance0)
	    String[] attendanceCodes = {" ,UA,P, ", " ,P,TE, "};
	    String[] attendanceComm = {" ," + getString(R.string.DemoAttendanceComment1) + ",, ", " ,,, "};
	    for (int i = 0; i < 2; i++) {
	        String yearKey = parts[i * 3 + 1] + parts[i * 3 + 2] + parts[i * 3 + 3];
	        prefsEditor.putString("attendance0" + yearKey, attendanceCodes[i]);
	        prefsEditor.putString("attendanceCom0" + yearKey, attendanceComm[i]);
	    }

	    // Assignment titles (title0)
	    String assignmentTitlesDemo0 = getString(R.string.FreeAssignmentTitles);
	    prefsEditor.putString("title0", assignmentTitlesDemo0);

	    // Assignment descriptions (Adescription0)
	    String assignmentDescriptionsDemo0 = " ,,, ";
	    prefsEditor.putString("Adescription0", assignmentDescriptionsDemo0);

	    String maxPointsDemo0 = " ,10,10, ";
	    prefsEditor.putString("mxp0", maxPointsDemo0);

	    // Assignment dates (Adate0)
	    String assignmentDatesDemo = " ,";
	    assignmentDatesDemo += monday.getTimeInMillis() + ",";
	    assignmentDatesDemo += wednesday.getTimeInMillis() + ", ";
	    prefsEditor.putString("Adate0", assignmentDatesDemo);

	    // Assignment categories (Acat0)
	    String assignmentCatDemo0 = " ,,, ";
	    prefsEditor.putString("Acat0", assignmentCatDemo0);

	    String[] scores = {" ,7,6, ", " ,10,ABSENT, "};
	    String[] comments = {" ,,, ", " ,,, "};
	    for (int i = 0; i < 2; i++) {
	        String yearKey = parts[i * 3 + 1] + parts[i * 3 + 2] + parts[i * 3 + 3];
	        prefsEditor.putString("as0" + yearKey, scores[i]);
	        prefsEditor.putString("assignmentCom0" + yearKey, comments[i]);
	    }

	    // Store the advisors list
	    prefsEditor.putString("advisors", getString(R.string.FreeAdvisors));

	    // Commit the changes to SharedPreferences
	    prefsEditor.commit();
	}

	public void loadClassData(){
		// load class list data
		String[] classStudentNames0 = prefs.getString("classStudentNames" + classId, " , ").split(",");
		// Each student takes four fields in the class list: first name, last name, id and the
		// active flag, between a leading " " element and a trailing " " element. For example, "
		// ,a,b,c,active,d,e,f,active, " splits into 10 elements, so (10-2)/4 = 2 students.
		studentCount = (classStudentNames0.length - 2) / 4;

		for (int iii = 0; iii < studentCount; iii++){
			activeStudents[iii] = classStudentNames0[iii * 4 + 4];
			// The student record key is "year", then the year number, then first name, last name
			// and id joined with no separator. Indices 1 to 26 are read without a length check, so
			// a stored record must split into at least 27 elements.
			String[] firstNames_studentPrefs2 = prefs.getString("year" + currentYear + classStudentNames0[iii * 4 + 1] + classStudentNames0[iii * 4 + 2] + classStudentNames0[iii * 4 + 3], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");

			firstNames[iii] = firstNames_studentPrefs2[1];
			lastNames[iii] = firstNames_studentPrefs2[2];
			studentIds[iii] = firstNames_studentPrefs2[3];
			contactTitles[iii] = firstNames_studentPrefs2[4];
			studentPhones[iii] = firstNames_studentPrefs2[5];
			studentClubs[iii] = firstNames_studentPrefs2[6];
			studentEmails[iii] = firstNames_studentPrefs2[7];
			studentEmails2[iii] = firstNames_studentPrefs2[8];
			studentDistricts[iii] = firstNames_studentPrefs2[9];
			studentIds2[iii] = firstNames_studentPrefs2[10];
			callStates[iii] = firstNames_studentPrefs2[11];
			studentGoals[iii] = firstNames_studentPrefs2[12];
			studentCoaches[iii] = firstNames_studentPrefs2[13];
			studentAllergies[iii] = firstNames_studentPrefs2[14];
			studentAddresses[iii] = firstNames_studentPrefs2[15];
			guardianNames[iii] = firstNames_studentPrefs2[16];
			guardianPhones[iii] = firstNames_studentPrefs2[17];
			parentEmails[iii] = firstNames_studentPrefs2[18];
			studentBirthdays[iii] = firstNames_studentPrefs2[19];
			studentGenders[iii] = firstNames_studentPrefs2[20];
			guardianAddresses[iii] = firstNames_studentPrefs2[21];
			alternateParentEmails[iii] = firstNames_studentPrefs2[22];
			parentPhones[iii] = firstNames_studentPrefs2[23];
			secondaryParentEmails[iii] = firstNames_studentPrefs2[24];
			studentCodes[iii] = firstNames_studentPrefs2[25];
			parentContactMethods[iii] = firstNames_studentPrefs2[26];
			// Each custom field is read only when one more element follows it, so records saved
			// without these fields get "" instead.
			if (firstNames_studentPrefs2.length>28){
				custom1Values[iii] = firstNames_studentPrefs2[27];
			}else{
				custom1Values[iii] = "";
			}
			if (firstNames_studentPrefs2.length>29){
				custom2Values[iii] = firstNames_studentPrefs2[28];
			}else{
				custom2Values[iii] = "";
			}
			if (firstNames_studentPrefs2.length>30){
				studentBadges[iii] = firstNames_studentPrefs2[29];
			}else{
				studentBadges[iii] = "";
			}

		}

		String period = prefs.getString("date" + classId, " , ");
		String classNotes0 = prefs.getString("classNotes" + classId, " , ");

		String[] period2 = period.split(",");
		String[] classnotes = classNotes0.split(",");
		// The default " , " splits into two sentinel elements, which gives 0 dates.
		entryCount = period2.length-2;

		// make sure selected column is not too big
		if (selectedColumn >= entryCount || selectedColumn==-1){
			selectedColumn =entryCount-1;
		}

		// convert stored times into milliseconds
		for (int y = 0; y<entryCount; y++){
			if (period2.length>y+2){
				// A value with a decimal point is taken as seconds and scaled to milliseconds, so
				// "12.5" becomes 12500. Any other value is already in milliseconds.
				if (period2[y+1].contains(".")) {
					dateMillis[y] = (long)(Double.parseDouble(period2[y + 1]) * 1000);
				}else {
					dateMillis[y] = Long.parseLong(period2[y + 1]);
				}
			}
			else{
				dateMillis[y]=0;
			}
		}

		// load class notes
		for (int y = 0; y<200; y++){classNotes[y] = "";}
		for (int y = 0; y<classnotes.length-2; y++) {classNotes[y] = classnotes[y+1];}

		// store each student's attendance marks and comments for each date
		for (int y = 0; y<studentCount; y++){
			String[] attendance = prefs.getString("attendance" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			String[] attendance2 = prefs.getString("attendanceCom" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			for (int z = 0; z<entryCount; z++){
				if (attendance2.length>z+2){
					attendanceComments[y][z] = attendance2[z + 1];
				}else{
					attendanceComments[y][z] = "";
				}

				if (attendance.length>z+2){
					attendanceMarks[y][z] = attendance[z + 1];
				}else{
					// Dates with no stored mark get "E".
					attendanceMarks[y][z] = "E";
				}
			}
		}

		String[] customGradeString = prefs.getString("customGrades" + classId, " , ").split(",");
		// Custom grades are stored in pairs, and only the first element of each pair is kept.
		customGradeCount = (customGradeString.length - 2) / 2;
		for (int iii=0; iii<customGradeCount;iii++){
			customGrades[iii]=customGradeString[iii*2+1];
		}

		isGrouped =prefs.getBoolean("standardEnabled" + classId, false);
		categoryEnabled =prefs.getBoolean("categoryEnabled" + classId, false);

		// The default grade scale depends on the device locale. Element 1 is a true/false flag and
		// the rest are name/threshold pairs.
		String locale = Locale.getDefault().toString();
		String defaultValues = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
		if (locale.equals("es_MX")){defaultValues = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";}
		if (locale.equals("pt_BR")){defaultValues = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";}

		String[] gradeScalePrefs = prefs.getString("gradeScale" + classId, defaultValues).split(",");
		if (gradeScalePrefs[1].equals("true")){dataLoaded=true;}else{dataLoaded=false;}

		String title = prefs.getString("title" + classId, " , ");
		String description = prefs.getString("Adescription" + classId, " , ");
		String adate = prefs.getString("Adate" + classId, " , ");
		String mxp = prefs.getString("mxp" + classId, " , ");
		String catName = prefs.getString("Acat" + classId, " , ");
		String classroomId2 = prefs.getString("AclassroomId" + classId, " , ");
		String[] assignmentTitles = title.split(",");
		String[] assignmentDescriptions = description.split(",");
		String[] assignmentDates = adate.split(",");
		String[] maxPoints2 = mxp.split(",");
		String[] category2 = catName.split(",");
		String[] classroomId3 = classroomId2.split(",");

		assignmentCount2 = assignmentTitles.length-2;

		// Same clamp as selectedColumn: an unset or out-of-range assignment becomes the last one,
		// or -1 when there are none.
		if ((selectedAssignmentIndex >= assignmentCount2) || (selectedAssignmentIndex ==-1)){
			selectedAssignmentIndex =assignmentCount2-1;
		}

		// store the info of each assignment
		for (int iii=0; iii<assignmentCount2; iii++){
			titles[iii] = assignmentTitles[iii + 1];

			if (assignmentDescriptions.length>iii+2){descriptions[iii]=assignmentDescriptions[iii+1];}else{descriptions[iii]="";}

			if (assignmentDates.length>iii+2){
				try {if (assignmentDates[iii + 1].contains(".")) {
					this.assignmentDates[iii] = (long) (Double.parseDouble(assignmentDates[iii + 1]) * 1000);
				} else {
					this.assignmentDates[iii] = (Long.parseLong(assignmentDates[iii + 1]));
				}}catch (NumberFormatException e){this.assignmentDates[iii] = System.currentTimeMillis();}}else{this.assignmentDates[iii] = System.currentTimeMillis();}

			// Max points are parsed as a double and truncated, so "9.7" gives 9. An unparsable or
			// missing value gives 0.
			if (maxPoints2.length>iii+2){try{maxPoints[iii] = (int)Double.parseDouble(maxPoints2[iii + 1].trim());}catch (NumberFormatException e){maxPoints[iii]=0;}}else{maxPoints[iii]=0;}

			if (category2.length>iii+2){categoryNames[iii] = category2[iii + 1];} else{categoryNames[iii]="";}

			if (classroomId3.length>iii+2){this.assignmentClassroomIds[iii] = classroomId3[iii + 1];} else{this.assignmentClassroomIds[iii]="";}

		}

		// load saved assignment comments and values into the grid for current class
		for (int y = 0; y<studentCount; y++){
			// Comment and score keys use the same first+last+id suffix as attendance, so renaming
			// a student loses these rows unless the keys are rewritten.
			String[] assignments = prefs.getString("assignmentCom" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			String[] scores = prefs.getString("as" + classId + firstNames[y] + lastNames[y] + studentIds[y], " , ").split(",");
			for (int z = 0; z<assignmentCount2; z++){

				if (assignments.length>z+2){
                    assignmentComments[y][z] = assignments[z + 1];
				}else{
                    assignmentComments[y][z] = "";
				}

				if (scores.length>z+2){
                    scoreGrid[y][z] = scores[z + 1];
				}else{
                    scoreGrid[y][z] = "";
				}
			}
		}

	}

    public void loadPeriodData(){
        // load period/class data
        int yearId = currentYear*100+currentTerm;

        String[] cn = prefs.getString("cn" + yearId, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int iii=0;iii<20;iii++){
            if (cn.length>iii+1){
                if ( cn[iii+1].equals("")){
                    // A blank class name shows as "Period n", numbered from 1.
                    classNames[iii] = getString(R.string.Period)+" "+(iii+1);
                }else {
                    classNames[iii] = cn[iii + 1];
                }
            } else{
                classNames[iii]= getString(R.string.Period)+" "+(iii+1);
            }
        }
		String l=" ,,,,,,,,,,,,,,,,,,,,, ";

        String classRoomIds0 = prefs.getString("classClassroomIds" + yearId, l);
		// The text "null" is removed and the result written back, so later loads read blanks
		// instead.
		if (classRoomIds0.contains("null")){
			classRoomIds0=classRoomIds0.replace("null","");
			prefsEditor.putString("classClassroomIds" + yearId, classRoomIds0);
			prefsEditor.commit();
		}
        String[] classRoomIds = classRoomIds0.split(",");

        for (int iii=0;iii<20;iii++){
            if (classRoomIds.length>iii+1){
                assignmentKeys[iii] = classRoomIds[iii + 1];
            }else{
                assignmentKeys[iii]="";
            }
        }
    }
}
