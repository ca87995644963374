// Stand-in for androidx.core's ActivityCompat: hands the request on to the platform (API 23+).
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
