// Stand-in for the Android support library's ViewCompat, as this project calls it.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

	/** Whether the view can scroll vertically in the direction (negative: up). */
	public static boolean canScrollVertically(View view, int direction) {
		return view.canScrollVertically(direction);
	}
}
