// Stand-in for the dial chart library's SimpleSeriesRenderer, as this project calls it.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;

	/** Colour of the series' indicator. */
	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
