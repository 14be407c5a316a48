/*
 * Computes gradebook figures for one class, one student or one assignment from data kept in the
 * "UserDB" SharedPreferences. Each public entry point stores the prefs, a class index and
 * sometimes a student name in fields, then calls loadSettings, loadAssignments and loadScores,
 * which fill the shared arrays the calculations read. loadAssignments must run before loadScores,
 * because itemCount bounds the score loop. Scores are strings: numbers, custom grade names,
 * standard marks "S1" to "S5", the markers MISSING, ABSENT and EXEMPT, or empty. Results come back
 * as percentages (with -1 for no grade), point sums, formatted strings or color ints.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.ips.teacheraidepro3.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * Holds the settings, assignments and scores of the last loaded class and student in public
 * fields. Each loading method overwrites them, so one instance reflects only its most recent call.
 */
public class GradeCalculator{
    public String studentName;
    public int classIndex;
    public String decimalSeparator;
    public boolean categoryEnabled;
    public boolean weightingEnabled;
    public boolean standardEnabled;
    public int customGradeCount;
    /**
     * Custom grades pair a name with a percent. A custom score is worth value * maxPoints / 100
     * points, so 80 on a 20-point item gives 16.
     */
    public String [] customGradeNames = new String [30];
    public int [] customGradeValues = new int[30];
    public int categoryCount = 0;
    /**
     * Category names and weights stay index-aligned, and categoryCount marks how many entries are
     * live. Weights stay strings until they are parsed at grading time.
     */
    public String [] categoryNames = new String[50];
    public String [] categoryWeights = new String[50];
    /**
     * Exactly five standards are read. Mark "S1" maps to index 0, up to "S5" at index 4.
     */
    public String [] standardNames = new String[5];
    public int [] standardValues = new int[5];
    public int itemCount;
    /**
     * These five item arrays are parallel. Entry i of each describes the same assignment, and only
     * the first itemCount entries are valid. They hold at most 200 items, because the loaders
     * write by index.
     */
    public String [] itemNames = new String [200];
    public long [] itemDates = new long [200];
    public float [] maxPoints = new float[200];
    public String [] itemCategories  = new String [200];
    public String [] scores = new String[200];
    public float finalGrade = 0.0f;
    public int gradedCount  = 0;
    /**
     * Per-category sums of earned and possible points. getCategoryScores and computeFinalGrade
     * each refill them.
     */
    public float [] categoryTotals =  new float [50];
    public float [] categoryMaxTotals =  new float [50];

    public SharedPreferences prefs;

    /**
     * Returns class statistics for the single item at index position as {valid count, median
     * points, mean points, mean percent, standard deviation}. It reloads scores once per student
     * and reads only that item. In standards mode only the mean percent is computed, and median
     * and deviation stay 0.
     */
    public float[] computeStatistics(Context c, int position, int classIndex) {
        float [] answer = new float [5];
        float classAverageValue = 0.0f;
        float classAverage = 0.0f;
        float classMedian;
        float classStdDev;

        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.classIndex = classIndex;

        //get setting from user preferences
        loadSettings(c);
        loadAssignments();

        // The student list has one filler element at each end, with three name parts per student
        // between them. So (length - 2) / 4 counts students, and a 14-element split yields 3.
        String [] namesSplit = PreferenceListHelper.getSplitValues(new StringBuilder("classStudentNames"), this.classIndex, prefs, " , ", "," );
        int studentCount = (namesSplit.length - 2)/4;

        //get count of the number of valid scores
        int TotalValidScores = 0;
        if(standardEnabled){
            double sum = 0;
            for(int i = 0; i< studentCount; i++){
                // The three parts are joined with no separator. The result is the key loadScores
                // uses to find this student's score list.
                studentName = namesSplit[i*4+1] + namesSplit[i*4+2] + namesSplit[i*4+3];
                // This overwrites the shared scores array for each student in turn. Only
                // scores[position] is used before the next student replaces it.
                loadScores();

                // check if the value of the current score is valid
                if(!scores[position].equals("EXEMPT") && !scores[position].equals("")
                        && !scores[position].equals("MISSING") && !scores[position].equals("ABSENT")) {
                    // Only the marks S1 to S5 count here, so numbers and custom grades add nothing
                    // in standards mode.
                    for (int g = 0; g < 5; g++) {
                        if (scores[position].equals("S" + (g + 1))) {
                            sum = sum + standardValues[g];
                            TotalValidScores++;
                        }
                    }
                }
            }

            //this is used to handle a divide by zero case. when take the average of numbers
            if(TotalValidScores > 0){
                classAverage = (float) (sum/TotalValidScores);
            }
            else{
                // -1 means no student had a standard mark. getLetterGrade shows this value as
                // "N/A".
                classAverage = -1.0f;
            }
            classMedian = 0.0f;
            classStdDev = 0.0f;
        }
        else {
            // Keeps each student's raw string so the second pass can rebuild values without
            // reloading the preferences.
            String[] avgScores = new String[studentCount];

            //get count of the number of valid scores
            for (int i = 0; i < studentCount; i++) {
                studentName = namesSplit[i * 4 + 1] + namesSplit[i * 4 + 2] + namesSplit[i * 4 + 3];
                loadScores();
                avgScores[i] = scores[position];

                boolean scoreAssigned = false;
                // The first pass only counts acceptable scores so the value array can be sized
                // exactly. The second pass must accept the same strings in the same order.
                for (int g = 0; g < customGradeCount; g++) {
                    if (avgScores[i].equals(customGradeNames[g])) {
                        TotalValidScores++;
                        scoreAssigned = true;
                    }
                }
                if (!scoreAssigned) {
                    try {
                        // Used only as a test. MISSING, ABSENT, EXEMPT and empty strings fail the
                        // parse, so they are left out of class statistics instead of counting as
                        // zero.
                        Float.parseFloat(avgScores[i]);
                        TotalValidScores++;
                    }
                    catch (NumberFormatException ignore){}
                }
            }

            //put all of the valid scores into an array
            if(TotalValidScores > 0) {
                float[] answersFloat = new float[TotalValidScores];
                int arrayIndex = 0;
                for (int i = 0; i < studentCount; i++) {
                    boolean scoreAssigned = false;

                    for (int j = 0; j < customGradeCount; j++) {
                        if (avgScores[i].equals(customGradeNames[j])) {
                            // Converts a custom grade's percent into points on this item. For
                            // example, 90 on a 15-point item gives 13.5.
                            answersFloat[arrayIndex] = ((float) customGradeValues[j] * maxPoints[position]) / 100;
                            scoreAssigned = true;
                            arrayIndex++;
                        }
                    }
                    if (!scoreAssigned) {
                        try {
                            answersFloat[arrayIndex] = Float.parseFloat(avgScores[i]);
                            arrayIndex++;
                        }
                        catch (NumberFormatException ignore){}
                    }
                }

                //add up all of the valid scores
                float classTotalValue = 0.0f;
                for (int i = 0; i < arrayIndex; i++) {
                    classTotalValue = classTotalValue + answersFloat[i];
                }
                // Mean in raw points, then as a percent of the item's maximum. Scores 16, 18 and
                // 14 out of 20 total 48, giving a mean of 16 and a percent of 80.
                classAverageValue = (classTotalValue / arrayIndex);
                classAverage = (100.0f * classAverageValue) / maxPoints[position];

                //find the median
                Arrays.sort(answersFloat);
                float median;
                // An even count averages the two middle values: [12, 14, 16, 18] gives (14 + 16) /
                // 2 = 15. An odd count takes the middle one: [14, 16, 18] gives 16.
                if (TotalValidScores % 2 == 0){
                    median = (answersFloat[TotalValidScores/2-1] + answersFloat[TotalValidScores/2]) /2;
                }
                else {
                    int j = TotalValidScores/2;
                    median = answersFloat[j];
                }

                classMedian = median;

                //calculate the standard deviation
                float SqaureSum = 0.0f;
                // Population standard deviation, dividing by n. For 14, 16 and 18 with mean 16,
                // the squared sum is 8, so the variance is 8 / 3 ≈ 2.67 and the deviation ≈ 1.63.
                for(int a = 0; a < TotalValidScores; a++){
                    SqaureSum = SqaureSum + ((answersFloat[a]-classAverageValue) * (answersFloat[a]-classAverageValue));
                }
                float VarianceNum = SqaureSum/arrayIndex;
                float StdDev = (float) Math.sqrt(VarianceNum);
                classStdDev = StdDev;
            }
            else {
                // With no numeric or custom scores, every statistic is reported as 0, unlike the
                // -1 used in standards mode.
                TotalValidScores = 0;
                classAverageValue = 0.0f;
                classAverage = 0.0f;
                classMedian = 0.0f;
                classStdDev = 0.0f;
            }
        }

        //return the answer
        answer [0] = TotalValidScores;
        answer [1] = classMedian;
        answer [2] = classAverageValue;
        answer [3] = classAverage;
        answer [4] = classStdDev;
        return answer;
    }

    /**
     * Maps a percent to the first scale entry whose threshold it meets. Entries are scanned in
     * stored order, so a scale must list thresholds from highest to lowest.
     */
    public String getLetterGrade(Context c, double percentScore, int classIndex){
        String letterGrade = "";

        // -1 is the "no grade" value from computeFinalGrade and computeStatistics. It returns
        // "N/A" without reading preferences.
        if(percentScore == -1){
            letterGrade = "N/A";
        }
        else{

            this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

            // Locale.toString gives forms such as "es_ES". Any locale other than the three listed
            // uses the letter scale.
            String currentLanguage = Locale.getDefault().toString();
            // Scale format: a leading filler, a flag field, name/threshold pairs, then a trailing
            // filler. The flag is not read here.
            String defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

            if (currentLanguage.equals("es_ES")) {
                defaultScale = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficiente,50,Insuficiente,30,Muy deficiente,0, ";
            }
            else if (currentLanguage.equals("es_MX")) {
                defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
            }
            else if (currentLanguage.equals("pt_BR")) {
                defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
            }

            //split the grade scale option
            String [] scaleSplit = PreferenceSplitter.getSplitPreference("gradeScale", classIndex, prefs, defaultScale, "," );
            boolean gradeSet = false;

            // Subtracting the filler, the flag and the trailing element leaves the pairs. The
            // 29-element default gives (29 - 3) / 2 = 13 grades.
            int LettercounterLimit = (scaleSplit.length - 3)/2;
            String [] gradeNames = new String[LettercounterLimit];
            double [] gradeValues = new double[LettercounterLimit];

            for (int i = 0; i < LettercounterLimit; i++){
                gradeNames[i] = scaleSplit[i*2+2];
                try {
                    gradeValues[i] = Double.parseDouble(scaleSplit[i*2+3]);
                }
                catch (NumberFormatException ex){
                    // An unparsable threshold becomes 0. That entry then matches any non-negative
                    // percent that reaches it.
                    gradeValues[i] = 0;
                }
            }
            for (int g = 0; g < LettercounterLimit; g++){
                // For 85.5 on the default scale, 97, 93, 90 and 87 fail and 83 matches, giving
                // "B". gradeSet keeps later, lower entries from replacing it. If nothing matches,
                // the result is "".
                if (percentScore >= gradeValues[g] && gradeSet == false){
                    letterGrade = gradeNames[g];
                    gradeSet = true;
                }
            }

        }
        return letterGrade;

    }

    /**
     * Builds an "earned/possible" string over every item of the class, with no date filter. It
     * uses the same scoring rules as the total-points branch of computeFinalGrade.
     */
    public String getScoreFraction(Context c, String studentName, int classIndex) {
        double studentGrade = 0.0;
        double maxScore = 0.0;

        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.studentName = studentName;
        this.classIndex = classIndex;

        loadSettings(c);
        loadAssignments();
        loadScores();

        for(int j = 0; j < itemCount; j++){
            // EXEMPT and empty scores add nothing to either total, so they do not lower the
            // fraction.
            if(!scores[j].equals("EXEMPT") && !scores[j].equals("")){
                // if the student is being graded using a custom grade, convert
                // the value to a number

                boolean found = false;
                for(int g = 0; g < customGradeCount; g++){
                    if(!found && (scores[j].equals(customGradeNames[g]))){
                        // A custom grade adds its percent of the item's points to the earned
                        // total. Only the first matching name is used.
                        studentGrade = studentGrade + (customGradeValues[g] * maxPoints[j])/100;
                        maxScore = maxScore + maxPoints[j];
                        found = true;
                    }
                }

                // MISSING and ABSENT add the item's points to the possible total only, so they
                // count as zero.
                if(!found && (scores[j].equals("MISSING") || scores[j].equals("ABSENT"))) {
                    maxScore = maxScore + maxPoints[j];
                } else if(!found){
                    try {
                        // Strings that neither match nor parse, such as standard marks, land in
                        // the catch and change neither total.
                        studentGrade = studentGrade + Float.valueOf(scores[j].trim());
                        maxScore = maxScore + maxPoints[j];
                    }
                    catch (Exception ignore){
                        //do nothing
                    }
                }
            }
        }

        //when there is no grade available display N/A
        if(maxScore == 0){
            // Shown when no item contributed possible points, for example when every item is
            // exempt or blank.
            return "N/A";
        }

        // With a "." separator, 17.25 earned of 20 is rounded half-up to one decimal and gives
        // "17.3/20".
        return formatScore(studentGrade) + "/" + formatScore(maxScore);
    }

    /**
     * Returns earned and possible points per category for items dated within [filterStart,
     * filterEnd], as a flat array {earned0, possible0, earned1, possible1, ...}. The same sums are
     * left in categoryTotals and categoryMaxTotals.
     */
    public float[] getCategoryScores (Context c, int classIndex, String studentName, long filterStart, long filterEnd){
        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.studentName = studentName;
        this.classIndex = classIndex;

        //get settings and scores from user preferences
        loadSettings(c);
        loadAssignments();
        loadScores();

        for (int i = 0; i < categoryCount; i++){
            categoryTotals[i] = 0.0f;
            categoryMaxTotals[i] = 0.0f;
            boolean scoreSet;

            for (int j = 0; j < itemCount; j++) {
                scoreSet = false;
                // Both date bounds are inclusive. An item belongs to a category only when its
                // category string equals the name exactly.
                if(itemDates[j] >= filterStart && itemDates[j] <= filterEnd && itemCategories[j].equals(categoryNames[i])){
                    for(int g = 0; g < customGradeCount; g++){
                        if(!scoreSet && scores[j].equals(customGradeNames[g])){

                            categoryTotals[i] = categoryTotals[i] + (customGradeValues[g] * maxPoints[j])/100;
                            categoryMaxTotals[i] = categoryMaxTotals[i] + maxPoints[j];
                            scoreSet = true;
                        }
                    }

                    if(!scoreSet){
                        // EXEMPT and empty scores match no custom grade and fail the parse below,
                        // so they are skipped without a separate check.
                        if (scores[j].equals("MISSING") || scores[j].equals("ABSENT")){
                            categoryMaxTotals[i] = categoryMaxTotals[i] + maxPoints[j];
                        } else {
                            boolean parsable = false;
                            try {
                                Float.parseFloat(scores[j]);
                                parsable = true;
                            }
                            catch (Exception ignore){}

                            // if able to convert score to a float
                            if(parsable){
                                categoryTotals[i] = categoryTotals[i] + Float.parseFloat(scores[j].trim());
                                categoryMaxTotals[i] = categoryMaxTotals[i] + maxPoints[j];
                            }
                        }
                    }
                }
            }
        }

        // Two entries per category, so two categories give a four-element array.
        float[] categoryValues = new float[categoryCount * 2];
        for (int i = 0; i < categoryCount; i++) {
            categoryValues[i * 2] = categoryTotals[i];
            categoryValues[i * 2 + 1] = categoryMaxTotals[i];
        }

        return categoryValues;
    }

    ///////////////////////////////////////////////////
    // formatting functions
    ///////////////////////////////////////////////////

    public String formatPrecise(String value) {

        // Formats a stored numeric string with grouping and up to eight fraction digits in the
        // locale's separator style. decimalSeparator must be set by loadSettings first. "1234.5"
        // becomes "1,234.5", or "1.234,5" when the separator is a comma.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat df;
        // Any separator other than "." gets comma decimals and dot grouping.
        if(decimalSeparator.equals(".")){
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            df = new DecimalFormat("###,###.###", symbols);
        }
        else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            df = new DecimalFormat("###,###.###", symbols);
        }

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // This overrides the three-digit fraction limit of the pattern, so "0.123456" keeps all
        // six digits.
        df.setMaximumFractionDigits(8);
        df.setParseBigDecimal(true);

        String answer;
        try {
            // BigDecimal expects a "." decimal point, which toStoredScore produces. A
            // comma-decimal input fails here and yields "".
            BigDecimal bigDecimal  = new BigDecimal(value);
            answer = df.format(bigDecimal);
            return answer;
        }

        catch (NumberFormatException ex){
            return "";
        }
    }

    public String formatScore(Double value){
        // Formats a point total with grouping and at most one decimal, rounded half-up. 16.25
        // gives "16.3", and 20.0 gives "20" because no fraction digit is required.
        // decimalSeparator must already be set.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat df;
        if(decimalSeparator.equals(".")){
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }
        else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        df = new DecimalFormat("###,###.###", symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);

        return df.format(value);
    }

    ///////////////////////////////////////
    // load from sharedPreferences
    ///////////////////////////////////////

    public void loadAssignments(){
        // Reads four parallel lists (titles, dates, maximum points, categories) for
        // this.classIndex. Item i sits at split index i + 1, between a leading and a trailing
        // filler element.
        String itemTitlesString = PreferenceKeyHelper.getPreferenceString(new StringBuilder("title"), this.classIndex, prefs, " , ");
        String itemDatesString = PreferenceKeyHelper.getPreferenceString(new StringBuilder("Adate"), this.classIndex, prefs, " , ");
        String maxPointsStrings = PreferenceKeyHelper.getPreferenceString(new StringBuilder("mxp"), this.classIndex, prefs, " , ");
        String itemCategoriesString = PreferenceKeyHelper.getPreferenceString(new StringBuilder("Acat"), this.classIndex, prefs, " , ");

        String [] titleSplit = itemTitlesString.split(",");
        String [] dateSplit = itemDatesString.split(",");
        String [] maxPointsSplit = maxPointsStrings.split(",");
        String [] categorySplit = itemCategoriesString.split(",");

        // " ,Quiz,Test, " splits into four elements, giving two items. The other three lists must
        // have at least as many entries as the titles.
        itemCount = titleSplit.length - 2;

        for(int i = 0; i < itemCount; i++){
            itemNames[i] = titleSplit[i+1];

            //handle datestring values saved as a double.
            if(dateSplit[i+1].contains(".")) {
                double dateStringAsDouble = Double.parseDouble(dateSplit[i+1]);
                itemDates[i] = (long) (dateStringAsDouble * 1000);
            }
            else {
                itemDates[i] = Long.parseLong(dateSplit[i+1]);
            }
            try {
                maxPoints[i] = Float.parseFloat(maxPointsSplit[i+1].trim());
            }
            catch (NumberFormatException e){
                // An unparsable maximum becomes 0. The item then adds nothing to any possible
                // total, and percent calculations divide by it.
                maxPoints[i] = 0;
            }
            itemCategories[i] = categorySplit[i+1];
        }

    }

    public void loadSettings(Context c){

        // Uses the device's default locale, not a stored setting. Formatting and toStoredScore
        // depend on this value.
        decimalSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator() + "";

        categoryEnabled = PrefsBooleanReader.getBoolean(new StringBuilder("categoryEnabled"), this.classIndex, prefs, false);
        weightingEnabled = PrefsBooleanReader.getBoolean(new StringBuilder("weightingEnabled"), this.classIndex, prefs, false);
        standardEnabled = PrefsBooleanReader.getBoolean(new StringBuilder("standardEnabled"), this.classIndex, prefs, false);

        //get standard values from preferences
        String standardDefaultValues = (c.getString(R.string.StandardsString));
        // Standard values are read from one global key, not per class, with a string resource as
        // the default. Entries come in triples, with the name at i*3+1 and the value at i*3+3. The
        // middle field is not read.
        String SValuesString = prefs.getString("standardValues", standardDefaultValues);
        String [] sValues = SValuesString.split(",");
        for(int i = 0; i < 5; i++){
            standardNames[i] = sValues[i*3+1];
            try {
                standardValues[i] = Integer.parseInt(sValues[i*3+3]);
            }
            catch (NumberFormatException e){
                standardValues[i] = 0;
            }
        }

        //handle categories
        if(categoryEnabled){
            // Categories are stored as name/weight pairs between filler elements. Blank names are
            // skipped and categoryCount counts only the kept ones, so names and weights stay
            // aligned.
            String[] CategorySplit = PreferenceListHelper.getSplitValues(new StringBuilder("w"), classIndex, prefs, " , ", "," );
            int counter1 = (CategorySplit.length -2)/2;
            categoryCount = 0;
            for (int i = 0; i < counter1; i++){
                if (!CategorySplit[i*2+1].equals("")){
                    categoryNames[categoryCount] = CategorySplit[i*2+1];
                    categoryWeights[categoryCount] = CategorySplit[i*2+2];
                    categoryCount++;
                }
            }
        }

        //handle custom grading options
        String[] customGradeSplit = PreferenceListHelper.getSplitValues(new StringBuilder("customGrades"), classIndex, prefs, " , ", "," );
        // Custom grades are name/percent pairs between filler elements, so (length - 2) / 2 gives
        // the pair count. A bad percent becomes 0.
        customGradeCount = (customGradeSplit.length - 2)/2;

        for (int i = 0; i < customGradeCount; i++){
            customGradeNames[i] = customGradeSplit[i*2+1];

            try {
                customGradeValues[i] = Integer.parseInt(customGradeSplit[i*2+2]);
            }
            catch (NumberFormatException ex){
                customGradeValues[i] = 0;
            }
        }

    }

    public void loadScores(){
        // The score list is keyed by "as" plus the class index and the student name. studentName
        // and classIndex must be set before the call.
        String[] scoreSplit = PreferenceSplitter2.splitPreference(new StringBuilder("as").append(classIndex), studentName, prefs, " , ", "," );
        for(int i = 0; i < itemCount; i++){
            // Item i reads split element i + 1 when it exists. A shorter list fills the rest with
            // "", which every calculation treats as ungraded.
            if(scoreSplit.length >= (i + 2)) {
                scores[i] = scoreSplit[i + 1];
            }
            else {
                scores[i] = "";
            }
        }
    }

    ///////////////////////////////////////////////
    // get student grade from preferences
    ///////////////////////////////////////////////

    public int getScoreColor(Context c, String scoreValue, int totalPoints, int classIndex){
        // Picks a display color for one stored score. Custom grades and plain numbers are compared
        // as percents against four descending thresholds mapped to five band colors. Markers get
        // their own colors, and standard mark Sn gets band n.
        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.classIndex = classIndex;

        int color = 0;

        loadSettings(c);

        int standardBox1Color = c.getColor(R.color.GradeScaleColor1);
        int standardBox2Color = c.getColor(R.color.GradeScaleColor2);
        int standardBox3Color = c.getColor(R.color.GradeScaleColor3);
        int standardBox4Color = c.getColor(R.color.GradeScaleColor4);
        int standardBox5Color = c.getColor(R.color.GradeScaleColor5);

        int [] gradeRange = new int[4];

        //get grade range values
        String gradeRangeDefault = (" ,85,75,60,50, ");
        // The thresholds come from one global key with default bands 85, 75, 60 and 50. A bad
        // entry becomes 0.
        String gradeRangeString = prefs.getString("gradeRangeValues", gradeRangeDefault);
        String [] gradeRangeSplit = gradeRangeString.split(",");
        for (int i = 0; i < 4; i++){
            try {
                gradeRange[i] = Integer.parseInt(gradeRangeSplit[i+1]);
            }
            catch(NumberFormatException e){
                gradeRange[i] = 0;
            }
        }

        //////////////////////////////////////////
        // custom grade tracking
        /////////////////////////////////////////////

        boolean custom =false;
        for(int i = 0; i < customGradeCount; i++){
            if(scoreValue.equals(customGradeNames[i])){
                Double customGrade = (double)customGradeValues[i];
                // A custom grade of 80 fails 85 and meets 75, so it gets the second band color.
                if(customGrade >= gradeRange[0]){
                    color = standardBox1Color;
                }
                else if(customGrade >= gradeRange[1]){
                    color = standardBox2Color;
                }
                else if(customGrade >= gradeRange[2]){
                    color = standardBox3Color;
                }
                else if(customGrade >= gradeRange[3]){
                    color = standardBox4Color;
                }
                else {
                    color = standardBox5Color;
                }
                custom = true;
            }
        }
        if(!custom){
            if(scoreValue.equals("MISSING")){
                color = c.getColor(R.color.MIColor);
            }
            else if(scoreValue.equals("ABSENT")){
                color = c.getColor(R.color.ABSENTColor);
            }
            else if (scoreValue.equals("EXEMPT")) {
                color = c.getColor(R.color.EXColor);
            }
            else if(scoreValue.equals("")){
                color = c.getColor(R.color.BlankColor);
            }
            else if(standardEnabled){
                // Sboolean stays true until a mark matches. Any other string in standards mode,
                // including plain numbers, gets the blank color.
                boolean Sboolean = true;
                for(int g = 0; g < 5; g++){
                    if(Sboolean){
                        String studentStandardMarkN = "S" + (g + 1);
                        if(scoreValue.equals(studentStandardMarkN)){
                            if(g == 0){
                                color = standardBox1Color;
                                Sboolean = false;
                            }
                            else if(g == 1){
                                color = standardBox2Color;
                                Sboolean = false;
                            }
                            else if(g == 2){
                                color = standardBox3Color;
                                Sboolean = false;
                            }
                            else if(g == 3){
                                color = standardBox4Color;
                                Sboolean = false;
                            }
                            else if(g == 4){
                                color = standardBox5Color;
                                Sboolean = false;
                            }
                        }
                    }
                }
                if(Sboolean){
                    color = c.getColor(R.color.BlankColor);
                }
            }
            else {
                Double value2 = -1.0;
                try{
                    double score = Double.parseDouble(scoreValue);
                    // A numeric score becomes a percent of totalPoints. 17 of 20 gives 85, the
                    // first band.
                    value2 = (score * 100)/totalPoints;
                }
                catch(NumberFormatException ex){
                    // -1 falls below the default thresholds, so unparsable text gets the last band
                    // color.
                    value2 = -1.0;
                }
                if(value2 >= gradeRange[0]){
                    color = standardBox1Color;
                }
                else if(value2 >= gradeRange[1]){
                    color = standardBox2Color;
                }
                else if(value2 >= gradeRange[2]){
                    color = standardBox3Color;
                }
                else if(value2 >= gradeRange[3]){
                    color = standardBox4Color;
                }
                else {
                    color = standardBox5Color;
                }
            }
        }
        return color;
    }

    /**
     * Converts a stored score to a comparable value. Custom grades give their percent, MISSING and
     * ABSENT give 0, and EXEMPT and blank give -1, meaning no value. Numbers give a percent of
     * totalPoints, or standard marks give their standard value in standards mode.
     */
    public double getScoreValue(Context c, String scoreValue, int totalPoints, int classIndex){
        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.classIndex = classIndex;
        double value = 0.0;

        loadSettings(c);

        boolean custom =false;
        for(int i = 0; i < customGradeCount; i++){
            if(scoreValue.equals(customGradeNames[i])){
                value = customGradeValues[i];
                custom = true;
            }
        }
        if(!custom){
            if(scoreValue.equals("MISSING")){
                value = 0.0;
            }
            else if(scoreValue.equals("ABSENT")){
                value = 0.0;
            }
            else if (scoreValue.equals("EXEMPT")) {
                value = -1.0;
            }
            else if(scoreValue.equals("")){
                value = -1.0;
            }
            else if(!standardEnabled){
                try{
                    // "18" out of 20 gives 90.0. This branch runs only when standards are off, so
                    // numbers in standards mode fall through to -1.
                    value = (100 * Float.parseFloat(scoreValue))/totalPoints;
                }
                catch(NumberFormatException ex){
                    value = -1.0;
                }
            }
            else {
                boolean Sboolean = true;
                for(int g = 0; g < 5; g++){
                    if(Sboolean){
                        String studentStandardMarkN = "S" + (g + 1);
                        if(scoreValue.equals(studentStandardMarkN)){
                            value = standardValues[g];
                            Sboolean = false;
                        }
                    }
                }
                if(Sboolean){
                    value = -1.0;
                }

            }
        }

        return value;
    }

    /**
     * Turns a stored score into the text shown to the user. Markers become localized resource
     * strings, numbers are reformatted by formatPrecise in the locale's separator style, and
     * standard marks become their standard names.
     */
    public String getDisplayScore(Context c, String scoreValue, int classIndex){
        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.classIndex = classIndex;

        String value = "";

        loadSettings(c);

        boolean custom =false;
        for(int i = 0; i < customGradeCount; i++){
            if(scoreValue.equals(customGradeNames[i])){
                value = customGradeNames[i];
                custom = true;
            }
        }
        if(!custom){
            if(scoreValue.equals("MISSING")){
                value = c.getString(R.string.MissingValue);
            }
            else if(scoreValue.equals("ABSENT")){
                value = c.getString(R.string.AbsentValue);
            }
            else if (scoreValue.equals("EXEMPT")) {
                value = c.getString(R.string.ExemptValue);
            }
            else if(scoreValue.equals("")){
                value = "";
            }
            else if(!standardEnabled){
                try{
                    value = formatPrecise(scoreValue);
                }
                catch(NumberFormatException ex){
                    value = "";
                }
            }
            else {
                boolean Sboolean = true;
                for(int g = 0; g < 5; g++){
                    if(Sboolean){
                        String studentStandardMarkN = "S" + (g + 1);
                        if(scoreValue.equals(studentStandardMarkN)){
                            value = standardNames[g];
                            Sboolean = false;
                        }
                    }
                }
                if(Sboolean){
                    value = "";
                }

            }
        }

        return value;
    }

    /**
     * Turns user-entered text into stored form. Localized marker words map back to MISSING, ABSENT
     * or EXEMPT, and numbers are normalized to a "." decimal so formatPrecise and the parsers can
     * read them.
     */
    public String toStoredScore(Context c, String scoreValue, int classIndex){
        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.classIndex = classIndex;

        String value = "";
        loadSettings(c);

        boolean custom =false;
        for(int i = 0; i < customGradeCount; i++){
            if(scoreValue.equals(customGradeNames[i])){
                value = customGradeNames[i];
                custom = true;
            }
        }
        if(!custom){
            if(scoreValue.equals(c.getString(R.string.MissingValue))){
                value = "MISSING";
            }
            else if(scoreValue.equals(c.getString(R.string.AbsentValue))){
                value = "ABSENT";
            }
            else if (scoreValue.equals(c.getString(R.string.ExemptValue))) {
                value = "EXEMPT";
            }
            else if(scoreValue.equals("")){
                value = "";
            }
            else if(decimalSeparator.equals(",")){
                value = scoreValue.replace(",", ".");
            }
            else {
                value = scoreValue.replace(",", "");
            }

        }

        return value;
    }

    /**
     * Returns a student's final percent for items dated within [timeStart, timeEnd], or -1 when
     * nothing is gradable. Standards mode wins over category mode, which wins over total points.
     * The result is also kept in the finalGrade field.
     */
    public float computeFinalGrade(Context c, String name, int currentClassIndex, long timeStart, long timeEnd){
        this.prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        this.studentName = name;
        this.classIndex = currentClassIndex;

        //get settings and scores from user preferences
        loadSettings(c);
        loadAssignments();
        loadScores();

        //initialize variables
        boolean valueSet;

        //get the students final average grade using standards only grading
        if(standardEnabled) {
            // Standards average: each mark adds its standard value, and MISSING or ABSENT adds 0
            // but still counts. Marks worth 4 and 3 plus one MISSING give (4 + 3 + 0) / 3 ≈ 2.33.
            int sum = 0;
            int validScores = 0;

            for(int j = 0; j < itemCount; j++){

                if(itemDates [j]>= timeStart && itemDates[j] <= timeEnd && !scores[j].equals("") && !scores[j].equals("EXEMPT")){
                    if(scores[j].equals("MISSING") || scores[j].equals("ABSENT")){
                        validScores++;
                    }
                    else {
                        valueSet = false;
                        for (int g = 0; g < 5; g++) {
                            if (!valueSet && scores[j].equals("S" + (g + 1))) {
                                sum = sum + standardValues[g];
                                validScores++;
                                valueSet = true;
                            }
                        }
                    }
                }
            }
            if (validScores > 0){
                // The cast applies to sum before the division, so the average keeps its fraction.
                finalGrade = (float) sum/validScores;
            }
            else {
                finalGrade = -1.0f;
            }
        }

        // students final average grade is computed using categories
        else if (categoryEnabled){
            for (int i = 0; i < categoryCount; i++){
                //if no category is chosen (or null), do not include it
                if (categoryNames[i].equals(c.getString(R.string.defaultCategory)) || categoryNames[i].equals("") || categoryNames[i].equals("null")) {
                    categoryTotals[i] = 0.0f;
                    categoryMaxTotals[i] = 0.0f;

                }

                // if a category is selected, get the total points for each category from scores
                else {
                    categoryTotals[i] = 0.0f;
                    categoryMaxTotals[i] = 0.0f;
                    for (int j = 0; j < itemCount; j++) {
                        valueSet = false;
                        if(itemDates [j]>= timeStart && itemDates[j] <= timeEnd && itemCategories[j].equals(categoryNames[i]) && !scores[j].equals("") && !scores[j].equals("EXEMPT")){
                            for(int g = 0; g < customGradeCount; g++){
                                if(!valueSet && scores[j].equals(customGradeNames[g])){
                                    categoryTotals[i] = categoryTotals[i] + (customGradeValues[g] * maxPoints[j])/100;
                                    categoryMaxTotals[i] = categoryMaxTotals[i] + maxPoints[j];
                                    valueSet = true;
                                }
                            }

                            if(!valueSet){
                                if (scores[j].equals("MISSING") || scores[j].equals("ABSENT")){
                                    categoryMaxTotals[i] = categoryMaxTotals[i] + maxPoints[j];
                                } else {
                                    boolean parsable = false;
                                    try {
                                        Float.parseFloat(scores[j]);
                                        parsable = true;
                                    }
                                    catch (Exception ignore){}

                                    // if able to convert score to a float
                                    if(parsable){
                                        categoryTotals[i] = categoryTotals[i] + Float.parseFloat(scores[j].trim());
                                        categoryMaxTotals[i] = categoryMaxTotals[i] + maxPoints[j];
                                    }
                                }
                            }

                        }
                    }

                }
            }

            //get total of category weights for students
            boolean hasCategories = false;
            // The final grade exists only if at least one category has possible points in the date
            // range.
            for(int i = 0; i < categoryCount; i++){
                if(categoryMaxTotals[i] != 0){
                    hasCategories = true;
                }
            }
            float categoryTotalWeightValue = 0.0f;
            // Weights are summed only over categories that have points, so the remaining weights
            // are rescaled to 100. With weights 50, 30 and 20 and the third empty, the total is 80
            // and the shares become 62.5 and 37.5.
            for(int i = 0; i < categoryCount; i++){
                if(categoryMaxTotals[i] != 0){
                    float categoryWeight;
                    try {
                        categoryWeight = Float.parseFloat(categoryWeights[i].trim());
                        categoryTotalWeightValue = categoryTotalWeightValue + categoryWeight;
                    }
                    catch (NumberFormatException e){
                        categoryWeight = 0.0f;
                        categoryTotalWeightValue = categoryTotalWeightValue + categoryWeight;
                    }
                }
            }

            //compute the percentage weight of each category that has points
            float [] categoryWeightPercent = new float[categoryCount];
            for (int i = 0; i < categoryCount; i++){
                if(categoryMaxTotals[i] != 0){
                    float categoryWeight;
                    try {
                        categoryWeight = Float.parseFloat(categoryWeights[i].trim());
                        categoryWeightPercent[i] = (100 * categoryWeight)/categoryTotalWeightValue;
                    }
                    catch (NumberFormatException e){
                        categoryWeightPercent[i] = 0.0f;
                    }
                }
                else {
                    categoryWeightPercent[i] = 0.0f;
                }

            }

            if(hasCategories) {
                finalGrade = 0.0f;

                //calculate the final grade uisng category weights
                if (weightingEnabled) {
                    for (int i = 0; i < categoryCount; i++) {
                        if (categoryMaxTotals[i] != 0) {
                            // Each category adds its score ratio times its percent share. 45/50 at
                            // 62.5 gives 56.25 and 15/20 at 37.5 gives 28.125, for a total of
                            // 84.375.
                            finalGrade = finalGrade + (categoryTotals[i] * (categoryWeightPercent[i])) / categoryMaxTotals[i];
                        }
                    }
                }

                //calculate the final grade without using category weights
                else {
                    // Without weighting, points are pooled across categories. 45/50 and 15/20 give
                    // 60 * 100 / 70 ≈ 85.71.
                    float studentCategorySum = 0.0f;
                    float categoryMaxSum = 0.0f;
                    for (int i = 0; i < categoryCount; i++) {
                        if (categoryMaxTotals[i] != 0) {
                            studentCategorySum = studentCategorySum + categoryTotals[i];
                            categoryMaxSum = categoryMaxSum + categoryMaxTotals[i];
                        }
                    }
                    finalGrade = (studentCategorySum * 100)/categoryMaxSum;
                }
            }
            else {
                //there is no grade available
                finalGrade = -1.0f;
            }
        }

        // get the students final grade using total points
        else {
            // Total-points mode divides all earned points by all possible points in range, using
            // the same rules as getScoreFraction. gradedCount is left in its field and is not
            // increased for custom grades.
            gradedCount = 0;
            float studentGrade = 0.0f;
            float maxGrade = 0.0f;
            boolean valueMatchAssigned;

            for(int j = 0; j < itemCount; j++){

                valueMatchAssigned = false;
                if(itemDates [j]>= timeStart && itemDates[j] <= timeEnd && !scores[j].equals("EXEMPT") && !scores[j].equals("")){

                    // if the student is being graded using a custom grade, convert
                    // the value to a number
                    for(int g = 0; g < customGradeCount; g++){
                        if(!valueMatchAssigned && (scores[j].equals(customGradeNames[g]))){
                            studentGrade = studentGrade + (customGradeValues[g] * maxPoints[j])/100;
                            maxGrade = maxGrade + maxPoints[j];
                            valueMatchAssigned = true;
                        }
                    }

                    if(!valueMatchAssigned){
                        if(scores[j].equals("MISSING") || scores[j].equals("ABSENT")){
                            gradedCount++;
                            maxGrade = maxGrade + maxPoints[j];
                        }
                        else {
                            try {
                                gradedCount++;
                                float scoreOfItem = Float.valueOf(scores[j].trim());
                                float points1 = maxPoints[j];
                                studentGrade = studentGrade + Float.valueOf(scores[j].trim());
                                maxGrade = maxGrade + maxPoints[j];
                            }
                            catch (Exception ex){
                                //do nothing
                            }
                        }
                    }

                }
            }

            //if there are no maximum points, no grade is available
            // else, set student grade to 100*(student grade / maximum grade)
            if (maxGrade == 0){
                // -1 when no item in range carried possible points, for example when all are
                // exempt, blank or outside the dates.
                finalGrade = -1.0f;
            }
            else {
                // 34 earned of 40 possible gives 85.
                finalGrade = ((studentGrade / maxGrade) * 100);
            }

        }
        return finalGrade;
    }
}
