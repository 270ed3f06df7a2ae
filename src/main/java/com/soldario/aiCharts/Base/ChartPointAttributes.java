package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.Alignment;

import java.util.Hashtable;

/**
 * Represents a unified set of chart properties assigned to chart point. Has
 * self hierarchy.
 * 
 * @see ChartPoint
 * @see ChartSeries
 */
public abstract class ChartPointAttributes extends ChartElement {

	// /////////////////////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////////////////////
	
	/**
	 * initial local variable values
	 */
	private static final int c_backColor = Color.WHITE;
	/**
	 * Defaults used only at the root, when neither this object nor any base attributes supply a
	 * value.
	 */
	private static final int c_lineWidth = 2;
	private static final int c_borderColor = Color.TRANSPARENT;
	private static final boolean c_showLabel = false;
	private static final Integer c_labelPadding = 4;
	private static final Alignment c_hLabelAlignment = Alignment.Center;
	private static final Alignment c_vLabelAlignment = Alignment.Center;
	private static final Point c_markerSize = new Point(10, 10);
	/**
	 * One Paint shared by every root that has no marker paint. Changing it through getTextPaint
	 * changes text for all of them.
	 */
	private static final Paint c_defPaint = new Paint();
	static {
		c_defPaint.setColor(c_backColor);
	}

	// value change event constants
	
	/** action unknown. */
	protected static final int ACTION_UNKNOWN = 0;

	/** action - property changed. */
	protected static final int ACTION_PROPERTY_CHANGED = 1;

	// /////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Informations related to all others points in series. (Can be null)
	 */
	private ChartPointAttributes m_baseAttributes = null;

	/**
	 * The custom attributes. This field is allocated on first use and may be
	 * null when no attributes are set.
	 */
	private Hashtable<ChartCustomAttribute<?>, Object> m_customAttributes = null;

	/**
	 * The back color.
	 */
	private Integer m_backColor = null;

	/**
	 * The m_fill drawable.
	 */
	private Drawable m_backDrawable = null;

	/**
	 * The enable m_filter.
	 */
	private Boolean m_filterEnabled = null;

	/**
	 * The m_marker drawable.
	 */
	private Drawable m_markerDrawable = null;

	/**
	 * The m_label background
	 */
	private Drawable m_labelBackground = null;

	/**
	 * The border color.
	 */
	private Integer m_borderColor = null;

	/**
	 * The m_line thickness.
	 */
	private Integer m_lineWidth = null;

	/**
	 * The m_path effect.
	 */
	private PathEffect m_pathEffect = null;

	/**
	 * The m_labelText.
	 */
	private String m_label = null;

	/**
	 * The m_show m_labelText.
	 */
	private Boolean m_showLabel = null;

	/**
	 * The m_label h alignment.
	 */
	private Alignment m_hLabelAlignment = null;

	/**
	 * The m_label v alignment.
	 */
	private Alignment m_vLabelAlignment = null;

	/**
	 * The m_marker size.
	 */
	private Point m_markerSize = null;

	/**
	 * The m_label padding.
	 */
	private Integer m_labelPadding = null;

	/**
	 * The label angle in degrees.
	 */
	private Float m_labelAngle = null;

	/**
	 * The m_tag.
	 */
	private Object m_tag = null;

	/**
	 * The marker m_marker paint
	 */
	private Paint m_markerPaint = null;

	/**
	 * Point label format.
	 */
	private ChartStringFormat m_labelFormat = null;

	// /////////////////////////////////////////////////////////////////////////
	// Properties
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Set special attribute value.
	 * 
	 * @param <TValue>
	 *            - attribute type descriptor
	 * @param attribute
	 *            - the attribute (unique) instance
	 * @param value
	 *            - the value
	 */
	public <TValue> void setAttribute(ChartCustomAttribute<TValue> attribute, TValue value) {
		// The table is created lazily on the first attribute. Hashtable rejects null keys and null
		// values with a NullPointerException.
		if (this.m_customAttributes == null) {
			this.m_customAttributes = new Hashtable<ChartCustomAttribute<?>, Object>();
		}

		this.m_customAttributes.put(attribute, value);

		onChanged(ACTION_PROPERTY_CHANGED, null, value);
	}

	/**
	 * Get attribute value. (respects self hierarchy)
	 * 
	 * @param <TValue>
	 *            - attribute type descriptor
	 * @param attribute
	 *            - the attribute to ask for
	 * @return TValue - stored value
	 */
	public <TValue> TValue getAttribute(ChartCustomAttribute<TValue> attribute) {
		// has local value
		if (this.m_customAttributes != null && this.m_customAttributes.containsKey(attribute)) {
			// A local entry wins, then the base chain is asked, and last the attribute's
			// DefaultValue. Values are cast without a check, so the stored type must match TValue.
			return (TValue) this.m_customAttributes.get(attribute);
		} else if (this.m_baseAttributes != null) {
			return this.m_baseAttributes.<TValue> getAttribute(attribute);
		} else {
			return attribute.DefaultValue;
		}
	}

	/**
	 * Area color.
	 * 
	 * @return The color.
	 */
	public int getBackColor() {
		// This goes through getLocalBackColor rather than the field, so a subclass override
		// (per-point palette colour) applies before the base chain is consulted.
		Integer res = getLocalBackColor();

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getBackColor() : c_backColor;
		}

		return res;
	}

	/**
	 * Area color.
	 * 
	 * @param value
	 *            The new color.
	 */
	public void setBackColor(final Integer value) {
		if (m_backColor != value) {
			m_backColor = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * User information record.
	 * 
	 * @param value
	 *            - the stored object reference or null
	 */
	public void setTag(Object value) {
		m_tag = value;
	}

	/**
	 * User information record.
	 * 
	 * @return the stored object reference
	 */
	public Object getTag() {
		return m_tag;
	}

	/**
	 * Get the background drawable.
	 * 
	 * @return The fill.
	 */
	public Drawable getBackDrawable() {
		Drawable res = m_backDrawable;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getBackDrawable() : null;
		}

		return res;
	}

	/**
	 * Set the background drawable.
	 * 
	 * @param drawable
	 *            The new fill.
	 */
	public void setBackDrawable(Drawable drawable) {
		// The old drawable is detached before it is replaced, so it stops calling back into the
		// chart. The new one is attached to the current chart. If no chart is attached yet, its
		// callback is cleared instead.
		if (m_backDrawable != drawable) {
			// remove old drawable callback
			setDrawableCallBack(m_backDrawable, null);
			m_backDrawable = drawable;

			// assign new drawable callback
			setDrawableCallBack(m_backDrawable, getChart());

			// notify about change
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Get the paint what shold fill the label
	 * 
	 * @return The fill.
	 */
	public Drawable getLabelBackground() {
		Drawable res = m_labelBackground;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getLabelBackground() : null;
		}

		return res;
	}

	/**
	 * Set the paint what shold fill the label
	 * 
	 * @param drawable
	 *            The new fill.
	 */
	public void setLabelBackground(Drawable drawable) {
		if (m_labelBackground != drawable) {
			// Same detach, replace, attach order as setBackDrawable.
			setDrawableCallBack(m_labelBackground, null);
			m_labelBackground = drawable;
			setDrawableCallBack(m_labelBackground, getChart());

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Spacing between label and marker.
	 * 
	 * @return The label padding.
	 */
	public Integer getLabelPadding() {
		Integer res = m_labelPadding;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getLabelPadding() : c_labelPadding;
		}

		return res;
	}

	/**
	 * Spacing between label and marker.
	 * 
	 * @param value
	 *            The new label padding.
	 */
	public void setLabelPadding(final Integer value) {
		if (m_labelPadding != value) {
			m_labelPadding = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Rotation of the label in degrees.
	 * 
	 * @return The label angle.
	 */
	public float getLabelAngle() {
		Float res = m_labelAngle;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getLabelAngle() : 0f;
		}

		return res;
	}

	/**
	 * Rotation of the label in degrees.
	 * 
	 * @param value
	 *            The new label angle.
	 */
	public void setLabelAngle(final Float value) {
		if (m_labelAngle != value) {
			m_labelAngle = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Sets the marker paint.
	 * 
	 * @param value
	 *            the paint to set
	 */
	public void setMarkerPaint(Paint value) {
		if (m_markerPaint != value) {
			m_markerPaint = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Gets the marker paint.
	 * 
	 * @return the pen for the text marker.
	 */
	public Paint getTextPaint() {
		// Reads the paint set through setMarkerPaint. At the root it falls back to the shared
		// default paint.
		Paint res = m_markerPaint;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getTextPaint() : c_defPaint;
		}

		return res;
	}

	/**
	 * Marker drawable.
	 * 
	 * @return The drawable.
	 */
	public Drawable getMarkerDrawable() {
		Drawable res = m_markerDrawable;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getMarkerDrawable() : null;
		}

		return res;
	}

	/**
	 * Marker drawable.
	 * 
	 * @param drawable
	 *            The new drawable.
	 */
	public void setMarkerDrawable(Drawable drawable) {
		if (m_markerDrawable != drawable) {
			// Same detach, replace, attach order as setBackDrawable.
			setDrawableCallBack(m_markerDrawable, null);
			m_markerDrawable = drawable;
			setDrawableCallBack(m_markerDrawable, getChart());

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Gets the marker size.
	 * 
	 * @return the marker size
	 */
	public Point getMarkerSize() {
		Point res = m_markerSize;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getMarkerSize() : c_markerSize;
		}

		return res;
	}

	/**
	 * Sets the marker size.
	 * 
	 * @param value
	 *            the new marker size
	 */
	public void setMarkerSize(final Point value) {
		if (m_markerSize != value) {
			m_markerSize = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Label H alignment.
	 * 
	 * @return The label h alignment.
	 */
	public Alignment getHLabelAlignment() {
		Alignment res = m_hLabelAlignment;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getHLabelAlignment() : c_hLabelAlignment;
		}

		return res;
	}

	/**
	 * Label H alignment.
	 * 
	 * @param value
	 *            The new label h alignment.
	 */
	public void setHLabelAlignment(final Alignment value) {
		if (m_hLabelAlignment != value) {
			m_hLabelAlignment = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Label V alignment.
	 * 
	 * @return The label v alignment.
	 */
	public Alignment getVLabelAlignment() {
		Alignment res = m_vLabelAlignment;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getVLabelAlignment() : c_vLabelAlignment;
		}

		return res;
	}

	/**
	 * Label V alignment.
	 * 
	 * @param value
	 *            The new label v alignment.
	 */
	public void setVLabelAlignment(final Alignment value) {
		if (m_vLabelAlignment != value) {
			m_vLabelAlignment = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Border color.
	 * 
	 * @return The border color.
	 */
	public int getBorderColor() {
		Integer res = m_borderColor;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getBorderColor() : c_borderColor;
		}

		return res;
	}

	/**
	 * Border color.
	 * 
	 * @param value
	 *            The new border color.
	 */
	public void setBorderColor(final Integer value) {
		if (m_borderColor != value) {
			m_borderColor = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Line thickness in pixels.
	 * 
	 * @return The line width.
	 */
	public int getLineWidth() {
		Integer res = m_lineWidth;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getLineWidth() : c_lineWidth;
		}

		return res;
	}

	/**
	 * Line thickness in pixels.
	 * 
	 * @param value
	 *            The new line width.
	 */
	public void setLineWidth(final Integer value) {
		if (m_lineWidth != value) {
			m_lineWidth = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Apply to draw connection lines.
	 * 
	 * @param value
	 *            The new path effect.
	 */
	public void setPathEffect(PathEffect value) {
		if (m_pathEffect != value) {
			m_pathEffect = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Apply to draw connection lines.
	 * 
	 * @return The path effect.
	 */
	public PathEffect getPathEffect() {
		PathEffect res = m_pathEffect;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getPathEffect() : null;
		}

		return res;
	}

	/**
	 * Show point label.
	 * 
	 * @return The show m_labelText.
	 */
	public boolean getShowLabel() {
		Boolean res = m_showLabel;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getShowLabel() : Boolean.valueOf(c_showLabel);
		}

		// Returns false for a null result instead of throwing on unboxing.
		return Boolean.TRUE.equals(res);
	}

	/**
	 * Show point label.
	 * 
	 * @param value
	 *            The new show m_labelText.
	 */
	public void setShowLabel(final Boolean value) {
		if (m_showLabel != value) {
			m_showLabel = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Custom point label. Can be null.
	 * 
	 * @return the labelText
	 */
	public String getLabel() {
		String res = m_label;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getLabel() : null;
		}

		return res;
	}

	/**
	 * Custom point label.
	 * 
	 * @param property
	 *            The new labelText.
	 */
	public void setLabel(String property) {
		if (m_label != property) {
			m_label = property;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Gets the pattern of the label string format.
	 * 
	 * @return the string label format.
	 */
	public String getLabelFormat() {
		ChartStringFormat format = getLabelFormatInst();
		return format == null ? null : format.Pattern;
	}

	/**
	 * Sets the string format pattern of the label.
	 * 
	 * @param labelFormat
	 *            - the new label format
	 */
	public void setLabelFormat(String labelFormat) {
		// A new format object is built on every call, and the change is always reported, even for
		// the same pattern.
		if (labelFormat == null) {
			m_labelFormat = null;
		} else {
			m_labelFormat = new ChartStringFormat(labelFormat);
		}

		onChanged(ACTION_PROPERTY_CHANGED, null, null);
	}

	/**
	 * Get label format.
	 * 
	 * @return the string label format.
	 */
	protected ChartStringFormat getLabelFormatInst() {
		ChartStringFormat res = m_labelFormat;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.getLabelFormatInst() : null;
		}

		return res;
	}

	/**
	 * Use filter to interpolate scaled data.
	 * 
	 * @return the filter enabled.
	 */
	public boolean isBackFilterEnabled() {
		Boolean res = m_filterEnabled;

		if (res == null) {
			res = m_baseAttributes != null ? m_baseAttributes.isBackFilterEnabled() : false;
		}

		return res;
	}

	/**
	 * Enable filter to interpolate scaled data.
	 * 
	 * @param value
	 *            the new filter enabled
	 */
	public void setBackFilterEnabled(Boolean value) {
		// Unlike the other setters, this writes the field without calling onChanged.
		m_filterEnabled = value;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Public Methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Reset the object by removing custom values.
	 */
	public void reset() {
		// clear custom attributes
		m_customAttributes = null;

		// Only local values are cleared, so every getter falls back to the base attributes or
		// defaults afterwards. The base reference is kept, and onChanged is not called.
		m_backColor = null;
		m_backDrawable = null;
		m_filterEnabled = null;
		m_markerDrawable = null;
		m_labelBackground = null;

		m_borderColor = null;
		m_lineWidth = null;

		m_label = null;
		m_showLabel = null;
		m_hLabelAlignment = null;
		m_vLabelAlignment = null;

		m_markerSize = null;
		m_labelPadding = null;
		m_labelAngle = null;
		m_markerPaint = null;
		m_labelFormat = null;
		m_tag = null;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Internal Methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Set new reference to base attributes.
	 * <p>
	 * You should use this method to fix all hierarchy but not direct explicit
	 * {@link #m_baseAttributes} access.
	 * 
	 * @param baseAttributes
	 *            - the new base attributes
	 */
	protected void setBaseAttributes(ChartPointAttributes baseAttributes) {
		// change hierarchy
		this.m_baseAttributes = baseAttributes;
	}

	/**
	 * This chart point has predefined color. Return null when NO predefined
	 * values exist.
	 * 
	 * @return the local back color
	 */
	protected Integer getLocalBackColor() {
		// Only the locally set colour. ChartPoint overrides this to add its palette colour.
		return this.m_backColor;
	}

	/**
	 * Gets the formated label.
	 * 
	 * @return the formated label
	 */
	protected String getFormatedLabel() {
		// Uses the local label only, not one inherited from the base attributes. ChartPoint
		// overrides this.
		ChartStringFormat format = getLabelFormatInst();

		if (format != null) {
			return format.toString(this);
		} else {
			return this.m_label;
		}
	}

	@Override
	protected void inflateAttributes(Resources resources, String name, int index, AttributeSet attrs) {
		// Attribute names are matched case-insensitively.
		if ("background".equalsIgnoreCase(name)) {
			// -1 marks a value that is not a resource reference. The drawable is loaded only when
			// resources are given.
			int backId = attrs.getAttributeResourceValue(index, -1);

			if (backId != -1) {
				if (resources != null) {
					setBackDrawable(resources.getDrawable(backId));
				}
			}
		} else if ("filter".equalsIgnoreCase(name)) {
			// Sets the field directly, without notification.
			m_filterEnabled = Boolean.valueOf(attrs.getAttributeBooleanValue(index, false));
		} else if ("marker".equalsIgnoreCase(name)) {
			int backId = attrs.getAttributeResourceValue(index, -1);

			if (backId != -1) {
				if (resources != null) {
					setMarkerDrawable(resources.getDrawable(backId));
				}
			}
		} else if ("markersize".equalsIgnoreCase(name)) {
			String value = attrs.getAttributeValue(index);
			// Accepts "w,h" or a single number used for both. For example, "8, 12" gives (8,12)
			// and "6" gives (6,6). Parts after the second are ignored, and non-numeric text throws
			// NumberFormatException.
			String[] values = value.split(",");
			Point size = new Point();
			if (values.length > 1) {
				size.x = Integer.parseInt(values[0].trim());
				size.y = Integer.parseInt(values[1].trim());
			} else {
				size.x = size.y = Integer.parseInt(values[0].trim());
			}

			setMarkerSize(size);
		} else if ("showlabel".equalsIgnoreCase(name)) {
			setShowLabel(Boolean.valueOf(attrs.getAttributeBooleanValue(index, false)));
		} else if ("color".equalsIgnoreCase(name)) {
			// A missing or non-integer value becomes 0.
			setBackColor(Integer.valueOf(attrs.getAttributeIntValue(index, 0)));
		} else if ("border".equalsIgnoreCase(name)) {
			setBorderColor(Integer.valueOf(attrs.getAttributeIntValue(index, 0)));
		} else if ("linewidth".equalsIgnoreCase(name)) {
			setLineWidth(Integer.valueOf(attrs.getAttributeIntValue(index, 0)));
		} else if ("halign".equalsIgnoreCase(name)) {
			// Enum.valueOf needs the exact, case-sensitive constant name and throws
			// IllegalArgumentException otherwise.
			setHLabelAlignment(Alignment.valueOf(attrs.getAttributeValue(index)));
		} else if ("valign".equalsIgnoreCase(name)) {
			setVLabelAlignment(Alignment.valueOf(attrs.getAttributeValue(index)));
		} else {
			// Unrecognised names are looked up among the registered custom attributes, and ignored
			// when none matches.
			ChartCustomAttribute attr = ChartCustomAttribute.findAttribute(name);
			if (attr != null) {
				// parse the value by the registered custom attribute
				setAttribute(attr, attr.parse(attrs.getAttributeValue(index)));
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Private Methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Override this method to receive notification of property changes. Used
	 * also by the series.
	 * 
	 * @param action
	 *            - the change type
	 * @param oldState
	 *            - the old value
	 * @param newState
	 *            - the new value
	 */
	protected void onChanged(final int action, final Object oldState, final Object newState) {
		// nothing here
	}

	// /////////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the chart.
	 * 
	 * @param chart
	 *            the new chart
	 */
	protected void setChart(ChartEngine chart) {
		// Moves the callbacks of all three local drawables to the new chart, or clears them when
		// chart is null.
		setDrawableCallBack(m_backDrawable, chart);
		setDrawableCallBack(m_labelBackground, chart);
		setDrawableCallBack(m_markerDrawable, chart);
	}

	/**
	 * Sets the drawable call back for correct work animations.
	 * 
	 * @param drawable
	 *            the drawable
	 * @param chart
	 *            the chart
	 */
	private static void setDrawableCallBack(Drawable drawable, ChartEngine chart) {
		// A null drawable is skipped. A null chart detaches the callback.
		if (drawable != null) {
			if (chart != null) {
				drawable.setCallback(chart.DrawableCallback);
			} else {
				drawable.setCallback(null);
			}
		}
	}
}
