package com.soldario.aiCharts.Base;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Abstract class to deliver data for the chart legend.
 */
public abstract class ChartLegendAdapter
{
    /** Legend items. */
    protected final Vector<ChartLegendItem> m_legendItems;

    /** Legend item factory. */
    protected final IItemBinder<ChartLegendItem> m_itemsFactory;

    /** Chart legend. */
    protected ChartLegend m_legend;

    /**
     * Instantiates a new legend item source.
     */
    protected ChartLegendAdapter(IItemBinder<ChartLegendItem> itemFactory)
    {
	// This one list is reused and returned on every call, so callers see it change on the next
	// call.
	m_legendItems = new Vector<ChartLegendItem>();
	m_itemsFactory = itemFactory;
    }

    /**
     * Provides unified interface to get collection of legend items.
     * 
     * @return array of legend items.
     */
    protected List<ChartLegendItem> getLegendItems()
    {
	List<?> sourceItems;
	// When there are no source items, the previous list is returned unchanged; it is empty just
	// after attach.
	if ((sourceItems = getSourceItems()) != null)
	{
	    int length = sourceItems.size();
	    // setSize pads with nulls or truncates. bind receives the item that sat at the same index
	    // last time, or null for a new slot.
	    m_legendItems.setSize(length);
	    for(int i=0; i < length; i++)
	    { 
		ChartLegendItem target = m_legendItems.get(i);
		target = m_itemsFactory.bind(sourceItems.get(i), target);
		target.setLegend(m_legend);
		m_legendItems.set(i, target);
	    }
	}
	
	return m_legendItems;
    }
    
    /**
     * Unified way to get collection of items for legend item.
     * 
     * @return source items or null
     */
    protected List<?> getSourceItems()
    {
	return null;
    }

    /**
     * Assign chart legend.
     * 
     * @param legend
     *            Chart legend instance.
     */
    void attach(ChartLegend legend)
    {
	// An adapter belongs to one legend. Re-attaching the same legend, or detaching with null, is
	// allowed.
	if(m_legend != null && legend != null && m_legend != legend)
	    throw new InvalidParameterException("Legend is already set.");
	
	m_legend = legend;
	// Cleared so items bound to the previous legend are not reused.
	m_legendItems.clear(); 
    }

    /** Check the flags to decide to invalidate or not legend. */
    boolean matchesFlags(int flags)
    {
	// By default no chart notification rebuilds the legend items.
	return false;
    }

    /**
     * Build list of series, which assigned to the legend.
     * 
     * @return collection of chart series, which uses current legend.
     */
    protected ArrayList<ChartSeries> getCorrespondingSeries()
    {
	ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();

	// 1. create collection of series for legend items
	for (ChartSeries s : m_legend.getChart().getSeries())
	{
	    if (s.getLegendInst() == m_legend)
	    {
		series.add(s);
	    }
	}

	return series;
    }

    /**
     * Compound list of legend items.
     */
    public final static class GroupItemsAdapter extends ChartLegendAdapter
    {
	/** Collection of the legend items source. */
	private final ChartLegendAdapter[] adapters;

	/**
	 * Instantiates a new series legend items.
	 */
	public GroupItemsAdapter(ChartLegendAdapter... adapters)
	{
	    // There is no factory, because this adapter never binds items itself.
	    super(null);

	    this.adapters = adapters;
	}

	@Override
	final void attach(ChartLegend legend)
	{
	    super.attach(legend);
	    
	    // Children join the same legend; one already bound elsewhere makes attach throw after the
	    // group itself has been attached.
	    for(ChartLegendAdapter itemsAdapter : adapters)
		itemsAdapter.attach(legend);
	}
	
	/**
	 * matchesFlags is not overridden, so notifications never rebuild a legend that uses this
	 * group.
	 */
	@Override
	public final List<ChartLegendItem> getLegendItems()
	{
	    // Rebuilt on each call by concatenating the children's lists in order.
	    m_legendItems.clear();
	    
	    for (ChartLegendAdapter itemsAdapter : adapters)
		m_legendItems.addAll(itemsAdapter.getLegendItems());

	    return m_legendItems;
	}
    }

    /**
     * Provide legend items for each attached series.
     */
    public final static class SeriesItemsAdapter extends ChartLegendAdapter
    {
	public SeriesItemsAdapter()
	{
	    this(ChartLegendItemsBinder.Instance);
	}
	
	public SeriesItemsAdapter(IItemBinder<ChartLegendItem> itemsFactory)
	{
	    super(itemsFactory);
	}

	@Override
	protected final List<?> getSourceItems()
	{
	    return getCorrespondingSeries();
	}

	@Override
	final boolean matchesFlags(int flags)
	{
	    // Only series changes trigger a rebuild.
	    if ((flags & ChartEngine.FLAG_SERIES) == ChartEngine.FLAG_SERIES)
		return true;
	
	    return false;
	}
    }

    /**
     * List of items based on series with same legend.
     */
    public final static class PointItemsAdapter extends ChartLegendAdapter
    {
	public PointItemsAdapter()
	{
	    this(ChartLegendItemsBinder.Instance);
	}
	
	public PointItemsAdapter(IItemBinder<ChartLegendItem> itemsFactory)
	{
	    super(itemsFactory);
	}

	@Override
	protected final List<?> getSourceItems()
	{
	    ArrayList<Object> points = new ArrayList<Object>();

	    // Points of all series are concatenated in series order.
	    for (ChartSeries series : getCorrespondingSeries())
		points.addAll(series.getPoints().m_points);

	    return points;
	}

	@Override
	final boolean matchesFlags(int flags)
	{
	    // Either point or series changes trigger a rebuild.
	    if ((flags & ChartEngine.FLAG_POINTS) == ChartEngine.FLAG_POINTS
		|| (flags & ChartEngine.FLAG_SERIES) == ChartEngine.FLAG_SERIES)
		return true;
	    return false;
	}
    }

    /**
     * Shows points of a single series or the list of series.
     */
    public final static class SmartItemsAdapter extends ChartLegendAdapter
    {
	public SmartItemsAdapter()
	{
	    this(ChartLegendItemsBinder.Instance);
	}
	
	public SmartItemsAdapter(IItemBinder<ChartLegendItem> itemsFactory)
	{
	    super(itemsFactory);
	}

	/**
	 * Use simple rules to get items to be represented by legends. 
	 * 1. If a single series with legend attached - to reflect
	 * points of the series.
	 * 2. If several series - reflect the series.
	 * 3. Otherwise - no items.
	 * 
	 * @return List of item source.
	 */
	@Override
	protected final List<?> getSourceItems()
	{
	    ArrayList<ChartSeries> series = getCorrespondingSeries();
	    // One series yields its points and several yield the series themselves. None yields null,
	    // which keeps the previous items.
	    if(series.size() == 1)
		return series.get(0).getPoints().m_points;
	    else if(series.size() > 0)
		return series;
	    
	    return super.getSourceItems();
	}

	@Override
	final boolean matchesFlags(int flags)
	{
	    if ((flags & ChartEngine.FLAG_POINTS) == ChartEngine.FLAG_POINTS
		|| (flags & ChartEngine.FLAG_SERIES) == ChartEngine.FLAG_SERIES)
		return true;
	    return false;
	}
    }

    /**
     * List of annotations.
     */
    public final static class AnnotationItemsAdapter extends ChartLegendAdapter
    {
	public AnnotationItemsAdapter()
	{
	    this(ChartLegendItemsBinder.Instance);
	}
	
	public AnnotationItemsAdapter(IItemBinder<ChartLegendItem> itemsFactory)
	{
	    super(itemsFactory);
	}

	@Override
	protected final List<?> getSourceItems()
	{
	    return m_legend.getChart().getAnnotations();
	}

	@Override
	final boolean matchesFlags(int flags)
	{
	    if ((flags & ChartEngine.FLAG_ANNOTATIONS) == ChartEngine.FLAG_ANNOTATIONS)
		return true;
	    return false;
	}
    }

    /**
     * Legend items collection defined at the stage of adapter instantiation.
     * 
     * @param <T>
     */
    public final static class CustomItemsAdapter<T> extends ChartLegendAdapter
    {
	/** Static array of the data items. */
	protected final ChartCollection<T> m_items;

	public CustomItemsAdapter()
	{
	    // The cast picks the collection overload; null means no initial items.
	    this((Collection<T>) null, ChartLegendItemsBinder.Instance);
	}

	public CustomItemsAdapter(Collection<T> items)
	{
	    this(items, ChartLegendItemsBinder.Instance);
	}

	public CustomItemsAdapter(Collection<T> items, IItemBinder<ChartLegendItem> factory)
	{
	    super(factory);

	    m_items = new ChartCollection<T>(new ChartCollection.IChangeListener<T>()
	    {
		@Override
		public void onChanged(T current, T old, int index)
		{
		    // Asks for a redraw only while attached to a legend.
		    if (m_legend != null) m_legend.invalidateChart(true);
		}
	    });

	    if (items != null) m_items.addAll(items);
	}

	public final List<T> getItems()
	{
	    return m_items;
	}

	@Override
	protected final List<?> getSourceItems()
	{
	    return m_items;
	}
    }
}
