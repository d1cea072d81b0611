// Stand-in for the Android support library's FragmentActivity, as this project calls it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
