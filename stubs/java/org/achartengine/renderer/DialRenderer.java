// Stand-in for the dial chart library's DialRenderer and its indicator Type, as this project
// calls them.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DialRenderer {

	/**
	 * Only NEEDLE here; the library's Type also has ARROW.
	 */
	public enum Type {
		NEEDLE
	}

	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
	private Type[] types = {Type.NEEDLE};
	/**
	 * All four margins default to zero here; the library's default margins are not zero.
	 */
	private int[] margins = new int[4];
	/**
	 * Fixed defaults of 0 to 100, with major ticks every 10 and no minor ticks; the library leaves
	 * these unset and works them out from the data.
	 */
	private double min, max = 100, majorTicks = 10, minorTicks;
	private float labelsTextSize = 10;
	private int labelsColor = Color.DKGRAY, axesColor = Color.GRAY;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	/** Indicator type of each series. */
	public void setVisualTypes(Type[] types) {
		this.types = types;
	}

	/** Margins: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	/** Minimum of the dial. */
	public void setMinValue(double min) {
		this.min = min;
	}

	/** Maximum of the dial. */
	public void setMaxValue(double max) {
		this.max = max;
	}

	/** Spacing of the labelled (major) ticks. */
	public void setMajorTicksSpacing(double spacing) {
		majorTicks = spacing;
	}

	/** Spacing of the minor ticks. */
	public void setMinorTicksSpacing(double spacing) {
		minorTicks = spacing;
	}

	/** Labels text size. */
	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	/** Labels colour. */
	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	/** Dial (axes) colour. */
	public void setAxesColor(int color) {
		axesColor = color;
	}

	// Title and legend sizes, line widths and display switches: this plain dial has no title,
	// legend, zoom or grid, so these settings are taken and not used.
	// The one-letter setters keep the scrambled names of the obfuscated build: nothing shows
	// which of the library's setters each of them is.
	public void setChartTitleTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void e(float width) {
	}

	public void f(float width) {
	}

	public void g(float width) {
	}

	public void e(int value) {
	}

	public void a(boolean on) {
	}

	public void b(boolean on) {
	}

	public void c(boolean on) {
	}

	public void d(boolean on) {
	}

	public void e(boolean on) {
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public Type getVisualType(int index) {
		return types[index % types.length];
	}

	public int[] getMargins() {
		return margins;
	}

	public double getMinValue() {
		return min;
	}

	public double getMaxValue() {
		return max;
	}

	public double getMajorTicksSpacing() {
		return majorTicks;
	}

	public double getMinorTicksSpacing() {
		return minorTicks;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public int getAxesColor() {
		return axesColor;
	}
}
