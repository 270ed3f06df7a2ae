package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.license.LicenseData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The chart: its areas, series, legends, titles and annotations, laid out in its bounds and drawn
 * on a canvas.
 */
public class ChartEngine extends XmlInflater {
	/** Notification: the series have changed. */
	static final int FLAG_SERIES = 16;
	/** Notification: points of a series have changed. */
	static final int FLAG_POINTS = 32;
	/** Notification: the areas have changed. */
	static final int FLAG_AREAS = 64;
	/** Notification: the annotations have changed. */
	static final int FLAG_ANNOTATIONS = 512;

	/** The licence, as {@link LicenseMessage} names it. */
	private static final String LICENSE_RESOURCE = "/assets/license.lic";
	/** Public key that licences are checked with. */
	private static final byte[] PUBLIC_EXPONENT = BigInteger.valueOf(65537).toByteArray();
	private static final byte[] PUBLIC_MODULUS = new BigInteger("bc9b049748349609fa962443dcf9cd5131d028fa5d4f4b2f2a91311029745adff8cce6688ce0539858c4af64dbd65cee"
			+ "7593496c06758199e017e4d833f42185f3cf898a246cd2ceb561fae82de527a50fce49c06f4fd54b73e160e0a331111f"
			+ "c7e9d84c705b6b992d99082a9a688a975d6133b2601ed16fa32167628b71c4fb9f326223b3c7b08b46bcf2bd70f41352"
			+ "d0c6cd839c93ede6c96ac8606556eebb483a70b95a4dcbebd8c78c400f716465c207d83f994b4c5dbb828ec9cb437204"
			+ "2ee5dc71306f94ccae6240ba512010312e0277d0ed2ee0d3c9b6bb174e244a8904242889eb2538ace418c74a9b0c5f92"
			+ "78bfc3d338a5f43f3cbcbad5242a8a3b", 16).toByteArray();

	private final ChartNamedCollection<ChartArea> m_areas;
	private final ChartNamedCollection<ChartSeries> m_series;
	private final ChartNamedCollection<ChartLegend> m_legends;
	private final ChartCollection<ChartTitle> m_titles;
	private final ChartCollection<ChartAnnotation> m_annotations;

	private final ArrayList<IInvalidateListener> m_invalidateListeners = new ArrayList<IInvalidateListener>();
	private final ArrayList<INotificationListener> m_notificationListeners = new ArrayList<INotificationListener>();

	private final Rect m_bounds = new Rect();
	private final ChartGraph m_graph = new ChartGraph();
	private final LicenseMessage m_licenseMessage;
	private ChartPalette m_palette = ChartPalette.Rainbow;
	private boolean m_hitTestEnabled = false;
	private final boolean m_antiAlias = true;
	private Handler m_handler = null;

	/** Redraws the chart when a drawable of a series or point changes. */
	public final Drawable.Callback DrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(final Drawable who) {
			invalidate(0);
		}

		@Override
		public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
			getHandler().postAtTime(what, who, when);
		}

		@Override
		public void unscheduleDrawable(final Drawable who, final Runnable what) {
			getHandler().removeCallbacks(what, who);
		}
	};

	/**
	 * Creates an empty chart.
	 */
	public ChartEngine() {
		m_areas = new ChartNamedCollection<ChartArea>(attacher(ChartArea::setChart, FLAG_AREAS));
		m_series = new ChartNamedCollection<ChartSeries>(attacher(ChartSeries::setChart, FLAG_SERIES));
		// the series without a legend name go to the first legend: the legends' adapters rebuild
		m_legends = new ChartNamedCollection<ChartLegend>(attacher(ChartLegend::setChart, FLAG_SERIES));
		m_titles = new ChartCollection<ChartTitle>(attacher(ChartTitle::setChart, 0));
		m_annotations = new ChartCollection<ChartAnnotation>(attacher((annotation, chart) -> { }, FLAG_ANNOTATIONS));

		m_licenseMessage = LicenseMessage.create(readLicense());
	}

	/** Reads the licence; one that cannot be read counts as none. */
	private static LicenseData readLicense() {
		try {
			return LicenseData.fromPackage(ChartEngine.class, LICENSE_RESOURCE, LICENSE_RESOURCE, PUBLIC_EXPONENT,
					PUBLIC_MODULUS);
		} catch (final RuntimeException e) {
			return null;
		}
	}

	/**
	 * Creates a chart from XML: a root tag whose child tags, area, series, legend and title, make
	 * the parts of the chart.
	 *
	 * @param res    the resources that drawables are loaded from
	 * @param parser the parser, before or at the root tag
	 */
	public ChartEngine(final Resources res, final XmlPullParser parser) {
		this();

		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
				event = parser.next();
			}

			if (event == XmlPullParser.START_TAG) {
				inflate(this, res, parser);
			}
		} catch (final XmlPullParserException e) {
			throw new RuntimeException(e);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected XmlInflater inflateBeginTag(final String name) {
		if ("area".equalsIgnoreCase(name)) {
			final ChartArea area = new ChartArea();
			m_areas.add(area);
			return area;
		}

		if ("series".equalsIgnoreCase(name)) {
			final ChartSeries series = new ChartSeries();
			m_series.add(series);
			return series;
		}

		if ("legend".equalsIgnoreCase(name)) {
			final ChartLegend legend = new ChartLegend();
			m_legends.add(legend);
			return legend;
		}

		if ("title".equalsIgnoreCase(name)) {
			final ChartTitle title = new ChartTitle();
			m_titles.add(title);
			return title;
		}

		return null;
	}

	@Override
	protected ChartEngine getChart() {
		return this;
	}

	/**
	 * Makes the listener of a collection: it gives each element added the chart, takes it from each
	 * element removed, and tells the notification listeners the flags.
	 */
	private <T> ChartCollection.IChangeListener<T> attacher(final BiConsumer<T, ChartEngine> setChart, final int flags) {
		return new ChartCollection.IChangeListener<T>() {
			@Override
			public void onChanged(final T added, final T removed, final int index) {
				if (removed != null) {
					setChart.accept(removed, null);
				}
				if (added != null) {
					setChart.accept(added, ChartEngine.this);
				}
				invalidate(flags);
			}
		};
	}

	/** Gets the areas. */
	public ChartNamedCollection<ChartArea> getAreas() {
		return m_areas;
	}

	/** Gets the series. */
	public ChartNamedCollection<ChartSeries> getSeries() {
		return m_series;
	}

	/** Gets the legends. */
	public ChartNamedCollection<ChartLegend> getLegends() {
		return m_legends;
	}

	/** Gets the titles. */
	public ChartCollection<ChartTitle> getTitles() {
		return m_titles;
	}

	/** Gets the annotations. */
	public ChartCollection<ChartAnnotation> getAnnotations() {
		return m_annotations;
	}

	/** Gets the palette that series and points without a colour take their colours from. */
	public ChartPalette getPalette() {
		return m_palette;
	}

	/** Sets the palette that series and points without a colour take their colours from. */
	public void setPalette(final ChartPalette value) {
		m_palette = value;
		invalidate(0);
	}

	/** Gets whether shapes and text are drawn anti-aliased. */
	public boolean getAntiAlias() {
		return m_antiAlias;
	}

	/** Gets whether hit testing is enabled. */
	public boolean isHitTestEnabled() {
		return m_hitTestEnabled;
	}

	/** Enables or disables hit testing; the series leave their regions while it is enabled. */
	public void setHitTestEnabled(final boolean value) {
		m_hitTestEnabled = value;
		invalidate(0);
	}

	/**
	 * Collects what lies at a point: axes and series points of the areas, items of the legends.
	 *
	 * @return the objects; empty while hit testing is disabled
	 */
	public List<Object> hitTest(final int x, final int y) {
		final ArrayList<Object> result = new ArrayList<Object>();

		if (m_hitTestEnabled) {
			for (final ChartArea area : m_areas) {
				result.addAll(area.hitTest(x, y));
			}

			for (final ChartLegend legend : m_legends) {
				final ChartLegendItem item = legend.isVisible() ? legend.hitTest(x, y) : null;
				if (item != null) {
					result.add(item);
				}
			}
		}

		return result;
	}

	/** Adds a listener told when the chart must be redrawn. */
	public void addInvalidateListener(final IInvalidateListener listener) {
		m_invalidateListeners.add(listener);
	}

	/** Removes a listener told when the chart must be redrawn. */
	public void removeInvalidateListener(final IInvalidateListener listener) {
		m_invalidateListeners.remove(listener);
	}

	/** Adds a listener told about changes of the chart's content. */
	public void addNotificationListener(final INotificationListener listener) {
		m_notificationListeners.add(listener);
	}

	/** Removes a listener told about changes of the chart's content. */
	public void removeNotificationListener(final INotificationListener listener) {
		m_notificationListeners.remove(listener);
	}

	/**
	 * Tells the notification listeners what has changed, then has the chart redrawn.
	 *
	 * @param flags 16 series, 32 points, 64 areas, 512 annotations; 0 only redraws
	 */
	public void invalidate(final int flags) {
		if ((flags & (FLAG_SERIES | FLAG_POINTS)) != 0) {
			// stacked and side by side series take their ranges from the others
			for (final ChartSeries series : m_series) {
				series.invalidate();
			}
		}

		if (flags != 0) {
			for (final INotificationListener listener : new ArrayList<INotificationListener>(m_notificationListeners)) {
				listener.onNotify(flags);
			}
		}

		for (final IInvalidateListener listener : new ArrayList<IInvalidateListener>(m_invalidateListeners)) {
			listener.onInvalidate();
		}
	}

	/** Gets the bounds of the chart. */
	public Rect getBounds() {
		return m_bounds;
	}

	/** Sets the bounds of the chart and lays it out. */
	public void setBounds(final int left, final int top, final int right, final int bottom) {
		m_bounds.set(left, top, right, bottom);
		layout();
	}

	/**
	 * Lays the chart out: titles, then legends, dock at their side, each in a strip of its measured
	 * size; the areas share the rest. A part with its own bounds is laid out in them.
	 */
	private void layout() {
		final Rect rest = new Rect(m_bounds);
		final ArrayList<ChartLayoutElement> elements = new ArrayList<ChartLayoutElement>(m_titles);
		elements.addAll(m_legends);

		for (final ChartLayoutElement element : elements) {
			if (!element.isVisible()) {
				continue;
			}

			if (!element.isAutoLayout()) {
				// measured and laid out in its own bounds, it takes no strip from the rest
				final Rect own = new Rect(element.m_ownBounds);
				element.measure(new Point(own.width(), own.height()));
				element.layout(own);
				continue;
			}

			final Point size = new Point(rest.width(), rest.height());
			element.measure(size);

			final Rect strip = new Rect(rest);
			switch (element.getDock()) {
				case Left:
					strip.right = rest.left = Math.min(rest.right, rest.left + size.x);
					break;
				case Right:
					strip.left = rest.right = Math.max(rest.left, rest.right - size.x);
					break;
				case Top:
					strip.bottom = rest.top = Math.min(rest.bottom, rest.top + size.y);
					break;
				default:
					strip.top = rest.bottom = Math.max(rest.top, rest.bottom - size.y);
					break;
			}

			element.layout(strip);
		}

		final ArrayList<ChartArea> areas = new ArrayList<ChartArea>();
		for (final ChartArea area : m_areas) {
			if (area.isAutoLayout()) {
				areas.add(area);
			}
		}

		// auto areas are stacked from top to bottom
		for (int i = 0, count = areas.size(); i < count; i++) {
			final int top = rest.top + rest.height() * i / count;
			final int bottom = rest.top + rest.height() * (i + 1) / count;

			areas.get(i).layout(new Rect(rest.left, top, rest.right, bottom));
		}
	}

	/**
	 * Lays the chart out and draws the areas, legends, titles and annotations, and the licence
	 * message over them.
	 *
	 * @param canvas the canvas
	 */
	public void draw(final Canvas canvas) {
		// legends and titles change their size without telling the chart
		layout();

		m_graph.configure(m_antiAlias, false);
		m_graph.attachCanvas(canvas, m_bounds);

		for (final ChartArea area : m_areas) {
			area.draw(canvas);
		}

		for (final ChartLegend legend : m_legends) {
			if (legend.isVisible()) {
				legend.draw(canvas);
			}
		}

		for (final ChartTitle title : m_titles) {
			if (title.isVisible()) {
				title.draw(canvas);
			}
		}

		for (final ChartAnnotation annotation : m_annotations) {
			if (annotation.getPosition() != null) {
				annotation.draw(canvas, this);
			}
		}

		m_graph.finish();

		if (m_licenseMessage != null) {
			m_licenseMessage.draw(canvas, m_bounds);
		}
	}

	/** Gets the graph that the chart types draw with. */
	ChartGraph getGraph() {
		return m_graph;
	}

	private Handler getHandler() {
		if (m_handler == null) {
			m_handler = new Handler(Looper.getMainLooper());
		}

		return m_handler;
	}
}
