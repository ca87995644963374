// Stand-in for androidx.appcompat's AppCompatActivity (an AAR that cannot go on this build's class
// path): a plain Activity with the one member the screens call.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

	/** Makes the screen's own Toolbar its action bar. */
	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
