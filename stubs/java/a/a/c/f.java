// Stand-in for the dial chart library's series renderer, as this project calls it.
package a.a.c;

import android.graphics.Color;

public class f {
	private int color = Color.BLUE;

	/** Colour of the series' indicator. */
	public void a(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
