package com.soldario.aiCharts.Annotations;

import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTransform;

/**
 * The ChartAnnotationPosition sets object that computes position together with {@link
 * com.soldario.aiCharts.Annotations.ChartAnnotation}.
 */
public abstract class ChartAnnotationPosition {
    /**
     * Calculates coordinate of the annotation pin position, target point where annotation symbol should be displayed.
     *
     * @param chart the parent chart.
     * @param pin   target point for annotation pin.
     */
    protected abstract void getPin(ChartEngine chart, PointF pin);

    /**
     * Relative to series annotation position. Position of annotation computed from position of the specified series.
     *
     * @param series the series name.
     * @param index  the point index in the series.
     * @return created anchor object
     */
    public static ChartAnnotationPosition relativeToSeries(String series, int index) {
        // The series is looked up by name on every draw, so it may be added after the annotation
        // is created.
        return new SeriesPosition(series, index);
    }

    /**
     * Relative to area annotation position. Position of annotation computed from position of the specified area.
     *
     * @param area the area name.
     * @param x    the x, area units
     * @param y    the y area units
     * @return created anchor object
     */
    public static ChartAnnotationPosition relativeToArea(String area, double x, double y) {
        return new AreaPosition(area, x, y);
    }

    /**
     * Absolute position in chart coordinates.
     *
     * @param p the p
     * @return created anchor object
     */
    public static ChartAnnotationPosition absolute(PointF p) {
        return new AbsolutePosition(p);
    }

    /**
     * Absolute position in specified chart area.
     *
     * @param p    the p
     * @param area the area name
     * @return created anchor object
     */
    public static ChartAnnotationPosition absoluteByArea(PointF p, String area) {
        // Mode 1 resolves the offset against a named area and mode 2 against a named legend.
        return new AbsolutePosition(p, area, AbsolutePosition.AREA);
    }

    /**
     * Absolute position in specified chart legend.
     *
     * @param p      the p
     * @param legend the legend name
     * @return created anchor object
     */
    public static ChartAnnotationPosition absoluteByLegend(PointF p, String legend) {
        return new AbsolutePosition(p, legend, AbsolutePosition.LEGEND);
    }

    /**
     * Position bound to a point of a series.
     */
    static final class SeriesPosition extends ChartAnnotationPosition {
        /** The index. */
        private int index;
        /** The name. */
        private String name;

        /**
         * Creates new anchor object for annotation.
         *
         * @param series the series name
         * @param point  the point
         */
        public SeriesPosition(final String series, final int point) {
            name = series;
            index = point;
        }

        /***** <p/> {@inheritDoc} <p/> *****/
        @Override
        protected final void getPin(ChartEngine chart, PointF pin) {
            final ChartSeries series = chart.getSeries().get(name);
            // A missing series or an out-of-range index leaves the pin untouched, so the
            // annotation keeps the coordinates from the previous draw.
            if (index >= 0 && null != series && series.getPoints().size() > index) {
                // get source point
                final ChartPoint point = series.getPoints().get(index);
                // get Y index
                int yIndex = series.getPointDeclaration().YValueIndex;
                // transform it to display
                ChartTransform.create(series).getPoint(point.getX(), point.getY(yIndex), pin);
            }
        }
    }

    /**
     * Position given in units of a chart area.
     */
    static final class AreaPosition extends ChartAnnotationPosition {
        /** The x. */
        private final double x;
        /** The y. */
        private final double y;
        /** The name. */
        private final String name;

        /**
         * Initializes a new instance of the {@link AreaPosition} class.
         *
         * @param name the name
         * @param x    the x
         * @param y    the y
         */
        public AreaPosition(final String name, final double x, final double y) {
            this.name = name;
            this.x = x;
            this.y = y;
        }

        /***** <p/> {@inheritDoc} <p/> *****/
        @Override
        protected final void getPin(ChartEngine chart, PointF pin) {
            ChartArea area = null;

            // A null or empty name picks the first area. No areas or an unknown name puts the pin
            // at (0,0).
            if (chart.getAreas().size() > 0) {
                if (TextUtils.isEmpty(name)) {
                    area = chart.getAreas().get(0);
                } else {
                    area = chart.getAreas().get(name);
                }
            }

            if (null == area) {
                pin.set(0, 0);
            } else {
                final ChartTransform transform = ChartTransform.create(area);

                transform.getPoint(x, y, pin);
            }
        }
    }

    /**
     * Position given in pixels, relative to the chart, an area or a legend.
     */
    static final class AbsolutePosition extends ChartAnnotationPosition {
        /** The default anchor mode. Anchor point in the chart bounds system. */
        private static final int DEFAULT = 0;
        /** The area anchor mode. Anchor point in the chart area bounds system. */
        private static final int AREA = 1;
        /** The legend anchor mode. Anchor point in the chart legend bounds system. */
        private static final int LEGEND = 2;

        /** The anchor offset. */
        private PointF anchor;
        /** The target name. */
        private String targetName;
        /** The anchor type. */
        private int anchorMode;

        /**
         * Initializes a new instance of the {@link AbsolutePosition} class.
         *
         * @param anchor the anchor
         * @param type   the object type. Should be one of DEFAULT, AREA or LEGEND
         * @param name   the object name.
         */
        public AbsolutePosition(final PointF anchor, final String name, final int type) {
            // The anchor is kept by reference, so later changes to the caller's PointF show up on
            // the next draw.
            this.anchor = anchor;
            this.targetName = name;
            this.anchorMode = type;
        }

        public AbsolutePosition(final PointF anchor) {
            this(anchor, null, DEFAULT);
        }

        /***** <p/> {@inheritDoc} <p/> *****/
        @SuppressWarnings("MagicConstant")
        @Override
        protected final void getPin(ChartEngine chart, PointF pin) {
            // AREA and LEGEND add the anchor to the target's top-left corner. An unknown target
            // name or any other mode value leaves the pin unchanged.
            switch (anchorMode) {
                case DEFAULT: {
                    pin.set(anchor);
                    break;
                }
                case AREA: {
                    final ChartArea area = chart.getAreas().get(targetName);

                    if (null != area) {
                        final Rect rect = area.getBounds();

                        pin.set(rect.left + anchor.x, rect.top + anchor.y);
                    }

                    break;
                }
                case LEGEND: {
                    final ChartLegend legend = chart.getLegends().get(targetName);

                    if (null != legend) {
                        final Rect rect = legend.getBounds();

                        pin.set(rect.left + anchor.x, rect.top + anchor.y);
                    }

                    break;
                }
            }
        }
    }
}
