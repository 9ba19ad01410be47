/*
 * Checks both external-storage permissions for an activity and, when either is missing, starts the
 * system request, whose answer reaches the activity's permission callback with request code 1.
 */
package live.onlyp.snxtst;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionCheck {

    /**
     * True when reading and writing external storage are granted; else asks for both (request code 1).
     */
    public static boolean readAndWriteExternalStorage(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false right after asking, so the caller has to try again once the user answers.
        ActivityCompat.requestPermissions(activity, permissions, 1);
        return false;
    }
}
