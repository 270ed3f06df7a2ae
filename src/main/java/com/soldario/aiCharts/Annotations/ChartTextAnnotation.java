package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.FloatMath;

import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * Annotation that draws a text label, optionally with background and connector line.
 */
public class ChartTextAnnotation extends ChartAnnotation {
    /** The background. */
    private Drawable background;
    /** The text. */
    private String text;
    /** The text paint. */
    private TextPaint textPaint;
    /** The connector paint. */
    private Paint connectorPaint;
    /**
     * The Draw connector.
     */
    private boolean drawConnector;
    /** The pin. */
    private final PointF pin = new PointF();
    /**
     * The Enable smart positioning.
     */
    private boolean smartPositioning;
    /** The vertical alignment. */
    private Alignment verticalAlignment = null;
    /** The horizontal alignment. */
    private Alignment horizontalAlignment = null;

    /**
     * Initializes a new instance of the {@link ChartTextAnnotation} class.
     *
     * @param background  the background
     * @param text        the text
     * @param helperText  the helper text
     * @param h_alignment Horizontal alignment of label relative to the anchor
     * @param v_alignment Vertical alignment of label relative to the anchor
     */
    public ChartTextAnnotation(final Drawable background, final String text, final String helperText, final Alignment h_alignment, final Alignment v_alignment) {
        // init fields
        drawConnector = true;
        // By default a connector is drawn and the box flips to stay inside the chart.
        smartPositioning = true;
        textPaint = new TextPaint();
        connectorPaint = new Paint();

        // init parameters
        this.background = background;
        this.text = text;

        // init defaults
        m_description = helperText;
        // Both alignments must be non-null by draw time, because layoutRect switches on them.
        horizontalAlignment = h_alignment;
        verticalAlignment = v_alignment;

        // adjust defaults
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        connectorPaint.setColor(Color.WHITE);
        connectorPaint.setStrokeWidth(1f);
    }

    /**
     * Initializes a new instance of the {@link ChartTextAnnotation} class.
     *
     * @param background the background
     * @param text       the text
     * @param helperText the helper text
     */
    public ChartTextAnnotation(final Drawable background, final String text, final String helperText) {
        this(background, text, helperText, Alignment.Center, Alignment.Center);
    }

    /**
     * Initializes a new instance of the {@link ChartTextAnnotation} class.
     *
     * @param background the background
     * @param text       the text
     */
    public ChartTextAnnotation(final Drawable background, final String text) {
        // Without helper text, the description is the empty string.
        this(background, text, "");
    }

    /**
     * Initializes a new instance of the {@link ChartTextAnnotation} class.
     *
     * @param text        the text
     * @param description the description
     */
    public ChartTextAnnotation(final String text, final String description) {
        this(null, text, description);
    }

    /**
     * Initializes a new instance of the {@link ChartTextAnnotation} class.
     *
     * @param text the text
     */
    public ChartTextAnnotation(final String text) {
        this(text, "");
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
     * Gets the vertical alignment.
     *
     * @return the vertical alignment
     */
    public Alignment getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Sets the vertical alignment.
     *
     * @param value the new vertical alignment
     */
    public void setVerticalAlignment(final Alignment value) {
        verticalAlignment = value;
    }

    /**
     * Sets the horizontal alignment.
     *
     * @param value the new horizontal alignment
     */
    public void setHorizontalAlignment(final Alignment value) {
        horizontalAlignment = value;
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
     * Gets the text paint.
     *
     * @return the text paint
     */
    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * Gets the color of the text.
     *
     * @return the color text
     */
    public int getTextColor() {
        return textPaint.getColor();
    }

    /**
     * Sets the color of the text.
     *
     * @param value the new color text
     */
    public void setTextColor(final int value) {
        if (textPaint.getColor() != value) {
            textPaint.setColor(value);
        }
    }

    /**
     * Gets the connector paint.
     *
     * @return the connector paint
     */
    public Paint getConnectorPaint() {
        return connectorPaint;
    }

    /**
     * Sets the draw connector.
     *
     * @param value the new draw connector
     */
    public void setDrawConnector(final boolean value) {
        if (drawConnector != value) {
            drawConnector = value;
        }
    }

    /**
     * Gets the draw connector.
     *
     * @return the draw connector
     */
    public boolean getDrawConnector() {
        return drawConnector;
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text.
     *
     * @param value the new text
     */
    public void setText(String value) {
        text = value;
    }

    /**
     * Gets the background.
     *
     * @return the background
     */
    public Drawable getBackground() {
        return background;
    }

    /**
     * Sets the enable smart positioning.
     *
     * @param value the new enable smart positioning
     */
    public void setSmartPositioning(final boolean value) {
        if (smartPositioning != value) {
            smartPositioning = value;
        }
    }

    /**
     * Gets the enable smart positioning.
     *
     * @return the enable smart positioning
     */
    public boolean getSmartPositioning() {
        return smartPositioning;
    }

    /**
     * Sets the background.
     *
     * @param value the new background
     */
    public void setBackground(final Drawable value) {
        if (background != value) {
            background = value;
        }
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    @Override
    public void draw(final Canvas canvas, final ChartEngine chart) {
        // get pin
        getPosition().getPin(chart, pin);

        final Rect outerBounds = chart.getBounds();
        final Rect innerBounds = new Rect(); // box bounds
        final Rect padding = new Rect(); // drawable padding

        int offset = m_offset;
        // The text must be non-null. Width is rounded up to whole pixels, and height is taken from
        // the text size rather than font metrics.
        int textWidth = (int) FloatMath.ceil(textPaint.measureText(text));
        int textHeight = (int) FloatMath.ceil(textPaint.getTextSize());
        int width = textWidth;
        int height = textHeight;

        // include background padding
        if (null != background) {
            // Without a background the padding stays zero, so the text is centered in the bare
            // box.
            background.getPadding(padding);
            // The box fits the text plus the drawable padding but is never smaller than the
            // drawable's minimum. For example, text 50x12, padding 4 per side and minimum 40x30
            // give 58x30.
            width = Math.max(textWidth + padding.left + padding.right, background.getMinimumWidth());
            height = Math.max(textHeight + padding.top + padding.bottom, background.getMinimumHeight());
        }

        // layout rectangle around the pin
        layoutRect(pin, horizontalAlignment, verticalAlignment, width, height, offset, innerBounds);

        // check for out of bounds
        if (smartPositioning) {
            int outerCenterX = outerBounds.centerX();
            int outerCenterY = outerBounds.centerY();
            // the vertical check keeps a horizontal flip
            Alignment hAlignment = horizontalAlignment;

            // A box is flipped only when the pin sits on the side of the chart center where the
            // box overflows the chart bounds.
            if (pin.x < outerCenterX && innerBounds.left < outerBounds.left) {
                // left corner outside bounds
                hAlignment = Alignment.Far;
                layoutRect(pin, hAlignment, verticalAlignment, width, height, offset, innerBounds);
            } else if (pin.x > outerCenterX && innerBounds.right > outerBounds.right) {
                // right corner outside bounds
                hAlignment = Alignment.Near;
                layoutRect(pin, hAlignment, verticalAlignment, width, height, offset, innerBounds);
            }

            // The vertical check runs after the horizontal one and lays out the box again.
            if (pin.y < outerCenterY && innerBounds.top < outerBounds.top) {
                // top corner outside bounds
                layoutRect(pin, hAlignment, Alignment.Far, width, height, offset, innerBounds);
            } else if (pin.y > outerCenterY && innerBounds.bottom > outerBounds.bottom) {
                // bottom corner outside bounds
                layoutRect(pin, hAlignment, Alignment.Near, width, height, offset, innerBounds);
            }
        }

        float anchorX;
        float anchorY;

        // draw connectors
        if (drawConnector) {
            // default anchor point value
            anchorX = innerBounds.centerX();
            // The connector ends at the box center when the pin lies within the box span on an
            // axis; otherwise it ends at the nearest edge. For example, with box 10..50 and pin x
            // 70, it ends at x 50.
            anchorY = innerBounds.centerY();

            // correct anchor point by x or y-axis
            if (innerBounds.right < pin.x) {
                anchorX = innerBounds.right;
            } else if (innerBounds.left > pin.x) {
                anchorX = innerBounds.left;
            }

            if (innerBounds.bottom < pin.y) {
                anchorY = innerBounds.bottom;
            } else if (innerBounds.top > pin.y) {
                anchorY = innerBounds.top;
            }

            // draw connector
            canvas.drawLine(pin.x, pin.y, anchorX, anchorY, connectorPaint);
        }

        // render
        if (null != background) {
            // The background is drawn after the connector, so it covers the line's inner end.
            background.setBounds(innerBounds);
            background.draw(canvas);
        }

        // compensate
        anchorX = ((innerBounds.left + padding.left) + (innerBounds.right - padding.right)) / 2;
        // The text is centered in the padded content area, with the baseline at center + half the
        // text size - descent. Integer division rounds these to whole pixels.
        anchorY = ((innerBounds.top + padding.top) + (innerBounds.bottom - padding.bottom)) / 2;
        canvas.drawText(text, anchorX - textWidth / 2, anchorY + textHeight / 2 - textPaint.descent(), textPaint);
    }

    /**
     * Layout rectangle around actual pin position.
     *
     * @param pin      the pin
     * @param halign   the horizontal layout
     * @param valign   the vertical layout
     * @param width    the width
     * @param height   the height
     * @param offset   the offset
     * @param innerBox the out: inner rectangle;
     */
    private static void layoutRect(final PointF pin, final Alignment halign, final Alignment valign, final int width, final int height, final int offset, final Rect innerBox) {
        // Near places the box before the pin minus the offset, Far places it after the pin plus
        // the offset, and Center ignores the offset. With pin x 100, width 40 and offset 5, Near
        // gives left 55, Center 80 and Far 105.
        final int w_half = width / 2;
        final int h_half = height / 2;

        // determine position
        switch (halign) {
            case Near:
                innerBox.left = (int) (pin.x - width - offset);
                break;
            case Center:
                innerBox.left = (int) (pin.x - w_half);
                break;
            case Far:
                innerBox.left = (int) (pin.x + offset);
                break;
            default:
                // do nothing
                break;
        }

        switch (valign) {
            case Near:
                innerBox.top = (int) (pin.y - height - offset);
                break;
            case Center:
                innerBox.top = (int) (pin.y - h_half);
                break;
            case Far:
                innerBox.top = (int) (pin.y + offset);
                break;
            default:
                // do nothing
                break;
        }

        // update with actual sizes
        innerBox.bottom = innerBox.top + height;
        // Right and bottom are always derived from the chosen left and top, so the box size is
        // exactly width x height.
        innerBox.right = innerBox.left + width;
    }
}
