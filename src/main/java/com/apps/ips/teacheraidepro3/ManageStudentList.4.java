package com.apps.ips.teacheraidepro3;

import pub.devrel.easypermissions.EasyPermissions;
import androidx.appcompat.app.AppCompatActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import app.listeners.DeleteStudentClickListener2;
import app.listeners.DismissSheetListener;
import app.listeners.IndexMath;

/**
 * Screen for the yearly master student list, with deletion checks across every term's class
 * rosters and Google Classroom account selection.
 */
public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public int initialCapacity = 20;

    //theme variables
    public boolean darkMode = false;
    public TypedValue selectableBackground;

    public int screenWidthDp;
    public float density;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public EditText nameInput;

    /**
     * These arrays hold at most 2000 students, and filled slots always start at index 0.
     */
    public String[] firstNames = new String[2000];
    public String[] lastNames = new String[2000];
    public String[] studentEmails = new String[2000];

    public String[] allStudentExtra = new String[2000];
    public String allStudentsList;
    public int studentCount2;
    public int currentYear;

    public String[]  activeIds = new String[200];
    public int activeIndex;

    public String[] classNames;

    public String[] termNames;
    public int currentTerm;

    public int periodCount;
    public boolean hasPendingChanges;

    //google classroom:
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public GoogleAccountCredential accountCredential;
    public Classroom classroomService;


    // Removes the student from the master list, or asks first when the student is still in any class
    public void showDeleteDialog(final int index){
        // The trailing comma makes a match need the whole first,last,email record, so one
        // student's record cannot match as the start of a longer one.
        final String compString = firstNames[index] + "," + lastNames[index] + "," + studentEmails[index] + ",";
        String classNamesIn = "";
        boolean isNotIn = true;
        // Scans 6 terms and initialCapacity periods, so termNames needs at least 6 entries and
        // classNames at least initialCapacity entries.
        for (int term = 0; term < 6; term++){
            for (int period = 0; period < initialCapacity; period++){
                int key = IndexMath.linearIndex(term, 100, (currentYear * 10000), period);
                // The " , " default never contains a full record, so classes with no stored roster
                // never count as a match.
                String classString = prefs.getString("classStudentNames" + key, " , ");
                if (classString.contains(compString)){
                    isNotIn = false;
                    if (classNamesIn.equals("")){
                        // Class names store "*!" where a comma is shown, because a raw comma would
                        // split the stored list fields.
                        classNamesIn = classNamesIn + termNames[term] + " " + classNames[period].replace("*!", ",");
                    } else {
                        classNamesIn = classNamesIn + ", " + termNames[term] + " " + classNames[period].replace("*!", ",");
                    }
                }
            }
        }
        if (isNotIn) {
            // replace removes every occurrence of this student's record text, not just the first.
            allStudentsList = allStudentsList.replace(allStudentExtra[index], "");
            prefsEditor.remove("year" + currentYear + firstNames[index] + lastNames[index] + studentEmails[index]);
            prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);
            // commit writes synchronously before the list is read back below.
            prefsEditor.commit();


            //sync it again:
            allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ");
            String[] studentIds = allStudentsList.split(",");
            // The stored list has one leading field, then first,last,email triples, then one
            // trailing field. For example, " ,Ann,Lee,a@x, " splits into 5 parts, so (5-2)/3 = 1
            // student. The default " , " gives 0.
            studentCount2 = (studentIds.length - 2) / 3;
            // Rebuilds the name arrays from the saved list so indexes match the rows after the
            // removal.
            for (int i = 0;  i < studentCount2; i++){
                firstNames[i] = studentIds[1 + (3 * i)];
                lastNames[i] = studentIds[2 + (3 * i)];
                studentEmails[i] = studentIds[3 + (3 * i)];
            }
            refreshStudentList();
            filterStudents(nameInput.getText().toString());
        }else {
            final View bottomSheet = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
            LinearLayout llBottom = (LinearLayout)bottomSheet.findViewById(R.id.llBottom);
            if (darkMode){
                llBottom.setBackgroundColor(Color.rgb(50,50,50));
            }
            final BottomSheetDialog dialog = new BottomSheetDialog(ManageStudentList.this);
            dialog.setContentView(bottomSheet);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);



            TextView tvHeader = (TextView)bottomSheet.findViewById(R.id.tvHeader);
            tvHeader.setText(getString(R.string.ConfirmDeletion));
            tvHeader.setGravity(Gravity.CENTER);
            tvHeader.setTextSize(17);
            tvHeader.setTextColor(Color.rgb(130, 130, 130));

            TextView tvDescription = (TextView)bottomSheet.findViewById(R.id.tvDescription);
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setGravity(Gravity.CENTER);
            tvDescription.setText(firstNames[index] + " " + lastNames[index] + " " + getString(R.string.IsInFollowingClasses) + "\n\n" + classNamesIn + "\n\n" + getString(R.string.DeletingFromMasterListMessage));
            tvDescription.setTextColor(Color.rgb(130, 130, 130));


            LinearLayout ll1 = (LinearLayout)bottomSheet.findViewById(R.id.ll1);
            ll1.setVisibility(View.VISIBLE);

            TextView tvOption1 = (TextView)bottomSheet.findViewById(R.id.tvOption1);
            tvOption1.setBackgroundResource(selectableBackground.resourceId);
            tvOption1.setText(getString(R.string.Delete) + " " + firstNames[index]);
            tvOption1.setGravity(Gravity.CENTER);

            tvOption1.setTextColor(getColor(R.color.UAColor));
            tvOption1.setOnClickListener(new DeleteStudentClickListener2(ManageStudentList.this, dialog, index));

            TextView tvCancel = (TextView)bottomSheet.findViewById(R.id.tvCancel);
            tvCancel.setText(getString(R.string.Cancel));
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setBackgroundResource(selectableBackground.resourceId);
            tvCancel.setGravity(Gravity.CENTER);
            tvCancel.setTypeface(null, Typeface.BOLD);

            if (darkMode){
                tvCancel.setTextColor(getColor(R.color.ToolBarColorDark));
            }else{
                tvCancel.setTextColor(getColor(R.color.ToolBarColor));
            }

            tvCancel.setOnClickListener(new DismissSheetListener(ManageStudentList.this, dialog));

            dialog.show();
            // On screens wider than 500dp, the sheet is held to 500dp. For example, density 2.0
            // gives 1000 px.
            if (screenWidthDp > 500) {
                int desiredWidth = (int) (500 * density);
                // The layout is set after show() so the shown window takes this width.
                dialog.getWindow().setLayout(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or that were not OK, are ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK){
            if (data != null){
                final Bundle extras = data.getExtras();
                if (data != null && extras != null){
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // validate data
                    if (accountName != null){
                        accountCredential.setSelectedAccountName(accountName);
                        // Saves the account so later sessions can reuse it without picking again.
                        prefsEditor.putString("classRoomAccountName", accountName);
                        prefsEditor.commit();

                        // start new ClassroomSyncTask
                        classroomService = new Classroom.Builder(httpTransport, jsonFactory, accountCredential).setApplicationName(getString(R.string.app_name)).build();
                        new ClassroomSyncTask().execute("hi", null, null);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        // visibleClasses is written only when something changed, and the flag is cleared so it is
        // written once.
        if (hasPendingChanges){
            hasPendingChanges = false;
            prefsEditor.putInt("visibleClasses", periodCount);
            prefsEditor.commit();
        }
        finish();
    }


}
