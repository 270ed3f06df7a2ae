/*
 * Holds the settings for a shaded band or line across a chart axis and paints it onto a canvas.
 * Start and end left as NaN fall back to the scale's visible minimum and maximum when drawn. An
 * infinite width makes one strip span from start to end, and a zero period draws a single strip.
 * The draw method turns each strip's value range into plot coordinates through the axis scale's
 * valueToCoefficient. It then paints either the fill paint or a background drawable, and
 * optionally the text, placed by ChartArea.ComputeLayout. Setters only store values and trigger no
 * redraw.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldario.aiCharts.Enums.Alignment;

/** This class represents possible lines or bands that emphasize certain value ranges of a chart axis. */
public final class ChartAxisStripLine {
	/**
	 * NaN means the strip starts at the scale's visible minimum.
	 */
	private double start = Double.NaN;
	private double end = Double.NaN;
	/**
	 * Infinity means the strip width is end minus start.
	 */
	private double width = Double.POSITIVE_INFINITY;
	/**
	 * Distance from one strip's start to the next; zero stops drawing after the first strip.
	 */
	private double period = 0;
	private Drawable background = null;
	private Paint fillPaint = new Paint();
	private String text = null;

	private Alignment horizontalAlignment = Alignment.Center;
	private Alignment verticalAlignment = Alignment.Center;
	private Paint textPaint = new Paint();
	

	/** Initializes a new instance of the ChartAxisStripLine class. */
	public ChartAxisStripLine() {
		// Default fill is semi-transparent white, with alpha 100 of 255; it is used only when no
		// background drawable is set.
		this.fillPaint.setColor(Color.argb(100,255,255,255));
		this.fillPaint.setAntiAlias(true);
	}

	public ChartAxisStripLine(double width,double period) {
		this();
		this.width = width;
		this.period = period;
	}

	public final double getStart() {
		return this.start;
	}

	public final void setStart(final double value) {
		this.start = value;
	}

	public final double getEnd() {
		return this.end;
	}

	public final void setEnd(final double value) {
		this.end = value;
	}

	public final double getWidth() {
		return this.width;
	}

	public final void setWidth(final double value) {
		this.width = value;
	}

	public final double getPeriod() {
		return this.period;
	}

	public final void setPeriod(final double value) {
		this.period = value;
	}

	public final int getColor() {
		return this.fillPaint.getColor();
	}

	public final void setColor(final int value) {
		this.fillPaint.setColor(value);
	}

	public final Drawable getBackground() {
		return this.background;
	}

	public final void setBackground(final Drawable background) {
		this.background = background;
	}

	public final void setText(final String value) {
		this.text = value;
	}

	public final String getText() {
		return this.text;
	}

	public final Paint getTextPaint() {
		return this.textPaint;
	}

	public final void setAlignment(final Alignment horizontal, final Alignment vertical) {
		this.setHorizontalAlignment(horizontal);
		this.setVerticalAlignment(vertical);
	}

	public final void setVerticalAlignment(Alignment value) {
		if (this.verticalAlignment != value) {
			this.verticalAlignment = value;
		}
	}

	public final Alignment getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public final void setHorizontalAlignment(Alignment value) {
		if (this.horizontalAlignment != value) {
			this.horizontalAlignment = value;
		}
	}

	public final Alignment getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	protected final void draw(Canvas canvas, Rect plotArea, ChartAxis axis) {
		// some helpful variables:
		// unfortunately Android API is not use structs, so we should be aware
		// about GC and think about reuse of already allocated instances.
		final Rect r = new Rect();
		final Rect t = new Rect();
		final RectF rect = new RectF(plotArea);
		final ChartAxisScale scale = axis.getScale();

		final boolean isVertical = axis.getPosition().IsVertical;
		final boolean isRendertext = !TextUtils.isEmpty(this.text);

		// calculate actual location of the start/end/width in Chart space
		final double s = Double.isNaN(this.start) ? scale.getVisibleMinimum() : this.start;
		final double e = Double.isNaN(this.end) ? scale.getVisibleMaximum() : this.end;
		// Example: visible range 0 to 10 with start and end NaN gives s=0 and e=10. An infinite
		// width then gives one strip 0 to 10. Width 2 with period 5 gives strips 0 to 2 and 5 to
		// 7, and the loop stops once current reaches 10.
		final double w = Double.isInfinite(this.width) ? e - s : this.width;

		double current = s;

		// calculate the size of the text that we should render
		if (isRendertext) {
			// Text bounds are measured once into t and reused for every strip.
			this.textPaint.getTextBounds(this.text, 0, this.text.length(), t);
		}

		// A strip is drawn whenever its start lies below e, even if current + w reaches past e.
		while (current < e) {
			// Coefficients are fractions of the visible range, so multiplying by the plot width or
			// height gives a pixel offset.
			double lhs = scale.valueToCoefficient(current);
			double rhs = scale.valueToCoefficient(current + w);

			// transform chart coordinates to android screen coordinates
			rect.set(plotArea);
			// Vertical strips are measured upward from plotArea.bottom, so lhs sets the bottom
			// edge; when the axis is inverted they are measured downward from the top instead.
			if (isVertical) {
				if (axis.isInverted()) {
					rect.top = (float) (plotArea.top + (lhs * plotArea.height()));
					rect.bottom = (float) (plotArea.top + (rhs * plotArea.height()));
				} else {
					rect.bottom = (float) (plotArea.bottom - (lhs * plotArea.height()));
					rect.top = (float) (plotArea.bottom - (rhs * plotArea.height()));
				}
			} else {
				if (axis.isInverted()) {
					rect.right = (float) (plotArea.right - (lhs * plotArea.width()));
					rect.left = (float) (plotArea.right - (rhs * plotArea.width()));
				} else {
					rect.left = (float) (plotArea.left + (lhs * plotArea.width()));
					rect.right = (float) (plotArea.left + (rhs * plotArea.width()));
				}
			}

			// prepare the image to draw
			if (this.background == null) {
				canvas.drawRect(rect, this.fillPaint);
			} else {
				// Drawable bounds need integers, so rect is rounded into r.
				rect.round(r);

				this.background.setBounds(r);
				this.background.draw(canvas);
				
				// do computations on temporary rect
				this.background.getPadding(r);
				// r now holds the drawable's padding, which shrinks rect so the text is laid out
				// inside the background's content area.
				rect.left += r.left;
				rect.top += r.top;
				rect.right -= r.right;
				rect.bottom -= r.bottom;
			}

			// in case that we should render the text
			if (isRendertext) {
				// ComputeLayout writes the aligned text box back into rect; drawText treats
				// rect.bottom as the baseline.
				ChartArea.ComputeLayout(rect, t.width(), t.height(), this.horizontalAlignment, this.verticalAlignment, rect);

				canvas.drawText(this.text, rect.left, rect.bottom, this.textPaint);
			}

			// a zero period draws a single strip
			if (this.period == 0) {
				break;
			}

			current += this.period;
		}
	}
	
}
