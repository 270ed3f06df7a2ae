package com.soldario.aiCharts.Base;

/**
 * Collection of named items: an item is found by its name, and no two items share a name.
 *
 * @param <T> the item type
 */
public class ChartNamedCollection<T extends INamedChartItem> extends ChartCollection<T> {
	private static final long serialVersionUID = 4223851702581362217L;

	/** The item that {@link #set} replaces while it does: the new item may take its name. */
	private transient T m_replaced;

	/**
	 * @param changeListener the listener notified about changes, may be null
	 */
	public ChartNamedCollection(final IChangeListener<T> changeListener) {
		super(changeListener);
	}

	/**
	 * Finds an item by name.
	 *
	 * @param name the name
	 * @return the item with that name, or null
	 */
	public T get(final String name) {
		if (name != null) {
			for (final T item : this) {
				if (name.equals(item.getName())) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Refuses a name that another item of this collection already has; a null name is always
	 * accepted.
	 *
	 * @param name the name to check
	 * @param item the item that takes the name, or one that gives it up: it may hold the name
	 * @throws IllegalArgumentException if the name is taken
	 */
	public void validateName(final String name, final T item) {
		final T holder = get(name);
		if (holder != null && holder != item) {
			throw new IllegalArgumentException("Name is already used: " + name);
		}
	}

	@Override
	public T set(final int index, final T item) {
		m_replaced = get(index);
		try {
			return super.set(index, item);
		} finally {
			m_replaced = null;
		}
	}

	@Override
	protected void validate(final T item) {
		validateName(item.getName(), m_replaced);
	}
}
