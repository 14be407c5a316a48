/*
 * Click handler that closes the bottom sheet dialog it was built with, whichever view the tap came
 * from, so one instance can be attached to several views of that sheet.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Dismisses the bottom sheet when tapped.
 */
public class DismissSheetListener implements View.OnClickListener {

	private final BottomSheetDialog dialog;

	public DismissSheetListener(ManageStudentList list, BottomSheetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
