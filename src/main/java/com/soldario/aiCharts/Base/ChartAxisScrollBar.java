package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/** Class that is used as horizontal or vertical scrollbar to scroll the axis relative to the current plot area. */
public class ChartAxisScrollBar {
	private final ChartAxis axis;
	private boolean enabled;
	private Drawable background;
	private Drawable thumb;
	
	private final Rect padding = new Rect();
	

	/** Allows to create axe scroll bar.
	 */
	ChartAxisScrollBar(ChartAxis axis) {
		super();
		this.axis = axis;
	}

	/** Defines is the scroll bar  is visible or not. */
	public void setEnabled(boolean value) {
		if (this.enabled != value) {
			this.enabled = value;
			if (this.enabled) {
				if (this.thumb == null) {
					float r = 2f;
					ShapeDrawable d = new ShapeDrawable();
					d.setShape(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
					d.setIntrinsicWidth(5);
					d.setIntrinsicHeight(5);
					d.getPaint().setColor(Color.WHITE);

					this.thumb = d;
				}
			}

			this.axis.invalidate(ChartArea.FLAG_RELAYOUT);
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/** Gets or sets the element of the ScrollBar that visually shows this ScrollBar's value. */
	public void setThumb(Drawable value) {
		if (this.thumb != value) {
			this.thumb = value;

			this.axis.invalidate(ChartArea.FLAG_RELAYOUT);
		}
	}

	public Drawable getThumb() {
		return this.thumb;
	}
	
	/** Gets or sets the background scroll bar track image. */
	public void setBackground(Drawable value) {
		if (this.background != value) {
			this.background = value;

			if (this.background != null) {
				this.background.getPadding(padding);
			} else {
				this.padding.setEmpty();
			}
			
			this.axis.invalidate(ChartArea.FLAG_RELAYOUT);
		}
	}

	public Drawable getBackground() {
		return this.background;
	}

	/**
	 * Needs a thumb, from setEnabled(true) or setThumb. The track is drawn first so the thumb is
	 * on top.
	 */
	final void draw(Canvas canvas) {
		if (this.background != null) {
			this.background.draw(canvas);
		}

		this.thumb.draw(canvas);
	}

	/**
	 * Ratios place the visible window in the real range: real 0..100, visible 25..50 gives 0.25
	 * and 0.5.
	 */
	final void layoutThumb(float left, float top, float right, float bottom, boolean isVertical) {
		// visible and invisible areas
		double minimumDisplayed = this.axis.getScale().getRealMinimum();
		double displayedRange = this.axis.getScale().getRealSize();
		double leftRatio = (this.axis.getScale().getVisibleMinimum() - minimumDisplayed) / displayedRange;
		double rightRatio = (this.axis.getScale().getVisibleMaximum() - minimumDisplayed) / displayedRange;

		int lhs, rhs;
		if (this.background != null){
			this.background.setBounds((int) left, (int) top, (int) right, (int) bottom); // set bounds of background (track)

			left += padding.left;
			top += padding.top;
			right -= padding.right;
			bottom -= padding.bottom;
		}


		if (isVertical) {
			// Vertical values grow upward, so positions are measured from the bottom.
			lhs = (int) (bottom - ((bottom - top) * leftRatio));
			rhs = (int) (bottom - ((bottom - top) * rightRatio));

			// improve the behaviour
			int minimumHeight = this.thumb.getMinimumHeight();
			// A thumb smaller than its minimum is grown around its centre; rhs stays its top.
			if (minimumHeight > Math.abs(rhs - lhs)) {
				int center = (lhs + rhs - minimumHeight) / 2;

				rhs = center;
				lhs = rhs + minimumHeight;
			}

			this.thumb.setBounds((int) left, rhs, (int) right, lhs);
		} else {
			lhs = (int) (left + ((right - left) * leftRatio));
			rhs = (int) (left + ((right - left) * rightRatio));

			// improve the behaviour
			int minimumWidth = this.thumb.getMinimumWidth();
			if (minimumWidth > Math.abs(rhs - lhs)) {
				int center = (lhs + rhs - minimumWidth) / 2;

				lhs = center;
				rhs = lhs + minimumWidth;
			}

			this.thumb.setBounds(lhs, (int) top, rhs, (int) bottom);
		}
	}

	/**
	 * Returns the thumb thickness across the axis plus track padding: width when vertical.
	 */
	final float measureThumb(boolean isVertical) {
		if (isVertical) {
			return thumb.getIntrinsicWidth()+ padding.right + padding.left;
		}
		
		return thumb.getIntrinsicHeight()+ padding.top + padding.bottom;
	}
}
