package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;

import com.soldario.aiCharts.Base.ChartEngine;

/**
 * Base class for annotations drawn over a chart.
 */
public abstract class ChartAnnotation {
    /** The m_description. */
    protected String m_description;
    /** The annotation offset, optional. */
    protected int m_offset;
    /** The annotation position. */
    private ChartAnnotationPosition position;

    /**
     * Sets the annotation offset.
     *
     * @param value the offset in pixels from anchor to annotation pin.
     */
    public void setOffset(int value) {
        // Nothing is invalidated here; the new offset is used on the next draw.
        if (m_offset != value) {
            m_offset = value;
        }
    }

    /**
     * Gets the annotation offset.
     *
     * @return the offset in pixels, from anchor to annotation pin.
     */
    public int getOffset() {
        return m_offset;
    }

    /**
     * Draws on the canvas.
     *
     * @param canvas the canvas
     * @param chart  the parent chart.
     */
    public abstract void draw(Canvas canvas, ChartEngine chart);

    /**
     * Gets the position.
     *
     * @return the position
     */
    public ChartAnnotationPosition getPosition() {
        return position;
    }

    /**
     * Sets the anchor point position
     *
     * @param value the new position
     */
    public void setPosition(final ChartAnnotationPosition value) {
        // Calls equals on the argument, so null throws NullPointerException. An equal position
        // keeps the stored instance.
        if (!value.equals(position)) {
            position = value;
        }
    }

    /**
     * Sets the description.
     *
     * @param value the new description
     */
    public void setDescription(final String value) {
        // The comparison is null-safe, so passing null clears a non-null description.
        if ((null == m_description) ? (null != value) : !m_description.equals(value)) {
            m_description = value;
        }
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return m_description;
    }
}
