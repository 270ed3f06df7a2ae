package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * Gesture listener that pans chart areas on scroll and fling gestures.
 */
@SuppressWarnings("UnusedDeclaration")
public class ChartGestureListener implements GestureDetector.OnGestureListener {
    /** none flag. */
    public static final int NONE_FLAG = 0;
    /** The Constant VERTICAL_PANNING_FLAG. */
    public static final int VERTICAL_PANNING_FLAG = 1 << 0;
    /** The Constant HORIZONTAL_PANNING_FLAG. */
    public static final int HORIZONTAL_PANNING_FLAG = 1 << 1;
    /** run animated panning on fling gesture. */
    public static final int ANIMATED_PANNING_FLAG = 1 << 2;
    /** controller internal flags. */
    protected int m_flags = VERTICAL_PANNING_FLAG | HORIZONTAL_PANNING_FLAG | ANIMATED_PANNING_FLAG;
    /** The m_chart. */
    protected final ChartView m_chart;

    /** The fling animator. */
    private final FlingAnimator flingAnimator;

    /**
     * Initializes a new instance of the {@link ChartGestureListener} class.
     *
     * @param chartParam the m_chart param
     */
    public ChartGestureListener(final ChartView chartParam) {
        // Both panning directions and animation.
        this(chartParam, VERTICAL_PANNING_FLAG | HORIZONTAL_PANNING_FLAG | ANIMATED_PANNING_FLAG);
    }

    /**
     * Initializes a new instance of the {@link ChartGestureListener} class.
     *
     * @param chartParam the m_chart param
     * @param flagsParam the m_flags param
     */
    public ChartGestureListener(final ChartView chartParam, final int flagsParam) {
        m_chart = chartParam;
        m_flags = flagsParam;
        // The scroller inside the animator is built from the view's context, so the view must
        // exist before the listener.
        flingAnimator = new FlingAnimator(m_chart.getContext());
    }

    /**
     * Handle chart panning gestures.
     *
     * @param flags panning flags mask.
     */
    public void setFlags(int flags) {
        m_flags = flags;
    }

    /**
     * Handle chart panning gestures.
     */
    public int getFlags() {
        return m_flags;
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    public boolean onDown(final MotionEvent e) {
        // Returning true claims the down event so the detector keeps sending scroll and fling
        // events; with every flag cleared the view ignores touches.
        return m_flags != NONE_FLAG;
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // A fling is animated only when the animation bit and at least one direction bit are set;
        // otherwise the event is left unhandled.
        final boolean animated = (m_flags & ANIMATED_PANNING_FLAG) != 0;
        final boolean horizontal = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
        final boolean vertical = (m_flags & VERTICAL_PANNING_FLAG) != 0;

        // handle enabled scrolling only
        if (animated && (horizontal || vertical)) {
            // find area of the current touch point
            final ChartArea area = getAreaAtPoint(m_chart, (int) e1.getX(), (int) e1.getY(), CoordinateSystem.Cartesian);

            // handle this area only
            if (null != area) {
                // An axis left null is skipped by the animator, so only the enabled directions
                // move.
                ChartAxis xAxis = null;
                ChartAxis yAxis = null;

                if (horizontal) {
                    xAxis = area.getDefaultXAxis();
                }

                if (vertical) {
                    yAxis = area.getDefaultYAxis();
                }

                // just run fling action
                // reverse X velocity
                flingAnimator.stop();
                // The signs match onScroll: a rightward swipe lowers the X zoom position and a
                // downward swipe raises the Y zoom position.
                flingAnimator.fling(xAxis, yAxis, -velocityX, velocityY);

                return true;
            }
        }

        return false;
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    public void onLongPress(final MotionEvent e) {
        // do nothing
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Any scroll first cancels a running fling, so the two never write the zoom position at
        // the same time.
        final boolean horizontal = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
        final boolean vertical = (m_flags & VERTICAL_PANNING_FLAG) != 0;

        // stop running fling animation
        flingAnimator.stop();

        // handle enabled scrolling only
        if ((horizontal || vertical)) {
            // find area of the current touch point
            final ChartArea area = getAreaAtPoint(m_chart, (int) e1.getX(), (int) e1.getY(), CoordinateSystem.Cartesian);

            // handle this area only
            if (null != area) {
                // Offsets are fractions of the series area, so dragging across its full width
                // moves the axis by one zoom window. For example, width 400 and distanceX -100
                // (finger moved right) give offset 0.25, and the position drops by a quarter of
                // the zoom size.
                final Rect seriesBounds = area.getSeriesBounds();

                // move position
                if (horizontal) {
                    moveAxis(area.getDefaultXAxis(), -distanceX / seriesBounds.width());
                }

                if (vertical) {
                    moveAxis(area.getDefaultYAxis(), distanceY / seriesBounds.height());
                }

                // The scroll is consumed once an area is hit, even when its axes are not zoomed
                // and nothing moves.
                return true;
            }
        }

        return false;
    }

    /***** <p/> {@inheritDoc} <p/> */
    public void onShowPress(final MotionEvent e) {
        // do nothing
    }

    /***** <p/> {@inheritDoc} <p/> */
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    /**
     * Gets the area at point.
     *
     * @param chart       the m_chart to search in
     * @param x           the x
     * @param y           the y
     * @param coordinates the coordinates
     * @return null if no area found.
     */
    protected static ChartArea getAreaAtPoint(final ChartView chart, final int x, final int y, final CoordinateSystem coordinates) {
        // find area
        for (final ChartArea area : chart.getAreas()) {
            // The first area in collection order whose bounds contain the point wins. A null
            // coordinate system matches any area.
            if (area.getBounds().contains(x, y)) {
                if (null == coordinates || coordinates == area.getCoordinateSystem()) {
                    return area;
                }
            }
        }

        return null;
    }

    /**
     * Moves axis by specified offset.
     *
     * @param axis   the axis
     * @param offset zoom field offset, where 1.0 means one zoom field length.
     */
    protected static void moveAxis(final ChartAxis axis, final float offset) {
        final ChartAxisScale scale = axis.getScale();

        // A NaN zoom size means the axis is not zoomed, so there is no window to move.
        final double zoomSize = scale.getZoomSize();

        // we can move scale just if it is Zoomed
        if (!Double.isNaN(zoomSize)) {
            final double direction = (-offset) * zoomSize;
            // The window is held inside the real range. With range 0..100 and zoom 20, a position
            // of 90 becomes 80, so the window ends at the maximum.
            final double position = MathUtils.clamp(scale.getZoomPosition() + direction, scale.getRealMinimum(), scale.getRealMaximum() - zoomSize);

            scale.setZoomPosition(position);
        }
    }

    /**
     * The {@link ChartGestureListener.FlingAnimator} class. Handles fling gesture movement animation.
     */
    final class FlingAnimator implements Runnable {
        /** The Scroller. */
        private final Scroller scroller;
        /** The x range in pixels. */
        private int xRange = 0;
        /** The y range in pixels. */
        private int yRange = 0;
        /** The x scale. */
        private ChartAxisScale xScale = null;
        /** The y scale. */
        private ChartAxisScale yScale = null;

        /**
         * Initializes a new instance of the {@link ChartGestureListener.FlingAnimator} class.
         *
         * @param context the context
         */
        public FlingAnimator(Context context) {
            scroller = new Scroller(context);
        }

        /**
         * Flings.
         *
         * @param xAxis the xAxis
         * @param yAxis the yAxis
         * @param vX    the X-direction velocity
         * @param vY    the Y-direction velocity.
         */
        public final void fling(final ChartAxis xAxis, final ChartAxis yAxis, final float vX, final float vY) {
            // onFling calls stop first, which zeroes both ranges, so a disabled axis gets start 0
            // and range 0 and the scroller cannot move it.
            int startX = 0;
            int startY = 0;

            if (null != xAxis) {
                xScale = xAxis.getScale();
                // The pixel range is the axis length scaled by realSize/zoomSize. For example, a
                // 300 px axis with real size 100 and zoom 25 gives 1200 px.
                xRange = rangeInPixels(xAxis.getBounds().width(), xScale);

                startX = positionInPixels(xScale, xRange);
            }

            if (null != yAxis) {
                yScale = yAxis.getScale();
                yRange = rangeInPixels(yAxis.getBounds().height(), yScale);

                startY = positionInPixels(yScale, yRange);
            }

            // setup animator
            scroller.fling(startX, startY, (int) vX, (int) vY
                    , 0, xRange   // X
                    , 0, yRange); // Y

            // Each posted run advances the animation by one step on the view's message queue.
            m_chart.post(this);
        }

        /**
         * Stops animation.
         */
        public final void stop() {
            // stop animation
            if (!scroller.isFinished()) {
                // After an abort the scroller reports finished, so a run already posted stops
                // without posting again.
                scroller.abortAnimation();
            }

            xScale = null;
            yScale = null;

            xRange = 0;
            yRange = 0;
        }

        /**
         * Calculates scale range in pixels.
         *
         * @param pixels the axis calculated length in pixels.
         * @param scale  the axis scale.
         * @return scale range in pixels.
         */
        private static int rangeInPixels(final float pixels, final ChartAxisScale scale) {
            if (null != scale) {
                // panning is available only for zoomed axis
                if (!Double.isNaN(scale.getZoomSize())) {
                    // Returns 0 for a null scale or an unzoomed axis, which pins that direction of
                    // the fling.
                    return (int) (pixels * scale.getRealSize() / scale.getZoomSize());
                }
            }

            return 0;
        }

        /**
         * Calculates scale current position in pixels.
         *
         * @param scale      the scale
         * @param rangeLimit the range limit
         * @return scale current position in pixels.
         */
        private static int positionInPixels(final ChartAxisScale scale, final int rangeLimit) {
            if (null != scale) {
                if (!Double.isNaN(scale.getZoomSize())) {
                    // Maps the zoom position onto 0..rangeLimit. With min 0, real size 100, zoom
                    // 25 and position 37.5, 1200 px gives 600.
                    return (int) (rangeLimit * (scale.getZoomPosition() - scale.getRealMinimum())
                            / (scale.getRealSize() - scale.getZoomSize()));
                }
            }

            return 0;
        }

        /**
         * Updates axis Zoom position from pixel position.
         *
         * @param scale      the axis scale object.
         * @param pixelPos   position in pixels.
         * @param rangeLimit range limit in pixels.
         */
        private static void setPositionFromPixels(ChartAxisScale scale, int pixelPos, int rangeLimit) {
            if (null != scale && !Double.isNaN(scale.getZoomSize())) {
                final double direction = scale.getRealMaximum() - scale.getRealMinimum() - scale.getZoomSize();
                // This is the inverse of positionInPixels: 600 of 1200 px over a span of 75 gives
                // 37.5.
                final double position = scale.getRealMinimum() + (pixelPos * direction / rangeLimit);

                scale.setZoomPosition(position);
            }
        }

        @Override
        public final void run() {
            // Posts itself again only while the scroller is still moving, so the loop ends when
            // the fling finishes or is aborted.
            if (scroller.computeScrollOffset()) {
                if (null != xScale) {
                    setPositionFromPixels(xScale, scroller.getCurrX(), xRange);
                }

                if (null != yScale) {
                    setPositionFromPixels(yScale, scroller.getCurrY(), yRange);
                }

                m_chart.post(this);
            }
        }
    }
}
