// Stand-in for androidx.core's ContextCompat: hands the check on to the platform (API 23+).
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
