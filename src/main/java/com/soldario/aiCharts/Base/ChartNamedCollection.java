package com.soldario.aiCharts.Base;

/**
 * Collection of named items: an item is found by its name, and no two items share a name.
 *
 * @param <T> the item type
 */
public class ChartNamedCollection<T extends INamedChartItem> extends ChartCollection<T> {
	private static final long serialVersionUID = 4223851702581362217L;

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
	 * Refuses a name that an item of this collection already has; a null name is always accepted.
	 *
	 * @param name the name to check
	 * @throws IllegalArgumentException if the name is taken
	 */
	public void validateName(final String name) {
		if (get(name) != null) {
			throw new IllegalArgumentException("Name is already used: " + name);
		}
	}

	@Override
	protected void validate(final T item) {
		validateName(item.getName());
	}
}
