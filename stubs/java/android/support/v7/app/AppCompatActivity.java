// Stand-in for the Android support library's AppCompatActivity, as this project calls it.
package android.support.v7.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;

public class AppCompatActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toolbar becomes the action bar, so the window must not supply one of its own.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	/** Makes the toolbar the action bar. */
	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	/** The action bar, or null before a toolbar is set. */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
