package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the chart types: each type has a name, and one instance of it is shared by all
 * series.
 */
public final class ChartTypes {
	/** Names of the types, as the XML type attribute gives them. */
	private static final Map<String, Class<? extends ChartType>> s_types = new LinkedHashMap<String, Class<? extends ChartType>>();
	/** The shared instance of each type. */
	private static final Map<Class<? extends ChartType>, ChartType> s_instances = new HashMap<Class<? extends ChartType>, ChartType>();

	static {
		s_types.put("column", ChartColumnType.class);
		s_types.put("stackedcolumn", ChartStackedColumnType.class);
	}

	private ChartTypes() {
	}

	/** Gets the type of new series: columns. */
	public static ChartType getDefault() {
		return get(ChartColumnType.class);
	}

	/**
	 * Gets the shared instance of a type, made on first use with its constructor without arguments.
	 *
	 * @param type the class of the type
	 * @return the instance
	 */
	public static synchronized ChartType get(final Class<? extends ChartType> type) {
		ChartType instance = s_instances.get(type);

		if (instance == null) {
			try {
				final java.lang.reflect.Constructor<? extends ChartType> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			} catch (final Exception e) {
				throw new IllegalArgumentException("Cannot create chart type " + type.getName(), e);
			}

			s_instances.put(type, instance);
		}

		return instance;
	}

	/**
	 * Gets the shared instance of a type by its name, in any case.
	 *
	 * @param name the name
	 * @return the instance, or null for an unknown name
	 */
	public static ChartType get(final String name) {
		for (final Map.Entry<String, Class<? extends ChartType>> entry : s_types.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return get(entry.getValue());
			}
		}

		return null;
	}

	/**
	 * Gets the name of a type.
	 *
	 * @param type the class of the type
	 * @return the registered name, or the simple class name of a type that is not registered
	 */
	public static String getName(final Class<? extends ChartType> type) {
		for (final Map.Entry<String, Class<? extends ChartType>> entry : s_types.entrySet()) {
			if (entry.getValue() == type) {
				return entry.getKey();
			}
		}

		return type.getSimpleName();
	}
}
