/*
 * Click handler that hides the group panel of the given GroupUI screen by setting it to GONE, so
 * it also stops taking layout space.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.GroupUI;

/**
 * Hides the group UI view when tapped.
 */

public class HideGroupViewListener implements View.OnClickListener {

	private final GroupUI group;

	public HideGroupViewListener(GroupUI group) {
		this.group = group;
	}

    @Override
    public void onClick(View view) {
        group.groupView.setVisibility(View.GONE);
    }
}
