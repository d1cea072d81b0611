// Stand-in for the dial chart library's dial renderer, as this project calls it.
package a.a.c;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class e {
	private final List<f> seriesRenderers = new ArrayList<>();
	private d[] types = {d.NEEDLE};
	private int[] margins = new int[4];
	private double min, max = 100, majorTicks = 10, minorTicks;
	private float labelsTextSize = 10;
	private int labelsColor = Color.DKGRAY, axesColor = Color.GRAY;

	public void a(f renderer) {
		seriesRenderers.add(renderer);
	}

	/** Indicator type of each series. */
	public void a(d[] types) {
		this.types = types;
	}

	/** Margins: top, left, bottom, right. */
	public void a(int[] margins) {
		this.margins = margins;
	}

	/** Minimum of the dial. */
	public void a(double min) {
		this.min = min;
	}

	/** Maximum of the dial. */
	public void b(double max) {
		this.max = max;
	}

	/** Spacing of the labelled (major) ticks. */
	public void d(double spacing) {
		majorTicks = spacing;
	}

	/** Spacing of the minor ticks. */
	public void c(double spacing) {
		minorTicks = spacing;
	}

	/** Labels text size. */
	public void b(float size) {
		labelsTextSize = size;
	}

	/** Labels colour. */
	public void c(int color) {
		labelsColor = color;
	}

	/** Dial (axes) colour. */
	public void b(int color) {
		axesColor = color;
	}

	// Title and legend sizes, line widths and display switches: this plain dial has no title,
	// legend, zoom or grid, so these settings are taken and not used.
	public void a(float size) {
	}

	public void c(float size) {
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

	public f getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public d getVisualType(int index) {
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
