// Stand-in for androidx.core's FileProvider: builds the content URI that names a file under the
// given authority. Nothing serves that URI here.
package androidx.core.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
				.path(file.getAbsolutePath()).build();
	}
}
