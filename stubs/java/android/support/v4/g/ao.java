// Stand-in for the Android support library's view compatibility helper, as this project calls it.
package android.support.v4.g;

import android.view.View;

public final class ao {

	/** Whether the view can scroll vertically in the direction (negative: up). */
	public static boolean a(View view, int direction) {
		return view.canScrollVertically(direction);
	}
}
