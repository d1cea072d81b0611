// Stand-in for the dial chart library's ChartFactory, as this project calls it.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DialRenderer;

public final class ChartFactory {

	/** A dial chart view of the series. */
	public static GraphicalView getDialChartView(Context context, CategorySeries series, DialRenderer renderer) {
		// Returns the view at once, without the library's check that throws
		// IllegalArgumentException when the series item count differs from the series renderer
		// count.
		return new GraphicalView(context, series, renderer);
	}
}
