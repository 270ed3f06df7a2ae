package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;

/**
 * Title with text, optional image and optional background.<br/>
 * Can be used for legend, chart, axis and any other title in chart.
 * 
 */
public final class ChartTitle extends ChartLayoutElement {
	private String text;
	private Drawable image;
	private Drawable background;
	private ChartLayoutElement.Alignment horizontalAlign;
	private ChartLayoutElement.Alignment verticalAlign;
	private final Paint textPaint;

	/**
	 * Initializes a new instance of the {@link ChartTitle} declaration execution point. 
	 * 
	 */
	public ChartTitle() {
		// Defaults are horizontally near, vertically centered, with white anti-aliased text.
		horizontalAlign = ChartLayoutElement.Alignment.Near;
		verticalAlign = ChartLayoutElement.Alignment.Center;
		textPaint = new Paint();
		
		// set default values
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
	}
	
	public ChartTitle(final String text) {
		this();
		
		this.text = text;
	}
	
	/**
	 * Gets title text painter
	 * @return text painter instance.
	 */
	public final Paint getTextPaint() {
		return textPaint;
	}
	
	/**
	 * Sets text to titles.
	 * @param text is title text
	 */
	public final void setText(final String text) {
		this.text = text;
	}
	
	/**
	 * Retrieves title text
	 * @return plain text
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Sets associated drawable.
	 * Would be drawn next to the title text, according to title alignment.
	 * 
	 * @param image the image of the title
	 */
	public final void setDrawable(final Drawable image) {
		if (this.image != image) {
			this.image = image;
			invalidateChart(true);
		}
	}

	/**
	 * Retrieve associated drawable.
	 * @return drawable instance
	 */
	public final Drawable getDrawable() {
		 return image;
	}
	
	/**
	 * Sets associated drawable as background.
	 * 
	 * @param background the background drawable
	 */
	public final void setBackground(final Drawable background) {
		if (this.background != background) {
			this.background = background;
			invalidateChart(true);
		}
	}

	/**
	 * @return object were set by method {@link #setBackground(Drawable)}
	 */
	public final Drawable getBackground() {
		return background;
	}

	@Override
	public final void measure(final Point maxSize) {
		// Text height is taken from the text size rather than font metrics, rounded up. An image
		// adds along an axis unless it is centered on that axis, in which case the larger size
		// wins. For text 40x12 and a 16x16 image with Near/Center alignment, the content is 56 x
		// 16.
		final Rect contentSize = new Rect();
		int imageWidth, imageHeight;
		
		imageHeight = imageWidth = 0;
		
		if (image != null) {
			imageWidth = image.getIntrinsicWidth();
			imageHeight = image.getIntrinsicHeight();
		}
		
		// 1. measure content size of title, text and image
		contentSize.setEmpty();
		if (!TextUtils.isEmpty(text)) {
			contentSize.right = (int) FloatMath.ceil(textPaint.measureText(text));
			contentSize.bottom = (int) FloatMath.ceil(textPaint.getTextSize());
		}
		
		if (image != null) {
			if (horizontalAlign != ChartLayoutElement.Alignment.Center) {
				contentSize.right += imageWidth;
			} else {
				contentSize.right = Math.max(imageWidth, contentSize.right);
			}

			if (verticalAlign != ChartLayoutElement.Alignment.Center) {
				contentSize.bottom += imageHeight;
			} else {
				contentSize.bottom = Math.max(imageHeight, contentSize.bottom);
			}
		}

		// 2. measure self size, basing on content size, and background padding
		if (m_dock.vertical) {
			m_measuredWidth = contentSize.height();
			m_measuredHeight = contentSize.width();
		} else {
			m_measuredWidth = contentSize.width();
			m_measuredHeight = contentSize.height();
		}
		
		if (background != null) {
			// contentSize is reused to receive the padding; its own width and height were already
			// consumed above.
			background.getPadding(contentSize);
			
			m_measuredWidth += contentSize.left + contentSize.right;
			m_measuredHeight += contentSize.top + contentSize.bottom;

			// The background's minimum size is a lower bound on the measured size.
			m_measuredWidth = Math.max(m_measuredWidth, background.getMinimumWidth());
			m_measuredHeight = Math.max(m_measuredHeight, background.getMinimumHeight());
		}
		
		// 3. complete
		maxSize.set(m_measuredWidth, m_measuredHeight);
	}

	protected final void draw(final Canvas canvas) {
		final Rect contentBounds = new Rect();
		int imageWidth, imageHeight;

		imageHeight = imageWidth = 0;
		
		// update text paint according with other chart properties (antialiasing & etc)
		textPaint.setAntiAlias(getChart().getAntiAlias());
		
		// measure image
		if (image != null) {
			imageWidth = image.getIntrinsicWidth();
			imageHeight = image.getIntrinsicHeight();
		}
		
		// draw background
		if (background != null) {
			contentBounds.setEmpty();
			background.getPadding(contentBounds);
			background.setBounds(m_bounds);
			background.draw(canvas);

			// adjust content bounds
			contentBounds.left = m_bounds.left + contentBounds.left;
			contentBounds.top = m_bounds.top + contentBounds.top;
			contentBounds.right = m_bounds.right - contentBounds.right;
			contentBounds.bottom = m_bounds.bottom - contentBounds.bottom;
		} else {
			contentBounds.set(m_bounds);
		}
		
		switch(m_dock) {
			case Left:
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				// Rotates -90 degrees about the bottom-left corner, so the text reads bottom to
				// top. Width and height are passed swapped to match.
				canvas.rotate(-90, contentBounds.left, contentBounds.bottom);
				
				// draw
				drawContent(
					canvas, 
					contentBounds.left, 
					contentBounds.bottom, 
					contentBounds.height(),	
					contentBounds.width(), 
					imageWidth, 
					imageHeight,
					textPaint);
				
				canvas.restore();
				break;

			case Right:
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				// Rotates 90 degrees about the top-right corner, so the text reads top to bottom.
				canvas.rotate(90, contentBounds.right, contentBounds.top);
				
				drawContent(
					canvas, 
					contentBounds.right, 
					contentBounds.top, 
					contentBounds.height(), 
					contentBounds.width(), 
					imageWidth, 
					imageHeight,
					textPaint);
				
				canvas.restore();
				break;
				
			default:
				drawContent(
					canvas, 
					contentBounds.left, 
					contentBounds.top, 
					contentBounds.width(), 
					contentBounds.height(), 
					imageWidth, 
					imageHeight, 
					textPaint);
				break;
		}
	}
	
	/**
	 * Near alignment moves the text origin past the image. Far and Center place the image without
	 * moving the text. With Center, width 100 and image width 20, the image starts at left + 40.
	 */
	private void drawContent(final Canvas canvas, int left, int top, int width, int height, int imageWidth, int imageHeight, final Paint paint) {
		// draw image
		if (image != null) {
			int imageTop = top;
			int imageLeft = left;
			
			switch(horizontalAlign) {
				case Far:
					imageLeft += width - imageWidth;
					break;
	
				case Center:
					imageLeft = imageLeft + (width - imageWidth) / 2;
					break;
	
				case Near:
					left = left + imageWidth;
					break;
			}

			switch(verticalAlign) {
				case Far:
					imageTop += height - imageHeight;
					break;
	
				case Center:
					imageTop = imageTop + (height - imageHeight) / 2;
					break;
	
				case Near:
					top = top + imageHeight;
					break;
			}
		
			// place and render image
			image.setBounds(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);
			image.draw(canvas);
		}
		
		// draw text
		if (!TextUtils.isEmpty(text)) {
			// Centers the text vertically by its text size. The baseline is top + offset - ascent,
			// and ascent is negative. With height 30 and text size 12, offset is 9.
			float offset = (height - paint.getTextSize()) / 2f;
			float location = top + offset - paint.ascent();
	
			canvas.drawText(this.text, left, location, paint);
		}
	}
	
	protected final void inflateAttributes(final Resources resources, final String attributeName, final int index, final AttributeSet attributeSet) {
		if ("image".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			int res;
			
			// -1 means no resource was given; without Resources the image is not loaded.
			if ((res = attributeSet.getAttributeResourceValue(index, -1)) != -1 && resources != null) {
				image = resources.getDrawable(res);
			}
		} else if ("text".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			text = attributeSet.getAttributeValue(index);
		} else if ("halign".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			// Enum valueOf is case-sensitive and throws IllegalArgumentException for an unknown
			// name.
			horizontalAlign = Alignment.valueOf(attributeSet.getAttributeValue(index));
		} else if ("valign".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			verticalAlign = Alignment.valueOf(attributeSet.getAttributeValue(index));
		}

		// The base class sees every attribute, including those handled above.
		super.inflateAttributes(resources, attributeName, index, attributeSet);
	}
}
