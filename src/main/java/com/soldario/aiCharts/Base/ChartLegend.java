package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents default chart legend interface.
 * <p/>
 * It will represent information about series assigned
 * in specific order and with specific view mode.
 */
public final class ChartLegend extends ChartLayoutElement implements ChartDataSource, INamedChartItem
{
	/** Layout mode. */
	public enum LayoutMode
	{
		/** Items layout as stack of vertical items with title and marker. */
		Vertical,

		/** Items layout as horizontal list of items with title and marker. */
		Horizontal,

		/** Depends on <code>dock</code> value. */
		Auto,

		/** Items layout in a flow layout. */
		Flow,
	}

	/** Layout mode declaration for the chart. */
	private LayoutMode layoutMode = LayoutMode.Auto;

	/** Legend name. */
	private String name = null;

	/** Spacing between items in pixels. */
	private int spacing = 4;

	/** Real content width. */
	private int contentWidth = 0;

	/** Real content height. */
	private int contentHeight = 0;

	/** Rows layout: Number of columns. */
	private int columns;

	/** Rows layout: Number of rows. */
	private int rows;

	/** Legend back paint. */
	private Paint backPaint = new Paint();

	/** Legend background drawable. */
	private Drawable backDrawable = null;

	/** Array of legend items. */
	private List<ChartLegendItem> cachedItems = null;

	/** Collection of item size in columns mode. */
	private final ArrayList<Integer> itemWidths = new ArrayList<Integer>();

	/** Largest measured item size. */
	private Point itemSize = new Point();

	/** Text paint. */
	private TextPaint textPaint = new TextPaint();

	/** Source of the legend items. */
	private ChartLegendAdapter adapter;

	/**
	 * Instantiates a new chart legend.
	 */
	public ChartLegend()
	{
		// By default the legend shows points of a single series or the list of series.
		this(new ChartLegendAdapter.SmartItemsAdapter());
	}

	/**
	 * Instantiates a new chart legend.
	 */
	public ChartLegend(ChartLegendAdapter adapter)
	{
		backPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);

		this.adapter = adapter;
		// attach throws if this adapter is already bound to a different legend.
		this.adapter.attach(this);
	}

	/**
	 * Сетер для параметра <code>m_layoutMode</code>.
	 *
	 * @param layoutMode the layoutMode to set
	 */
	public final void setLayoutMode(LayoutMode layoutMode)
	{
		this.layoutMode = layoutMode;
	}

	/**
	 * Гетер для параметра <code>m_layoutMode</code>.
	 *
	 * @return the layoutMode
	 */
	public final LayoutMode getLayoutMode()
	{
		return layoutMode;
	}

	/**
	 * Сетер для параметра <code>adapter</code>.
	 *
	 * @param adapter the adapter to set
	 */
	public final void setAdapter(ChartLegendAdapter adapter)
	{
		// Checked before detaching, so a null argument leaves the current adapter in place.
		if (adapter == null) throw new IllegalArgumentException("provider");

		// Detaching frees the old adapter for use by another legend; attach also clears that
		// adapter's items.
		this.adapter.attach(null);
		this.adapter = adapter;
		this.adapter.attach(this);

		// Drops the cached list so the next getItems call asks the new adapter.
		invalidate();
	}

	/**
	 * Гетер для параметра <code>adapter</code>.
	 *
	 * @return the adapter
	 */
	public final ChartLegendAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * Гетер для параметра <code>name</code>.
	 *
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Сетер для параметра <code>name</code>.
	 *
	 * @param name the name to set
	 */
	public final void setName(String name)
	{
		// Validation runs before the name is stored, so if validateName throws, the old name
		// stays. Detached legends skip validation.
		if (m_chart != null)
			m_chart.getLegends().validateName(name, this);

		this.name = name;
	}

	/**
	 * Сетер для параметра <code>backDrawable</code>.
	 *
	 * @param backDrawable the backDrawable to set
	 */
	public final void setBackDrawable(Drawable backDrawable)
	{
		if (this.backDrawable != backDrawable)
		{
			this.backDrawable = backDrawable;
			invalidateChart(true);
		}
	}

	/**
	 * Гетер для параметра <code>backDrawable</code>.
	 *
	 * @return the backDrawable
	 */
	public final Drawable getBackDrawable()
	{
		return backDrawable;
	}

	/**
	 * Гетер для параметра <code>textPaint</code>.
	 *
	 * @return the textPaint
	 */
	public final TextPaint getTextPaint()
	{
		return textPaint;
	}

	/**
	 * Measure element.
	 */
	@Override
	public final void measure(Point size)
	{
		List<ChartLegendItem> items = getItems();

		Rect padding = new Rect();
		Point itemSize = new Point();

		if (backDrawable != null) backDrawable.getPadding(padding);

		boolean flowing = layoutMode == LayoutMode.Flow;

		// 1. measure each legend series
		itemWidths.clear();
		this.itemSize.set(0, 0);
		// itemSize is scratch space per item. this.itemSize keeps the largest width and height
		// seen, used as the row height.
		for(int i = 0, count = items.size(); i < count; i++)
		{
			ChartLegendItem item = items.get(i);
			item.measure(itemSize, itemWidths);
			this.itemSize.x = Math.max(itemSize.x, this.itemSize.x);
			this.itemSize.y = Math.max(itemSize.y, this.itemSize.y);
		}

		// 2. calc real bounds
		if (flowing)
		{
			int left = 0, acc_width = 0, acc_height = 0;
			for(int i = 0, count = items.size(); i < count; i++)
			{
				ChartLegendItem item = items.get(i);
				// Flow wrap: if the item does not fit in the remaining width, the line is closed
				// and a new one starts with this item. Each line adds the tallest item height plus
				// spacing.
				if (left + item.m_size.x + spacing > size.x)
				{
					acc_width = Math.max(left, acc_width);
					acc_height += this.itemSize.y + spacing;
					left = item.m_size.x + spacing;
				}
				else
					left += item.m_size.x + spacing;
			}
			// Closes the last line, which the loop never closes itself.
			acc_width = Math.max(left, acc_width);
			acc_height += this.itemSize.y + spacing;

			contentWidth = acc_width;
			contentHeight = acc_height;
		}
		else
		{
			// Rows mode applies when Horizontal is set, or in Auto mode when the dock is Top or
			// Bottom.
			boolean rows = layoutMode == LayoutMode.Horizontal
					|| (layoutMode == LayoutMode.Auto && !m_dock.vertical);

			// measure overall width of the cell
			this.itemSize.x = 0;
			for (int w : itemWidths)
				this.itemSize.x += w;

			if (rows)
			{
				// set number of columns wanted for the legend
				this.columns = MathUtils.clamp(
						(size.x - spacing
								- padding.left
								- padding.right) / (this.itemSize.x + spacing), 1, items.size());
				// Example: width 300, spacing 4, no padding, cell width 60 gives (300 - 4) / 64 =
				// 4 columns; 10 items need ceil(10 / 4) = 3 rows.
				this.rows = (int) Math.ceil((float) items.size() / this.columns);

				// avoid number of rows greater then items count.
				this.rows = MathUtils.clamp(this.rows, 1, items.size());
			}
			else
			{
				// set number of rows wanted for the legend
				this.rows = MathUtils.clamp(
						(size.y - spacing
								- padding.top
								- padding.bottom) / (this.itemSize.y + spacing), 1, items.size());
				// The same rule with the roles swapped: rows come from the available height,
				// columns from the item count.
				this.columns = (int) Math.ceil((float) items.size() / this.rows);

				// avoid number of columns greater then items count.
				this.columns = MathUtils.clamp(this.columns, 1, items.size());
			}

			// Each cell counts its trailing spacing; the leading spacing is added in step 3.
			contentWidth = this.columns * (this.itemSize.x + spacing);
			contentHeight = this.rows * (this.itemSize.y + spacing);
		}

		// 3. finally set the size
		m_measuredWidth = spacing + contentWidth + padding.left + padding.right;
		// The total adds leading spacing and drawable padding. Example: 4 + 3 * (20 + 4) + 0 = 76
		// pixels high.
		m_measuredHeight = spacing + contentHeight + padding.top + padding.bottom;

		size.set(m_measuredWidth, m_measuredHeight);
	}

	@Override
	public final void layout(Rect bounds)
	{
		// Positions m_bounds by alignment before the items are placed inside it.
		super.layout(bounds);

		final List<ChartLegendItem> items = getItems();

		Rect padding = new Rect();

		boolean flowing = layoutMode == LayoutMode.Flow;

		int left = m_bounds.left + spacing;
		int top = m_bounds.top + spacing;
		int right = m_bounds.right - spacing;
		int bottom = m_bounds.bottom - spacing;

		// Padding is applied only when a drawable exists, matching measure().
		if (backDrawable != null)
		{
			backDrawable.getPadding(padding);

			left += padding.left;
			top += padding.top;
			right -= padding.right;
			bottom -= padding.bottom;
		}

		if (items.size() > 0)
		{
			if (flowing)
			{
				Rect itemBounds = new Rect();
				itemBounds.set(left, top, right, bottom);

				for(int i = 0, size = items.size(); i < size; i++)
				{
					ChartLegendItem item = items.get(i);

					// Wrapping here tests against the actual right edge, so lines match measure()
					// only if the legend got the width it measured.
					if (itemBounds.left + item.m_size.x > right)
					{
						// move to next line
						itemBounds.left = left;
						// Lines advance by the tallest item height plus spacing, as in measure().
						itemBounds.top += spacing + itemSize.y;
					}

					itemBounds.right = itemBounds.left + item.m_size.x;
					itemBounds.bottom = itemBounds.top + itemSize.y;

					item.layout(itemBounds, null, false);
					itemBounds.left += item.m_size.x + spacing;
				}
			}
			else
			{
				int totalWidth = right - left;
				int totalHeight = bottom - top;
				// Cells split the space evenly by integer division; the remainder stays unused.
				// Example: 300 / 4 = 75 pixels per column.
				int dWidth = totalWidth / columns;
				int dHeight = totalHeight / rows;
				for(int i = 0, size = items.size(); i < size; i++)
				{
					ChartLegendItem item = items.get(i);

					// cache series bounds
					padding.left = left + dWidth * (i % columns);
					padding.top = top + dHeight * (i / columns);
					padding.right = padding.left + dWidth;
					padding.bottom = padding.top + dHeight;

					// A box the size of the largest item is centred in its cell and written into
					// item.m_bounds.
					Gravity.apply(Gravity.CENTER, this.itemSize.x, this.itemSize.y, padding, item.m_bounds);
					item.layout(item.m_bounds, itemWidths, true);
				}
			}
		}
	}

	/**
	 * Draw element.
	 */
	public final void draw(Canvas canvas)
	{
		List<ChartLegendItem> items = getItems();

		// draw border and background
		if (backDrawable != null)
		{
			// The drawable is stretched over the full element bounds, padding included.
			backDrawable.setBounds(m_bounds);
			backDrawable.draw(canvas);
		}

		for(int i = 0, size = items.size(); i < size; i++)
			items.get(i).draw(canvas);
	}

	/**
	 * Clear all cache data from legend.
	 */
	protected final void invalidate()
	{
		// Only drops the cache; it does not request a redraw.
		cachedItems = null;
	}

	/**
	 * Get legend items.
	 *
	 * @return cached legend items
	 */
	private List<ChartLegendItem> getItems()
	{
		if(cachedItems == null)
		{
			// The adapter result is cached until invalidate() or a matching chart notification
			// clears it. A null list is rejected.
			cachedItems = adapter.getLegendItems();
			if(cachedItems == null)
				throw new NullPointerException("Legend items provider cannot retrun null for legend items");
		}

		return cachedItems;
	}

	/**
	 * Find legend related to specific point.
	 *
	 * @param x Coordinate in pixels.
	 * @param y Coordinate in pixels.
	 * @return Found legend.
	 */
	protected final ChartLegendItem hitTest(int x, int y)
	{
		List<ChartLegendItem> items = getItems();
		for(int i = 0, size = items.size(); i < size; i++)
			if (items.get(i).m_bounds.contains(x, y))
				return items.get(i);

		return null;
	}

	/**
	 * Layout inflated attribute.
	 */
	@Override
	protected final void inflateAttributes(Resources resources, String attributeName, int index, AttributeSet set)
	{
		if ("name".equalsIgnoreCase(attributeName))
			setName(set.getAttributeValue(index));
		else if ("background".equalsIgnoreCase(attributeName))
		{
			int resourceId = set.getAttributeResourceValue(index, -1);
			// Only a resource reference is accepted; -1 marks a missing one. This assigns the
			// field directly, bypassing setBackDrawable and its invalidation.
			if (resourceId != -1 && resources != null) backDrawable = resources.getDrawable(resourceId);
		}

		super.inflateAttributes(resources, attributeName, index, set);
	}

	@Override
	protected final void setChart(ChartEngine chart)
	{
		// The listener moves with the legend, so it never stays registered on a chart the legend
		// has left.
		if(m_chart != null)
			m_chart.removeNotificationListener(notificationListener);
		
		super.setChart(chart);
		
		if(m_chart != null)
			m_chart.addNotificationListener(notificationListener);
	}
	
	/** Notifications from chart. */
	private final INotificationListener notificationListener = new INotificationListener()
	{
		@Override
		public final void onNotify(int flags)
		{
			// Each adapter decides which chart notification flags affect its items.
			if(adapter.matchesFlags(flags))
			{
				cachedItems = null;
				m_chart.invalidate(1);
			}
		}
	};
}
