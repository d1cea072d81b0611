// Stand-in for the dial chart library's GraphicalView, as this project calls it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DialRenderer;

/**
 * A 270 degree dial from the renderer's minimum to its maximum, with ticks, and a needle for each
 * series value in that value's series renderer colour.
 */
public class GraphicalView extends View {
	private static final float START = 135, SWEEP = 270;
	private final CategorySeries series;
	private final DialRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, CategorySeries series, DialRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	/** Repaints. */
	public void repaint() {
		// Invalidates at once on the calling thread, where the library posts the invalidate to the
		// view's handler.
		invalidate();
	}

	public CategorySeries getSeries() {
		return series;
	}

	public DialRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
		int height = Math.min(width, (int) (240 * getResources().getDisplayMetrics().density));
		setMeasuredDimension(width, resolveSize(height, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = renderer.getMargins();
		float left = getPaddingLeft() + m[1], top = getPaddingTop() + m[0];
		float right = getWidth() - getPaddingRight() - m[3], bottom = getHeight() - getPaddingBottom() - m[2];
		float cx = (left + right) / 2, cy = (top + bottom) / 2;
		float r = Math.min(right - left, bottom - top) / 2 - 4;
		if (r <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(renderer.getAxesColor());
		canvas.drawArc(cx - r, cy - r, cx + r, cy + r, START, SWEEP, false, paint);
		ticks(canvas, cx, cy, r, renderer.getMinorTicksSpacing(), 0.95f, false);
		ticks(canvas, cx, cy, r, renderer.getMajorTicksSpacing(), 0.88f, true);
		paint.setStrokeWidth(6);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.getLabelsTextSize());
		for (int i = 0; i < series.getItemCount(); i++) {
			if (renderer.getSeriesRendererCount() > 0) {
				paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
			}
			if (renderer.getVisualType(i) == DialRenderer.Type.NEEDLE) {
				double angle = angle(series.getValue(i));
				canvas.drawLine(cx, cy, cx + (float) (0.8 * r * Math.cos(angle)), cy + (float) (0.8 * r * Math.sin(angle)), paint);
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, 8, paint);
			canvas.drawText(series.getCategory(i) + " " + Math.round(series.getValue(i)), cx, cy + r * 0.6f, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
	}

	private void ticks(Canvas canvas, float cx, float cy, float r, double spacing, float inner, boolean labels) {
		double min = renderer.getMinValue(), max = renderer.getMaxValue();
		if (spacing <= 0 || max <= min) {
			return;
		}
		paint.setColor(renderer.getAxesColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.getLabelsTextSize());
		for (double v = min; v <= max + spacing / 1000; v += spacing) {
			float cos = (float) Math.cos(angle(v)), sin = (float) Math.sin(angle(v));
			canvas.drawLine(cx + inner * r * cos, cy + inner * r * sin, cx + r * cos, cy + r * sin, paint);
			if (labels) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(String.valueOf(Math.round(v)), cx + 0.72f * r * cos, cy + 0.72f * r * sin + paint.getTextSize() / 3, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(renderer.getAxesColor());
			}
		}
	}

	/** Angle in radians of a value, clamped to the dial. */
	private double angle(double value) {
		double min = renderer.getMinValue(), max = renderer.getMaxValue();
		double share = max > min ? Math.max(0, Math.min(1, (value - min) / (max - min))) : 0;
		return Math.toRadians(START + SWEEP * share);
	}
}
