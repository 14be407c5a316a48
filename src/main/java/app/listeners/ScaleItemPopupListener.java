package app.listeners;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class ScaleItemPopupListener implements View.OnClickListener {
    private final GradeScale scale;
    private final int index;

    public ScaleItemPopupListener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override public void onClick(View v) {
        // show the popup menu on the item's icon
        PopupMenu popup = new PopupMenu(scale, scale.scaleMenuIcons[index]);
        String[] popupMenuItems = {scale.getString(R.string.Edit), scale.getString(R.string.Delete)};
        // Menu item ids equal their positions: 0 is Edit and 1 is Delete.
        // GradeScaleMenuListener2 gets these ids together with the item index.
        for (int i=0; i<2; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, popupMenuItems[i]);
        }
        popup.setOnMenuItemClickListener(new GradeScaleMenuListener2(scale, index));

        popup.show();
    }
}
