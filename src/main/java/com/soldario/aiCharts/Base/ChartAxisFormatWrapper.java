/*
 * Turns axis values into label text: setFormat chooses which format slot is used, prepare caches
 * the axis's value type, visible interval and interval type, and format renders one value from
 * those cached fields. Call prepare again whenever the axis scale or value type changes, because
 * format reads only the cached state. The Date and one-slot array are reused across calls.
 */
package com.soldario.aiCharts.Base;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;

final class ChartAxisFormatWrapper {
    private static final DateFormat c_timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private static final DateFormat c_dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    private static final NumberFormat c_numberFormat = NumberFormat.getInstance();

	private final ChartAxis m_axis;
	private Format m_format;

	private final Date m_tempDate = new Date();
	private final Object[] m_tempArray = new Object[1];

	private boolean m_isDate = false;
	private boolean m_isHours = false;
	private double m_interval;
	private DateFormat m_dateFormat = null;
	private NumberFormat m_numberFormat = null;
	private MessageFormat m_msgFormat = null;

	public ChartAxisFormatWrapper(final ChartAxis axis){
		m_axis = axis;
	}

	/**
	 * Only the slot matching the format's class is filled. Any other Format class is used only
	 * through the generic m_format branch, and null restores the default formatting.
	 */
	public void setFormat(final Format format){
		m_dateFormat = null;
		m_numberFormat = null;
		m_msgFormat = null;

		if (format instanceof DateFormat){
			m_dateFormat = (DateFormat) format;
		}else if (format instanceof NumberFormat){
			m_numberFormat = (NumberFormat) format;
		}else if (format instanceof MessageFormat){
			m_msgFormat = (MessageFormat) format;
		}

		m_format = format;
	}

	public Format getFormat() {
		return m_format;
	}

	public void prepare() {
		m_isDate = m_axis.getValueTypeInternal() == ChartAxis.DATE_TIME;
		m_interval = m_axis.getScale().getVisibleInterval();
		// An interval type whose Field is above that of Days selects the time-only default instead
		// of the date-only one.
		m_isHours = m_axis.getScale().getVisibleIntervalType().Field > ChartAxisScale.IntervalType.Days.Field;
	}

    public String format(double value) {
        String result = null;

        if (m_isDate){
        	// The value is read as epoch milliseconds, and any fraction is dropped by the cast.
        	m_tempDate.setTime((long)value);

        	if (m_dateFormat != null){
				result = m_dateFormat.format(m_tempDate);
			}else if (m_msgFormat != null){
				// A MessageFormat receives the value as argument 0.
				m_tempArray[0] = m_tempDate;
				result = m_msgFormat.format(m_tempArray);
			}else if (m_format != null){
				result = m_format.format(m_tempDate);
			}else{
        		if (m_isHours){
        			result = c_timeFormat.format(m_tempDate);
        		}else{
        			result = c_dateFormat.format(m_tempDate);
        		}
        	}
        }else{
        	if (m_numberFormat != null){
				result = m_numberFormat.format(value);
			}else if (m_msgFormat != null){
				m_tempArray[0] = value;
				result = m_msgFormat.format(m_tempArray);
			}else if (m_format != null){
				result = m_format.format(value);
			}else{
				// With no format set, the value is first passed through MathUtils.coerce with the
				// cached visible interval, then rendered by the shared default NumberFormat.
				value = MathUtils.coerce(value, m_interval);
				result = c_numberFormat.format(value);
			}
        }

        return result;
    }
}
