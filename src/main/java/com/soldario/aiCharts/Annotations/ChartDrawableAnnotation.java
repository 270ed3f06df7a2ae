package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * Annotation that draws a drawable at its pin.
 */
public class ChartDrawableAnnotation extends ChartAnnotation {
    /** The drawable. */
    private Drawable drawable;
    /** The pin. */
    private final PointF pin = new PointF();
    /** The vertical alignment. */
    private Alignment verticalAlignment = Alignment.Center;
    /** The horizontal alignment. */
    private Alignment horizontalAlignment = Alignment.Center;

    /**
     * Initializes a new instance of the {@link ChartDrawableAnnotation} class.
     *
     * @param drawable the drawable
     */
    public ChartDrawableAnnotation(final Drawable drawable) {
        this(drawable, null);
    }

    /**
     * Initializes a new instance of the {@link ChartDrawableAnnotation} class.
     *
     * @param drawable the drawable
     * @param description the description
     */
    public ChartDrawableAnnotation(final Drawable drawable, final String description) {
        m_description = description;

        // A drawable is required because draw uses it without a check.
        if (null == drawable) {
            throw new NullPointerException("Drawable cannot be null");
        }

        this.drawable = drawable;
    }

    /**
     * Sets the alignment.
     *
     * @param horizontal the horizontal
     * @param vertical   the vertical
     */
    public void setAlignment(Alignment horizontal, Alignment vertical) {
        setHorizontalAlignment(horizontal);
        setVerticalAlignment(vertical);
    }

    /**
     * Sets the vertical alignment.
     *
     * @param value the new vertical alignment
     */
    public void setVerticalAlignment(final Alignment value) {
        if (verticalAlignment != value) {
            verticalAlignment = value;
        }
    }

    /**
     * Gets the vertical alignment.
     *
     * @return the vertical alignment
     */
    public Alignment getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Sets the horizontal alignment.
     *
     * @param value the new horizontal alignment
     */
    public void setHorizontalAlignment(final Alignment value) {
        if (horizontalAlignment != value) {
            horizontalAlignment = value;
        }
    }

    /**
     * Gets the horizontal alignment.
     *
     * @return the horizontal alignment
     */
    public Alignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Gets the drawable.
     *
     * @return the drawable
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    @Override
    public void draw(final Canvas canvas, final ChartEngine chart) {
        // A position must have been set before drawing; getPosition returns null until then.
        getPosition().getPin(chart, pin);

        int x = (int) pin.x;
        int y = (int) pin.y;

        // A Drawable with no intrinsic size reports -1 here, which gives it a degenerate box.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // correct pin position
        switch (horizontalAlignment) {
            // Near puts the drawable left of the pin and Center centers it on the pin; any other
            // value keeps the left edge at the pin. With width 20 and pin x 100, Near gives 80 and
            // Center gives 90.
            case Near:
                x -= width;
                break;
            case Center:
                x -= width / 2;
                break;
            default:
                // do nothing
                break;
        }

        // The same rule applies vertically: Near places the drawable above the pin.
        switch (verticalAlignment) {
            case Near:
                y -= height;
                break;
            case Center:
                y -= height / 2;
                break;
            default:
                // do nothing
                break;
        }

        // update drawable
        drawable.setBounds(x, y, x + width, y + height);

        // draw
        drawable.draw(canvas);
    }
}
