package com.soldario.aiCharts.Base;

/**
 * Binds a source object to an item that shows it.
 *
 * @param <T> the item type
 */
public interface IItemBinder<T> {
	/**
	 * Fills an item for the source.
	 *
	 * @param source       the object to show
	 * @param existingItem the item to reuse, or null
	 * @return the filled item
	 */
	T bind(Object source, T existingItem);
}
