package com.soldario.aiCharts.Base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Chart Custom Attribute.
 */
public final class ChartCustomAttribute<TValue>
{
	/** Attribute unique name. */
	public final String Name;

	/** Attribute owner (related to which data source type attribute is appliable). */
	public final Class<?>	   Owner;

	/** Attribute data type. */
	public final Class<TValue> Type;

	/** Attribute default value. */
	public final TValue DefaultValue;

	/** Attribute flags. */
	public final int flags;

	/** Global index of the attribute. */
	protected final int			 Index;

	/**
	 * A single counter shared by all attributes, so each constructed attribute gets a distinct
	 * Index in creation order, starting at 0.
	 */
	private static		   int						 nextIndex	= 0;
	private final static ArrayList<ChartCustomAttribute<?>> registry	= new ArrayList<ChartCustomAttribute<?>>();

	/**
	 * .ctr, hidden
	 *
	 * @param name          - attribute name
	 * @param owner         - attribute owner class
	 * @param type          - value type
	 * @param defaultValue  - default value
	 * @param flags         - bit map of the attribute flags
	 */
	protected ChartCustomAttribute(String name, Class<?> owner, Class<TValue> type, TValue defaultValue, int flags)
	{
		Name = name;
		Owner = owner;
		DefaultValue = defaultValue;
		Type = type;
		this.flags = flags;

		// Post-increment, so the first attribute gets Index 0 and the next gets 1. hashCode
		// returns this value.
		Index = nextIndex++;
	}

	/**
	 * Register new custom attribute.
	 *
	 * @param name         attribute name
	 * @param type         value type
	 * @param owner        attribute owner class
	 * @param defaultValue default value
	 * @return custom attribute identifier
	 */
	public static <TValue> ChartCustomAttribute<TValue> register(String name, Class<?> owner, Class<TValue> type, TValue defaultValue)
	{
		return register(name, owner, type, defaultValue, 0);
	}

	/**
	 * Register new custom attribute.
	 *
	 * @param name         attribute name
	 * @param type         value type
	 * @param owner        attribute owner class
	 * @param defaultValue default value
	 * @param options      flag mask
	 * @return custom attribute identifier
	 */
	public static <TValue> ChartCustomAttribute<TValue> register(String name, Class<?> owner, Class<TValue> type, TValue defaultValue, int options)
	{
		// Only the plain space character is rejected; tabs and other whitespace pass. A null name
		// throws NullPointerException here.
		for (char ch : name.toCharArray())
			if (ch == ' ') throw new InvalidParameterException("name");

		// The duplicate check ignores case, as the findAttribute lookups do, and compares owners by
		// identity.
		for (ChartCustomAttribute<?> attribute : registry)
			if (attribute.Name.equalsIgnoreCase(name) && attribute.Owner == owner) throw new InvalidParameterException("Attribute already presents");

		ChartCustomAttribute<TValue> attribute = new ChartCustomAttribute<TValue>(name, owner, type, defaultValue, options);
		registry.add(attribute);

		return attribute;
	}

	/**
	 * Find attribute among registered with same name.
	 *
	 * @param name unique name of the series attribute
	 * @return custom attribute instance
	 */
	protected static ChartCustomAttribute<?> findAttribute(String name)
	{
		// The owner is ignored here, so the first attribute registered under this name wins,
		// whichever owner it belongs to.
		for (ChartCustomAttribute<?> attribute : registry)
			if (attribute.Name.equalsIgnoreCase(name)) return attribute;

		return null;
	}

	/**
	 * Find attribute among registered with same name.
	 *
	 * @param owner chart series owner type
	 * @param name  unique name of the series attribute
	 * @return custom attribute instance
	 */
	protected static ChartCustomAttribute<?> findAttribute(Class<?> owner, String name)
	{
		for (ChartCustomAttribute<?> attribute : registry)
			if (attribute.Owner == owner && attribute.Name.equalsIgnoreCase(name)) return attribute;

		return null;
	}

	/**
	 * Parse attribute value from string.
	 *
	 * @param value string to parse
	 * @return parsed value or null on failure
	 */
	@SuppressWarnings("unchecked")
	protected final TValue parse(String value)
	{
		// A String attribute takes the text itself, as String has no valueOf(String).
		if (Type == String.class) return (TValue) value;

		try
		{
			// Other types must have a public static valueOf(String), as the boxed primitives and
			// enums do. Any failure, including a bad string such as Integer.valueOf("x"), is
			// printed and ends as null.
			Method method = Type.getMethod("valueOf", new Class<?>[] { String.class });
			return (TValue) method.invoke(null, value);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode()
	{
		// Index is distinct per instance, so no two attributes share a hash code.
		return Index;
	}
}
