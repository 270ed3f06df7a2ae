/*
 * Draws chart shapes (paths, lines and rectangles) onto a canvas with one shared Paint, taking
 * colours, stroke width, path effect and optional background image from per-point attributes. Call
 * begin first: it stores the render args and canvas that every draw method reads, and finish drops
 * them. A transparent colour skips that fill or stroke. A back drawable replaces the solid fill
 * and is tinted with the back colour when the filter is enabled.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartPointAttributes;
import com.soldario.aiCharts.Base.ChartRenderArgs;

/**
 * Helper class for rendering.
 */
final class RenderHelper {
    /**
     * Paint state carries over between calls: fill branches set only colour and style, so stroke
     * width and path effect keep whatever the last stroke set.
     */
    public final Paint paint = new Paint();

    /**
     * Scratch rectangle reused by drawRect so rounding bounds allocates no new Rect per call.
     */
    private final Rect m_roundRect = new Rect();
    /**
     * Null before begin and after finish; any draw call then throws NullPointerException.
     */
    private Canvas m_canvas;
    private ChartRenderArgs m_args;

    /**
     * Prepares helper with given graphics info.
     * 
     * @param args to render with.
     */
    public void begin(ChartRenderArgs args) {
        m_args = args;
        // Anti-aliasing is re-read from the chart on each begin, so a changed chart setting
        // applies from the next render.
        paint.setAntiAlias(args.Chart.getAntiAlias());
        // Round caps stay for every stroke in this render, since no method here changes the cap.
        paint.setStrokeCap(Cap.ROUND);
        m_canvas = args.Canvas;
    }

    /** Finishes render operation and releases attached objects. */
    public void finish() {
        // Drops the canvas and args so the helper keeps no reference to them between renders.
        m_args = null;
        m_canvas = null;
    }

    /** Draws PATH with specific attributes. */
    public void drawPath(Path path, ChartPointAttributes attrs) {
        int backColor = attrs.getBackColor();
        // A transparent colour strokes nothing.
        if (backColor != Color.TRANSPARENT) {
            paint.setColor(backColor);
            paint.setStrokeWidth(attrs.getLineWidth());
            paint.setPathEffect(attrs.getPathEffect());
            paint.setStyle(Style.STROKE);
            m_canvas.drawPath(path, paint);
        }
    }

    /** Draws LINE with specific attributes. */
    public void drawLine(PointF pt1, PointF pt2, ChartPointAttributes attrs) {
        int backColor = attrs.getBackColor();
        if (backColor != Color.TRANSPARENT) {
            paint.setColor(backColor);
            paint.setStrokeWidth(attrs.getLineWidth());
            paint.setPathEffect(attrs.getPathEffect());
            paint.setStyle(Style.STROKE);
            m_canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
        }
    }

    /** Draws PATH with border(s) only. */
    public void drawBorder(Path path, ChartPointAttributes attrs) {
        // Same as drawPath but uses the border colour, so a shape can be outlined without drawing
        // its back colour.
        int borderColor = attrs.getBorderColor();
        if (borderColor != Color.TRANSPARENT) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(attrs.getLineWidth());
            paint.setPathEffect(attrs.getPathEffect());
            paint.setStyle(Style.STROKE);
            m_canvas.drawPath(path, paint);
        }
    }

    /** Fills PATH as simple color or as image using 'backDrawable'. */
    public void fillPath(Path path, ChartPointAttributes attrs) {
        int backColor = attrs.getBackColor();
        Drawable drawable = attrs.getBackDrawable();

        if (drawable != null) {
            // The save pairs with the restore below; without it the path clip would confine all
            // later drawing on this canvas.
            m_canvas.save(Canvas.CLIP_SAVE_FLAG);
            m_canvas.clipPath(path);
            // The image is sized to the whole render area and clipped to the path, so it spans the
            // chart and shows only inside the shape.
            drawable.setBounds(m_args.Bounds);
            if (attrs.isBackFilterEnabled()) {
                // MULTIPLY tints the image: a white pixel becomes the back colour and a black one
                // stays black. Clearing in the other branch removes a filter an earlier call set
                // on the same drawable.
                drawable.setColorFilter(backColor, Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }
            drawable.draw(m_canvas);
            m_canvas.restore();
        } else if (backColor != Color.TRANSPARENT) {
            paint.setColor(backColor);
            paint.setStyle(Style.FILL);
            m_canvas.drawPath(path, paint);
        }
    }

    /** Draws filled (and optionally stroked) PATH with specific attributes. */
    public void drawFilledPath(Path path, ChartPointAttributes attrs) {
        // Uses the whole render area as the image bounds.
        drawFilledPath(path, attrs, m_args.Bounds);
    }

    /** Draws filled (and optionally stroked) PATH with specific attributes. */
    public void drawFilledPath(Path path, ChartPointAttributes attrs, Rect bounds) {
        int backColor = attrs.getBackColor();
        int borderColor = attrs.getBorderColor();
        Drawable drawable = attrs.getBackDrawable();

        if (drawable != null) {
            m_canvas.save(Canvas.CLIP_SAVE_FLAG);

            m_canvas.clipPath(path);
            // Caller-supplied bounds let the image be positioned independently of the render area
            // while still clipped to the path.
            drawable.setBounds(bounds);
            if (attrs.isBackFilterEnabled()) {
                drawable.setColorFilter(backColor, Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }
            drawable.draw(m_canvas);
            m_canvas.restore();
        } else if (backColor != Color.TRANSPARENT) {
            paint.setColor(backColor);
            paint.setStyle(Style.FILL);
            m_canvas.drawPath(path, paint);
        }

        // The border is stroked after the fill so it lies on top of it.
        if (borderColor != Color.TRANSPARENT) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(attrs.getLineWidth());
            paint.setStyle(Style.STROKE);
            paint.setPathEffect(attrs.getPathEffect());
            m_canvas.drawPath(path, paint);
        }
    }

    /** Draws RECTANGLE with specific attributes. */
    public void drawRect(RectF bounds, ChartPointAttributes attrs) {
        int backColor = attrs.getBackColor();
        int borderColor = attrs.getBorderColor();
        Drawable drawable = attrs.getBackDrawable();

        if (drawable != null) {
            // roundOut takes the enclosing integer rectangle, e.g. (1.2, 3.7, 10.1, 20.5) becomes
            // (1, 3, 11, 21). No clip is needed here because the drawable fills its own bounds.
            bounds.roundOut(m_roundRect);
            drawable.setBounds(m_roundRect);
            if (attrs.isBackFilterEnabled()) {
                drawable.setColorFilter(backColor, Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }
            drawable.draw(m_canvas);
        } else if (backColor != Color.TRANSPARENT) {
            paint.setColor(backColor);
            paint.setStyle(Style.FILL);
            m_canvas.drawRect(bounds, paint);
        }

        if (borderColor != Color.TRANSPARENT) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(attrs.getLineWidth());
            paint.setPathEffect(attrs.getPathEffect());
            paint.setStyle(Style.STROKE);
            m_canvas.drawRect(bounds, paint);
        }
    }

    /** Perform <b>Stroke</b> Rectangle. */
    public void strokeRect(RectF bounds, ChartPointAttributes attrs) {
        // Draws only the border part of drawRect; the back colour and drawable are ignored.
        int borderColor = attrs.getBorderColor();

        // if any
        if (borderColor != Color.TRANSPARENT) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(attrs.getLineWidth());
            paint.setPathEffect(attrs.getPathEffect());
            paint.setStyle(Style.STROKE);
            m_canvas.drawRect(bounds, paint);
        }
    }
}
