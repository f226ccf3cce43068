/*
 * Persists one denial flag per permission in a private SharedPreferences file, keyed by permission
 * name. A permission that was never marked reads as allowed, and each mark is written
 * synchronously with commit.
 */
package permissions;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionPreferences {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PermissionPreferences(Context context) {
        prefs = context.getSharedPreferences("PermissionsPreferencesHelper_preferences", Context.MODE_PRIVATE);
    }

    public boolean isPermissionAllowed(String permission) {
        return prefs.getBoolean(permission, true);
    }

    public void markPermissionDenied(String permission) {
        ensureEditor();
        editor.putBoolean(permission, false);
        commitEdits();
    }

    private void ensureEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }

    private void commitEdits() {
        if (editor != null) {
            // commit writes before it returns, and clearing editor makes the next
            // markPermissionDenied start a fresh edit.
            editor.commit();
            editor = null;
        }
    }
}
