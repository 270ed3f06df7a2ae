/*
 * ArrayList that reports each insertion, removal and replacement to one optional listener as
 * (current, old, index). For removals current is null, and for insertions old is null. Inserting
 * methods call validate first; subclasses can override it to reject items, and can override
 * onChanged to react themselves.
 */
package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Collection;

/** List that notifies a listener about added, removed and replaced items. */
public class ChartCollection<E> extends ArrayList<E> {
	private static final long serialVersionUID = 8939892499583059207L;
	private transient IChangeListener<E> changeListener;

	public interface IChangeListener<E> {
		void onChanged(E current, E old, int index);
	}

	/**
	 * @param changeListener the listener notified about changes, may be null
	 */
	public ChartCollection(IChangeListener<E> changeListener) {
		super();
		this.changeListener = changeListener;
	}

	@Override
	public final boolean add(E value) {
		validate(value);

		if (super.add(value)) {
			// After a successful append, the new item sits at the last index.
			this.onChanged(value, null, this.size() - 1);
			return true;
		}

		return false;
	}

	@Override
	public void add(int index, E value) {
		validate(value);

		super.add(index, value);
		this.onChanged(value, null, index);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		// Every element is validated before any is inserted, so a rejection leaves the list
		// unchanged.
		for (E element : collection) {
			this.validate(element);
		}

		if (super.addAll(index, collection)) {
			int i = index;
			for (E element : collection) {
				this.onChanged(element, null, i++);
			}

			return true;
		}

		return false;
	}

	@Override
	public void clear() {
		int index = 0;
		// The contents are snapshotted before clearing, so each item is reported with its former
		// index, in order.
		Object[] collection = this.toArray();

		super.clear();

		for (Object e : collection) {
			this.onChanged(null, (E) e, index++);
		}
	}

	@Override
	public E remove(int index) {
		E item = super.remove(index);

		onChanged(null, item, index);

		return item;
	}

	@Override
	public boolean remove(Object object) {
		// The index must be read before removal, and it reports the first matching occurrence.
		int index = indexOf(object);

		if (super.remove(object)) {
			onChanged(null, (E) object, index);
			return true;
		}

		return false;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		int i = 0;
		// Snapshot taken before removing so each removed item is reported with its former index.
		Object[] before = this.toArray();
		boolean result = super.removeAll(collection);

		for (Object e : before) {
			if (collection.contains(e)) {
				onChanged(null, (E) e, i);
			}
			i++;
		}

		return result;
	}

	@Override
	public E set(int index, E object) {
		validate(object);

		E old = super.set(index, object);

		onChanged(object, old, index);

		return old;
	}

	/**
	 * Does nothing by default, so every item is accepted.
	 */
	protected void validate(E item) {}

	protected void onChanged(E current, E old, int index) {
		if (this.changeListener != null) {
			this.changeListener.onChanged(current, old, index);
		}
	}
}
