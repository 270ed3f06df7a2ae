package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.aiCharts.Annotations.ChartDrawableAnnotation;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;

/**
 * Legend items creator class that are applied for the displayed series on
 * the chart and also for the chart annotations.
 */
class ChartLegendItemsBinder implements IItemBinder<ChartLegendItem> {

    /**
     * The binder keeps no state of its own, so this one shared instance can serve every legend.
     */
    public static final ChartLegendItemsBinder Instance = new ChartLegendItemsBinder();

    /**
     * ChartLegendItemCell particular to draw drawable annotation.
     */
    static class DrawableAnnotationItemCell extends ChartLegendItem.Cell {

        /** Size of the cell. */
        private static final int CELL_SIZE=20;
        private final ChartDrawableAnnotation m_annotation;

        /**
         * Initializes a new instance of the {@link DrawableAnnotationItemCell} class.
         *
         * @param annotation The ChartDrawableAnnotation annotation.
         */
        public DrawableAnnotationItemCell(final ChartDrawableAnnotation annotation) {
            m_annotation = annotation;
        }

        /**
         * {@inheritDoc}
         *
         * <p>Draw cell: draws the annotation drawable within the bounds.</p>
         */
        @SuppressWarnings("synthetic-access")
        @Override
        protected void draw(final Canvas canvas, final Rect bounds) {
            m_annotation.getDrawable().setBounds(bounds);
            m_annotation.getDrawable().draw(canvas);
        }

        /** {@inheritDoc} */
        @Override
        protected void measure(final Point outSize) {
            // The cell is always 20 by 20 pixels whatever the drawable's own size; draw then
            // stretches the drawable to the bounds the legend assigns.
            outSize.set(CELL_SIZE, CELL_SIZE);
          }
    }

    /**
     * ChartLegendItemCell particular to draw text annotation.
     */
    static class TextAnnotationItemCell extends ChartLegendItem.Cell {

        /** Size of the padding. */
        private static final int TEXT_MARGIN = 5; // pixels.
        private final ChartTextAnnotation m_annotation;
        private final Rect m_textBounds;

        /**
         * Initializes a new instance of the {@link TextAnnotationItemCell} class.
         *
         * @param annotation The ChartTextAnnotation annotation.
         */
        public TextAnnotationItemCell(final ChartTextAnnotation annotation) {
            m_textBounds = new Rect();
            m_annotation = annotation;
        }

        /** {@inheritDoc} */
        @Override
        protected void draw(final Canvas canvas, final Rect bounds) {
            final Paint p = new Paint();
            p.setAntiAlias(true);

            // resize and draw background.
            m_annotation.getBackground().setBounds(bounds);
            // The background is drawn first so the text paints over it. The baseline sits half the
            // measured text height below the center, using the bounds stored by measure, so
            // measure must run before draw.
            m_annotation.getBackground().draw(canvas);

            // draw text.
            canvas.drawText(
                    m_annotation.getText(),
                    bounds.centerX(),
                    bounds.centerY() + m_textBounds.height() / 2,
                    m_annotation.getTextPaint());
        }

        /** {@inheritDoc} */
        @Override
        protected void measure(final Point outSize) {
            // Only the first three characters are measured, so long text still yields a small
            // square cell. Example: "Peak" becomes "Pea"; bounds 22 wide and 9 high give max(9,
            // 22) + 5 = 27, a 27 by 27 cell.
            final String s = trimText(m_annotation.getText());
            m_annotation.getTextPaint().getTextBounds(s, 0, s.length(), m_textBounds);
            final int finalSize = Math.max(m_textBounds.height(), m_textBounds.width()) + TEXT_MARGIN;
            outSize.set(finalSize, finalSize);
        }

        private static String trimText(String text) {
            if (text.length() > 3) {
                text = text.substring(0, 3);
            }
            return text;
        }

    }

    /**
     * ChartLegendItemCell particular to draw series icon.
     */
    static class SeriesIconCell extends ChartLegendItem.Cell {

        // #region Members
        private ChartSeries m_series;
        private ChartPoint m_point;
        // #endregion

        // #region Constructors
        /**
         * Initializes a new instance of the {@link SeriesIconCell} class.
         *
         * @param item The chart series object.
         */
        public SeriesIconCell(final ChartSeries item) {
            m_series = item;
        }

        /**
         * Initializes a new instance of the {@link SeriesIconCell} class.
         *
         * @param item The chart point data.
         */
        public SeriesIconCell(final ChartPoint item) {
            m_point = item;
            m_series = item.getSeries();
        }
        // #endregion

        // #region Methods
        /**
         * {@inheritDoc}
         *
         * <p>Draw cell: Draws series icon with reduced to square proportions bounds.</p>
         */
        @SuppressWarnings("synthetic-access")
        @Override
        protected void draw(final Canvas canvas, final Rect bounds) {
            final int cx = bounds.centerX();
            final int cy = bounds.centerY();
            // Half the shorter side, so the icon gets a square centered in the rect. Example: 40
            // by 20 bounds centered at (20, 10) give size 10 and the square (10, 0) to (30, 20).
            final int size = Math.min(bounds.width(), bounds.height()) / 2;

            // This overwrites the caller's Rect in place.
            bounds.set(cx - size, cy - size, cx + size, cy + size);
            // A point cell passes the point, so the series type can draw an icon for that point; a
            // series cell passes the series.
            m_series.getType().drawIcon(canvas, bounds, m_point == null ? m_series : m_point);
        }

        /** {@inheritDoc} */
        @Override
        protected void measure(final Point outSize) {
            outSize.set(10, 10);
        }

        // #endregion
    }

    // #region Overrides
    /**
     * {@inheritDoc}
     *
     * <p>Default implementation creates cells particular to each source type and put into
     * the legend items.</p>
     */
    @Override
    public ChartLegendItem bind(final Object source, final ChartLegendItem existingItem) {
        ChartLegendItem result = existingItem;

        // A reused item loses its old cells before being refilled. An item passed as its own
        // source is not cleared and is returned unchanged below.
        if (result == null) {
            result = new ChartLegendItem();
        } else if (result != source) {
            result.clearCells();
        }
        // Series, points and annotations each get an icon cell followed by a text cell. An
        // annotation that is neither text nor drawable adds no cells, so a reused item stays
        // empty.
        if (source instanceof ChartSeries) {
            final ChartSeries series = (ChartSeries) source;

            result.getCells().add(new SeriesIconCell(series));
            result.addCell(series.getName());
        } else if (source instanceof ChartPoint) {
            final ChartPoint point = (ChartPoint) source;

            result.getCells().add(new SeriesIconCell(point));
            result.addCell(point.getFormatedLabel());
        } else if (source instanceof ChartAnnotation) {
            if (source instanceof ChartTextAnnotation) {
                final ChartTextAnnotation annotation = (ChartTextAnnotation) source;

                result.getCells().add(new TextAnnotationItemCell(annotation));
                result.addCell(annotation.getDescription());
            } else if (source instanceof ChartDrawableAnnotation) {
                final ChartDrawableAnnotation annotation = (ChartDrawableAnnotation) source;

                result.getCells().add(new DrawableAnnotationItemCell(annotation));
                result.addCell(annotation.getDescription());
            }
        } else if (source instanceof ChartLegendItem) {
            // The source item is returned as is; a different existingItem was already cleared
            // above.
            return (ChartLegendItem) source;
        } else {
            // Any other object gets a single text cell from its toString.
            result.addCell(source.toString());
        }

        return result;
    }
    // #endregion
}
