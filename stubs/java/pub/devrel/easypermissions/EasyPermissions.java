/*
 * Stand-in for the permission helper (stubs/): hands both calls on to the support library.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class EasyPermissions {

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public static void a(Activity activity, int requestCode, String[] perms) {
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
