// Stand-in for the Android support library's pull-to-refresh listener, as this project calls it.
package android.support.v4.widget;

public interface T {

	/** A pull has started a refresh. */
	void a();
}
