package com.soldario.aiCharts.Base;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Provides the list of LegendItem for Legend.<br/>
 * 
 * In case you implement your own implementation of this class please note that
 * you will be responsible to provide properly initialized ChartLegendItems.<br/>
 * 
 */
public abstract class LegendItemsProvider {
	/** The legend instance which manages this provider. */
	protected ChartLegend m_legend;

	/** The items adapter. Used to generate the items from metadata. */
	protected final IItemBinder<ChartLegendItem> m_itemsFactory;

	/** The materialized legend items. */
	protected final Vector<ChartLegendItem> m_legendItems = new Vector<ChartLegendItem>();

	/**
	 * Specialized <LegendItemsProvider> for the specified series. The legend 
	 * has items for each series.
	 * 
	 */
	public static final class SeriesItemsProvider extends LegendItemsProvider {
		/**
		 * Initializes a new instance of the SeriesItemsProvider class.
		 */
		public SeriesItemsProvider() {
			this(ChartLegendItemsBinder.Instance);
		}

		/**
		 * Initializes a new instance of the SeriesItemsProvider class.
		 * 
		 * @param itemsFactory
		 *            The Legend Items adapter.
		 */
		public SeriesItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
			super(itemsFactory);
		}

		/**
		 * Gets the source items.
		 * 
		 * @return The source collection
		 */
		@Override
		protected List<?> getSourceItems() {
			return getCorrespondingSeries();
		}

		@Override
		boolean needUpdate(final int propertyKey) {
			// Refreshes only when the series have changed.
			return (propertyKey & ChartEngine.FLAG_SERIES) == ChartEngine.FLAG_SERIES;
		}
	}

	/**
	 * Legend based on the Value of the Specified series. The legend has items for each Value.
	 *
	 */
	public static final class PointItemsProvider extends LegendItemsProvider {
		/**
		 * Initializes a new instance of the PointItemsProvider class.
		 */
		public PointItemsProvider() {
			this(ChartLegendItemsBinder.Instance);
		}

		/**
		 * Initializes a new instance of the PointItemsProvider class.
		 * 
		 * @param itemsFactory
		 *            The factory which is used to construct instances of
		 *            <seealso cref="ChartLegendItem"/> inside provider.
		 */
		public PointItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
			super(itemsFactory);
		}

		/**
		 * Gets the source items.
		 * 
		 * @return The source collection
		 */
		@Override
		protected List<?> getSourceItems() {
			final ArrayList<ChartPoint> points = new ArrayList<ChartPoint>();

			for (final ChartSeries series : getCorrespondingSeries()) {
				// Points of all matching series are concatenated in series order.
				points.addAll(series.getPoints().m_points);
			}

			return points;
		}

		@Override
		boolean needUpdate(final int propertyKey) {
			// Reacts to point changes as well as series changes, so it refreshes in more cases than
			// SeriesItemsProvider.
			return (propertyKey & ChartEngine.FLAG_POINTS) == ChartEngine.FLAG_POINTS ||
					(propertyKey & ChartEngine.FLAG_SERIES) == ChartEngine.FLAG_SERIES;
		}
	}

	/**
	 * Smart legend provider. The provider smartly handles case when only one
	 * series is 
	 * available per one legend. In such case it builds/asssigns items per 
	 * points.<br/>
	 * 
	 */
	public static final class SmartItemsProvider extends LegendItemsProvider {
		/**
		 * Initializes a new instance of the SmartItemsProvider class.
		 */
		public SmartItemsProvider() {
			this(ChartLegendItemsBinder.Instance);
		}

		/**
		 * Initializes a new instance of the SmartItemsProvider class.
		 * 
		 * @param itemsFactory
		 *            The factory which is used to construct instances of
		 *            <seealso cref="ChartLegendItem"/> inside provider.
		 */
		public SmartItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
			super(itemsFactory);
		}

		/**
		 * Gets the source items.
		 * 
		 * @return The source collection
		 */
		@Override
		protected List<?> getSourceItems() {
			final ArrayList<ChartSeries> series = getCorrespondingSeries();

			if (series.size() == 1) {
				// A single series lists its points, taken from the series' own point list.
				return series.get(0).getPoints().m_points;
			}
			else if (series.size() > 0) {
				// Several series list the series themselves.
				return series;
			}

			// No series: the base returns null, so getLegendItems keeps the previous items.
			return super.getSourceItems();
		}

		@Override
		boolean needUpdate(final int propertyKey) {
			return (propertyKey & ChartEngine.FLAG_POINTS) == ChartEngine.FLAG_POINTS ||
					(propertyKey & ChartEngine.FLAG_SERIES) == ChartEngine.FLAG_SERIES;
		}
	}

	/**
	 * Annotation specialized provider.
	 *
	 */
	public static final class AnnotationItemsProvider extends LegendItemsProvider {
		/**
		 * Initializes a new instance of the AnnotationItemsProvider class.
		 */
		public AnnotationItemsProvider() {
			this(ChartLegendItemsBinder.Instance);
		}

		/**
		 * Initializes a new instance of the AnnotationItemsProvider class.
		 * 
		 * @param itemsFactory
		 *            The factory which is used to construct instances of
		 *            <seealso cref="ChartLegendItem"/> inside provider.
		 */
		public AnnotationItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
			super(itemsFactory);
		}

		/**
		 * Gets the source items.
		 * 
		 * @return The source collection; annotations collection.
		 */
		@Override
		protected List<?> getSourceItems() {
			// Requires the legend to be set; the chart's annotation list is used directly as the
			// source.
			return m_legend.getChart().getAnnotations();
		}

		@Override
		boolean needUpdate(final int propertyKey) {
			// Refreshes only when the annotations have changed.
			return (propertyKey & ChartEngine.FLAG_ANNOTATIONS) == ChartEngine.FLAG_ANNOTATIONS;
		}
	}

	/**
	 * Specialized provider which provide the implementation for T data type.
	 * <b>Note:</b> Item Factory support binding to the declared or parent's type
	 * supported by the factory.
	 * 
	 * @param <T> Generic
	 */
	public static final class CustomItemsProvider<T> extends LegendItemsProvider {
		/** The container with custom items. */
		protected final ChartCollection<T> m_items = new ChartCollection<T>(
				new ChartCollection.IChangeListener<T>() {
					/**
					 * Notify classes about changes in real-time.
					 *
					 * @param added
					 *            the added
					 * @param removed
					 *            the removed
					 * @param index
					 *            the index
					 */
					public void onChanged(final T added, final T removed, final int index) {
						// update the instance
						if (m_legend != null) {
							// Any add or remove in the custom items redraws the chart, but only
							// while a legend is attached.
							m_legend.invalidateChart(true);
						}
					}
				});

		/**
		 * Initializes a new instance of the CustomItemsProvider class.
		 */
		public CustomItemsProvider() {
			this(null, ChartLegendItemsBinder.Instance);
		}

		/**
		 * Initializes a new instance of the CustomItemsProvider class.
		 * 
		 * @param items
		 *            The collection of items.
		 */
		public CustomItemsProvider(final Collection<T> items) {
			this(items, ChartLegendItemsBinder.Instance);
		}

		/**
		 * Initializes a new instance of the CustomItemsProvider class.
		 * 
		 * @param items
		 *            The collection of items.
		 * @param itemsFactory
		 *            The factory which is used to construct instances of
		 *            <seealso cref="ChartLegendItem"/> inside provider.
		 */
		public CustomItemsProvider(final Collection<T> items,
				final IItemBinder<ChartLegendItem> itemsFactory) {
			super(itemsFactory);

			if (items != null) {
				// Initial items are added while m_legend is still null, so they trigger no
				// invalidation.
				m_items.addAll(items);
			}
		}

		/**
		 * Gets the generic collection with items.
		 * 
		 * @return The items collection.
		 */
		public List<T> getItems() {
			return m_items;
		}

		/**
		 * Gets the source items.
		 * 
		 * @return The source collection
		 */
		@Override
		protected List<?> getSourceItems() {
			return m_items;
		}
	}

	/**
	 * Provides the grouping of the several inline providers.
	 * <b>Note:</b> The items order is preserved. 
	 * 
	 */
	public static final class GroupItemsProvider extends LegendItemsProvider {
		private final LegendItemsProvider[] m_providers;

		/**
		 * Initializes a new instance of the GroupItemsProvider class.
		 * 
		 * @param itemProviders
		 *            The item providers.
		 */
		public GroupItemsProvider(final LegendItemsProvider... itemProviders) {
			// The group never binds items itself, so it keeps a null factory; getLegendItems is
			// overridden to concatenate the children.
			super(null);
			m_providers = itemProviders;
		}

		/**
		 * Sets the legend instance which wil be used by current provider.
		 * 
		 * @param legend
		 *            The legend instance
		 */
		@Override
		void setLegend(final ChartLegend legend) {
			super.setLegend(legend);

			// The group is attached first, then each child; a child already bound to another
			// legend throws here.
			for (final LegendItemsProvider provider : m_providers) {
				provider.setLegend(legend);
			}
		}

		/**
		 * Gets the legend items.
		 * 
		 * @return The items collection
		 */
		@Override
		public List<ChartLegendItem> getLegendItems() {
			// Rebuilt on every call from the children's own items, in the order the providers were
			// given.
			m_legendItems.clear();

			for (final LegendItemsProvider provider : m_providers) {
				m_legendItems.addAll(provider.getLegendItems());
			}

			return m_legendItems;
		}
	}

	/**
	 * Initializes a new instance of the class.
	 * 
	 * @param itemsFactory
	 *            The factory which is used to construct instances of
	 *            <see cref="ChartLegendItem"/> for items collection.
	 */
	protected LegendItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
		m_itemsFactory = itemsFactory;
	}

	/**
	 * Gets the legend items which should be used by legend instance. This is
	 * the provider responsibility to fill in this collection.<br />
	 * 
	 * @return The items collection
	 */
	protected List<ChartLegendItem> getLegendItems() {
		// Base path: getSourceItems() returns null here, so the previously built items are
		// returned unchanged; subclasses supply the source list.
		final List<?> items = getSourceItems();

		if (items != null) {
			final int size = items.size();

			// recreate collection
			m_legendItems.setSize(size);

			// update/create items
			for (int i = 0; i < size; i++) {
				// setSize pads new slots with null and drops extra ones, so bind receives either
				// null or the item built for the same index on the previous pass.
				ChartLegendItem legendItem = m_legendItems.get(i);
				legendItem = m_itemsFactory.bind(items.get(i), legendItem);
				legendItem.setLegend(m_legend);
				// The bound result is stored back because bind may return a different instance
				// than the one passed in.
				m_legendItems.set(i, legendItem);
			}
		}

		return m_legendItems;
	}

	/**
	 * Gets the source items.
	 * 
	 * @return The source collection
	 */
	protected List<?> getSourceItems() {
		return null;
	}

	/**
	 * Sets the legend instance which wil be used by current provider.
	 * 
	 * @param legend
	 *            The legend instance
	 */
	void setLegend(final ChartLegend legend) {
		// -1- is instance updated?
		if (m_legend != null && legend != null && m_legend != legend) {
			// A provider belongs to only one legend at a time; setting the same legend again, or
			// null to detach, is allowed.
			throw new InvalidParameterException("Legend is already set.");
		}

		m_legend = legend;
		// Cached items are dropped on every legend change so items tied to the old legend are
		// never reused.
		m_legendItems.clear();
	}

	/**
	 * Determines whether the instance omitted update of the internal items. This
	 * call issues when there are set of changes in main chart properties.
	 * Returning of <c>true</c> value forces call of <seealso cref="getLegendItems()"/>
	 * which should return updated collection.<br />
	 * 
	 * @param propertyKey
	 *            The property key.
	 * 
	 * @return <c>true</c> if the instance needs update; otherwise,
	 *         <c>false</c>.
	 */
	boolean needUpdate(final int propertyKey) {
		// The base never asks for a refresh; CustomItemsProvider relies on chart invalidation from
		// its collection instead.
		return false;
	}

	/**
	 * Gets the corresponding series.
	 * 
	 * @return The corresponding series list
	 */
	protected ArrayList<ChartSeries> getCorrespondingSeries() {
		// list/collection
		final ArrayList<ChartSeries> seriesCollection = new ArrayList<ChartSeries>();

		// copy from list of all series inside chart
		for (final ChartSeries series : m_legend.getChart().getSeries()) {
			// check inclusion into the legend
			if (series.getLegendInst() == m_legend) {
				// Identity comparison: only series attached to exactly this legend instance are
				// listed, in chart order.
				seriesCollection.add(series);
			}
		}
		return seriesCollection;
	}
}
