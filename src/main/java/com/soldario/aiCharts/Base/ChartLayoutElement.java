package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Represents any layout element.
 */
public abstract class ChartLayoutElement extends XmlInflater implements ILayout.IElement
{
	/** Dock. */
	public enum Dock
	{
		/**
		 * Left and Right are vertical docks; a legend in Auto mode uses this flag to lay items in
		 * columns rather than rows.
		 */
		Left(true),
		Right(true),
		Top(false),
		Bottom(false);

		protected final boolean vertical;

		/**
		 * .ctor
		 *
		 * @param vertical <code>true</code> if dock related to vertical layout; <code>false</code> if it is horizontal
		 */
		Dock(boolean vertical)
		{
			this.vertical = vertical;
		}
	}

	/** Content Alignment within the bounds. */
	public enum Alignment
	{
		Near,
		Center,
		Far,
		Stretch
	}

	/** Bounds occupied by the element. */
	protected final Rect		 m_bounds		   = new Rect();

	/** Bounds given by {@link #setBounds}, that a layout which is not auto places the element in. */
	final Rect m_ownBounds = new Rect();

	/** Display dock for the elemnt. */
	protected		Dock		 m_dock			   = Dock.Bottom;
	/**
	 * Default alignment; layout() centres the measured size within the given bounds.
	 */
	protected		Alignment	 m_alignment	   = Alignment.Center;

	/** Element measured width in pixels. */
	protected		int			 m_measuredWidth   = 0;

	/** Element measured height in pixels. */
	protected		int			 m_measuredHeight  = 0;

	/** The chart. */
	protected       ChartEngine  m_chart		   = null;

	/** Is element visible. */
	protected       boolean      m_isVisible		   = true;

	/** Flag indicates layout is auto. */
	protected		boolean	     m_isAutoLayout	   = true;

	/**
	 * Inflate element attributes.
	 */
	@Override
	protected void inflateAttributes(Resources resources, String attributeName, int index, AttributeSet set)
	{
		// The enum values must match the constant names exactly, or valueOf throws
		// IllegalArgumentException. For "visible", any value other than "true" in any case,
		// including a missing one, means false.
		if ("visible".equalsIgnoreCase(attributeName))
			setVisible(Boolean.parseBoolean(set.getAttributeValue(index)));
		else if ("dock".equalsIgnoreCase(attributeName))
			setDock(Dock.valueOf(set.getAttributeValue(index)));
		else if ("align".equalsIgnoreCase(attributeName))
			setAlignment(Alignment.valueOf(set.getAttributeValue(index)));

		// The base class sees every attribute, including the ones handled above.
		super.inflateAttributes(resources, attributeName, index, set);
	}

	/**
	 * Performs layout of the element within provided <code>bounds</code>.
	 *
	 * @param bounds Bounds.
	 */
	public void layout(Rect bounds)
	{
		// Places the measured size inside bounds. Example for Center: bounds 0..100 wide, measured
		// width 40 gives left 50 - 20 = 30 and right 70.
		switch (m_alignment)
		{
		case Center:
			m_bounds.left = bounds.centerX() - (m_measuredWidth / 2);
			m_bounds.top = bounds.centerY() - (m_measuredHeight / 2);
			m_bounds.right = m_bounds.left + m_measuredWidth;
			m_bounds.bottom = m_bounds.top + m_measuredHeight;
			break;
		case Far:
			m_bounds.right = bounds.right;
			m_bounds.bottom = bounds.bottom;
			m_bounds.left = m_bounds.right - m_measuredWidth;
			m_bounds.top = m_bounds.bottom - m_measuredHeight;
			break;
		case Near:
			m_bounds.left = bounds.left;
			m_bounds.top = bounds.top;
			m_bounds.right = m_bounds.left + m_measuredWidth;
			m_bounds.bottom = m_bounds.top + m_measuredHeight;
			break;
		case Stretch:
			m_bounds.set(bounds);
			break;
		}

		// The caller's rect is overwritten with the space this element actually occupies.
		bounds.set(m_bounds);
	}

	/**
	 * Set layout component bounds.
	 *
	 * @param bounds Bounds to set.
	 */
	public void setBounds(Rect bounds)
	{
		// Null switches back to auto layout but keeps the old m_bounds until the next layout pass.
		if (bounds == null)
			m_isAutoLayout = true;
		else
		{
			m_bounds.set(bounds);
			m_ownBounds.set(bounds);
			m_isAutoLayout = false;
		}

		invalidateChart(true);
	}

	/**
	 * Gets a value indicating whether layout is auto.
	 *
	 * @return <code>true</code> if the element has no own bounds
	 */
	protected boolean isAutoLayout()
	{
		return m_isAutoLayout;
	}

	/**
	 * Sets the element bounds.
	 *
	 * @param l
	 * @param t
	 * @param r
	 * @param b
	 */
	public void setBounds(int l, int t, int r, int b)
	{
		m_isAutoLayout = false;
		m_bounds.set(l, t, r, b);
		m_ownBounds.set(m_bounds);
		invalidateChart(true);
	}

	/**
	 * Measure component. This elements do not have custom size defined.
	 *
	 * @param availableArea Available area to use; receives the measured size.
	 */
	public void measure(Point availableArea)
	{
		// The base element takes no space; subclasses override this to report their size through
		// the same Point.
		availableArea.set(0, 0);
	}

	/**
	 * Getter fr the paramter <code>m_dock</code>.
	 *
	 * @return The m_dock
	 */
	public Dock getDock()
	{
		return m_dock;
	}

	/**
	 * Setter fr the paramter <code>m_dock</code>.
	 *
	 * @param dock dock value to set
	 */
	public void setDock(Dock dock)
	{
		// notify that we need to redraw
		if (m_dock != dock)
		{
			m_dock = dock;
			invalidateChart(true);
		}
	}

	/**
	 * Setter fr the paramter <code>m_visible</code>.
	 *
	 * @param visible the m_visible to set
	 */
	public void setVisible(boolean visible)
	{
		// notify that we need to redraw
		if (m_isVisible != visible)
		{
			// a hidden element asks for nothing, so it asks before it hides
			if (!visible) invalidateChart(true);
			m_isVisible = visible;
			if (visible) invalidateChart(true);
		}
	}

	/**
	 * Getter fr the paramter <code>m_visible</code>.
	 *
	 * @return the m_visible
	 */
	public boolean isVisible()
	{
		return m_isVisible;
	}

	/**
	 * Setter fr the paramter <code>m_alignment</code>.
	 *
	 * @param alignment the m_alignment to set
	 */
	public void setAlignment(Alignment alignment)
	{
		if (m_alignment != alignment)
		{
			m_alignment = alignment;
			invalidateChart(true);
		}
	}

	/**
	 * Getter fr the paramter <code>m_alignment</code>.
	 *
	 * @return the m_alignment
	 */
	public Alignment getAlignment()
	{
		return m_alignment;
	}

	/**
	 * Get measured width.
	 *
	 * @return the measured width in pixels.
	 */
	public int getMeasureWidth()
	{
		return m_measuredWidth;
	}

	/**
	 * Get measured height.
	 *
	 * @return the measured height in pixels.
	 */
	public int getMeasuredHeight()
	{
		return m_measuredHeight;
	}

	/**
	 * Get component bounds.
	 *
	 * @return the m_bounds
	 */
	public Rect getBounds()
	{
		return m_bounds;
	}


	/**
	 * Гетер для параметра <code>m_chart</code>.
	 *
	 * @return the m_chart
	 */
	@Override
	protected ChartEngine getChart()
	{
		return m_chart;
	}

	/**
	 * Сетер для параметра <code>m_chart</code>.
	 *
	 * @param chart the chart to set
	 */
	protected void setChart(ChartEngine chart)
	{
		m_chart = chart;
	}

	/**
	 * Ask parent to rearrange its childs.
	 */
	protected void invalidateChart(boolean redraw)
	{
		// Nothing is requested while the element is hidden or has no chart. A redraw request
		// passes 1, otherwise 0.
		if (m_isVisible && m_chart != null) m_chart.invalidate(redraw ? 1 : 0);
	}
}
