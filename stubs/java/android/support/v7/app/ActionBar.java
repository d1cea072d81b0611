// Stand-in for the Android support library's ActionBar, as this project calls it.
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** Shows home as up. */
	public void setDisplayHomeAsUpEnabled(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Enables the home button. */
	public void setHomeButtonEnabled(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	/** Sets the title. */
	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}
}
