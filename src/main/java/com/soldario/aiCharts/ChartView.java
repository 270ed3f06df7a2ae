package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Base.IInvalidateListener;

import java.util.List;

/**
 * The {@link com.soldario.aiCharts.ChartView} class is android-view for displaying charts.
 */
public class ChartView extends View {

    /** The Constant PANNING_NONE. */
    public static final int PANNING_NONE = ChartGestureListener.NONE_FLAG;
    /** Enable panning of Y axis. */
    public static final int PANNING_VERTICAL = ChartGestureListener.VERTICAL_PANNING_FLAG | ChartGestureListener.ANIMATED_PANNING_FLAG;
    /** Enable panning of X axis. */
    public static final int PANNING_HORIZONTAL = ChartGestureListener.HORIZONTAL_PANNING_FLAG | ChartGestureListener.ANIMATED_PANNING_FLAG;
    /** Enable both X and Y axises panning. */
    public static final int PANNING_BOTH = PANNING_HORIZONTAL | PANNING_VERTICAL;

    // ##############################################
    // # Private fields
    // ##############################################

    /** The chart to display. */
    private ChartEngine chart = null;

    /** The OnGestureListener reference. */
    private GestureDetector gestureDetector;
    /** The chart pan detector. */
    private ChartGestureListener panListener;

    /** The invalidate event listener. */
    private final IInvalidateListener invalidateListener = new IInvalidateListener() {
        /***** <p/> {@inheritDoc} <p/> *****/
        @Override
        public void onInvalidate() {
            // Any invalidation reported by the engine schedules a redraw of this view.
            ChartView.this.invalidate();
        }
    };

    /**
     * Initializes a new instance of the {@link ChartView} class.
     *
     * @param context - context.
     */
    public ChartView(Context context) {
        this(context, null);
    }

    /**
     * Initializes a new instance of the {@link ChartView} class.
     *
     * @param context    - context.
     * @param chartResId the chart res id
     */
    public ChartView(Context context, int chartResId) {
        // A defStyle of -1 and a null attribute set mean only the resource id decides the chart.
        this(context, null, -1, chartResId);
    }

    /**
     * Initializes a new instance of the {@link ChartView} class.
     *
     * @param context - context.
     * @param attrs   - AttributeSet with aiCharts attributes.
     */
    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Initializes a new instance of the {@link ChartView} class.
     *
     * @param context  - context.
     * @param attrs    - AttributeSet with aiCharts attributes.
     * @param defStyle the def style
     */
    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        // A resource id of -1 means no resource: an empty engine is created unless the layout
        // attribute supplies one.
        this(context, attrs, defStyle, -1);
    }

    /**
     * Initializes a new instance of the {@link ChartView} class.
     *
     * @param context  - context.
     * @param attrs    - AttributeSet with aiCharts attributes.
     * @param defStyle the def style
     * @param resId    the res id
     */
    private ChartView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle);

        //
        // read from attributes
        if (null != attrs) {
            // The "chart" attribute is read with no namespace, so in layout XML it must be written
            // without a prefix. When present, it replaces the resId argument.
            resId = attrs.getAttributeResourceValue(null, "chart", resId);
        }

        //
        // restore from the resource
        if (resId != -1) {
            // Both branches set a chart, so every constructor leaves a non-null engine.
            setChart(resId);
        } else {
            setChart(new ChartEngine());
        }
    }

    /**
     * Gestures to manipulate chart.
     *
     * @param detector the detector to set
     */
    public void setGestureDetector(final GestureDetector detector) {
        gestureDetector = detector;
    }

    /**
     * Gestures to manipulate chart.
     *
     * @param listener the listener to set
     */
    public void setGestureDetector(final GestureDetector.OnGestureListener listener) {
        // Wraps the listener in a new detector; the listener created by setPanning is no longer
        // fed events.
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    /**
     * Gestures to manipulate chart.
     *
     * @return the gesture detector.
     */
    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * Handle chart panning gestures.
     *
     * @param panningFlags panning flags mask.
     */
    public void setPanning(int panningFlags) {
        //noinspection VariableNotUsedInsideIf
        if (null == gestureDetector) {
            // create internal listener
            panListener = new ChartGestureListener(this);
            // create detector (default one) for internal listener
            gestureDetector = new GestureDetector(getContext(), panListener);
        }

        // a caller's own detector keeps the events; the internal listener keeps the flags
        if (null == panListener) {
            panListener = new ChartGestureListener(this);
        }

        // update listener configuration
        panListener.setFlags(panningFlags);
    }

    /**
     * Gets the {@link ChartEngine}.
     *
     * @return the chart
     */
    public ChartEngine getChart() {
        return chart;
    }

    /**
     * Sets the {@link ChartEngine}.
     *
     * @param value the new chart
     */
    public void setChart(final ChartEngine value) {
        // Null is rejected, so once constructed the view always holds an engine.
        if (value == null) {
            throw new NullPointerException("chart");
        }

        // Setting the same engine does nothing. Otherwise the invalidate listener moves from the
        // old engine to the new one, so only the current engine triggers redraws.
        if (chart != value) {
            if (null != chart) {
                chart.removeInvalidateListener(invalidateListener);
            }

            chart = value;

            if (null != chart) {
                chart.addInvalidateListener(invalidateListener);
            }

            // The layout pass is what pushes the view bounds into the new engine through onLayout.
            requestLayout();
        }
    }

    /**
     * Sets the chart.
     *
     * @param resId the chart resource id.
     */
    public void setChart(final int resId) {
        Resources res = getResources();
        // An invalid id throws Resources.NotFoundException before the current chart is replaced.
        XmlResourceParser parser = res.getXml(resId);

        setChart(new ChartEngine(res, parser));
    }

    /**
     * Gets the color palette.
     *
     * @return the palette
     */
    public ChartPalette getPalette() {
        if (null != chart) {
            return chart.getPalette();
        }

        return null;
    }

    /**
     * Sets the color palette.
     *
     * @param value the new palette
     */
    public void setPalette(final ChartPalette value) {
        if (null != chart) {
            chart.setPalette(value);
        }
    }

    /**
     * Enables and disables hit testing. Hit testing enables getting of data items under pointer coordinates.
     *
     * @param value the new hit test enabled
     */
    public void setHitTestEnabled(boolean value) {
        if (null != chart) {
            chart.setHitTestEnabled(value);
        }
    }

    /**
     * Checks for hit test is enabled.
     *
     * @return the boolean
     */
    public boolean isHitTestEnabled() {
        // Reports false when no engine is set.
        return (null != chart) && chart.isHitTestEnabled();
    }

    /**
     * Hit test.
     *
     * @param x the x
     * @param y the y
     * @return the list
     */
    public List<Object> hitTest(int x, int y) {
        if (null != chart) {
            return chart.hitTest(x, y);
        }

        return null;
    }

    /**
     * Adds the area.
     *
     * @return the chart area.
     * @deprecated
     */
    @Deprecated
    public ChartArea addArea() {
        // Returns null when there is no engine; otherwise the new area is appended to the engine's
        // areas.
        ChartArea area = null;

        if (null != chart) {
            area = new ChartArea();
            chart.getAreas().add(area);
        }

        return area;
    }

    /**
     * Gets list of chart areas.
     *
     * @return the areas list.
     */
    public ChartNamedCollection<ChartArea> getAreas() {
        if (null != chart) {
            return chart.getAreas();
        }

        return null;
    }

    /**
     * Gets the series.
     *
     * @return the series
     */
    public ChartNamedCollection<ChartSeries> getSeries() {
        if (null != chart) {
            return chart.getSeries();
        }

        return null;
    }

    /**
     * Gets the legends.
     *
     * @return the legends
     */
    public ChartNamedCollection<ChartLegend> getLegends() {
        if (null != chart) {
            return chart.getLegends();
        }

        return null;
    }

    /**
     * Gets the titles.
     *
     * @return the titles
     */
    public ChartCollection<ChartTitle> getTitles() {
        if (null != chart) {
            return chart.getTitles();
        }

        return null;
    }

    /**
     * Gets the annotations.
     *
     * @return the annotations
     */
    public ChartCollection<ChartAnnotation> getAnnotations() {
        if (null != chart) {
            return chart.getAnnotations();
        }

        return null;
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a detector is set, its result replaces the default View touch handling for every
        // event.
        if (null != gestureDetector) {
            return gestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    @Override
    protected void onDraw(Canvas canvas) {
        // The chart is drawn before super.onDraw, so anything the base View draws here lands on
        // top.
        if (null != chart) {
            chart.draw(canvas);
        }

        super.onDraw(canvas);
    }

    /***** <p/> {@inheritDoc} <p/> *****/
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (null != chart) {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            // These are the inner right and bottom edges in local coordinates. For example, left
            // 100, right 600 and padding 10 give 490.
            int innerRight = right - left - getPaddingRight();
            int innerBottom = bottom - top - getPaddingBottom();

            chart.setBounds(paddingLeft, paddingTop, innerRight, innerBottom);
        }

        super.onLayout(changed, left, top, right, bottom);
    }
}
