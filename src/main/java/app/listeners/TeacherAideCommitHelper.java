/*
 * Saves pending preference edits, reloads class data and returns a new ThumbnailLoadTask bound to
 * the given instance.
 */
package app.listeners;

import android.content.SharedPreferences;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public final class TeacherAideCommitHelper {

    /**
     * commits the preferences editor, calls loadClassData and returns a new ThumbnailLoadTask
     */
    public static TeacherAidePro.ThumbnailLoadTask commitAndCreate(SharedPreferences.Editor editor,
                                                      TeacherAidePro teacherAidePro,
                                                      TeacherAidePro instance,
                                                      Void aVoid) {
        // commit writes synchronously, so the edits are stored before loadClassData runs.
        editor.commit();
        teacherAidePro.loadClassData();
        // ThumbnailLoadTask is an inner class, so it is created through instance, which need not
        // be teacherAidePro.
        return instance.new ThumbnailLoadTask();
    }
}
