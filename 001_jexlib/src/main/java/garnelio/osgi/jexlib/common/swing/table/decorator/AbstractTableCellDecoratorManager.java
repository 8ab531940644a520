package garnelio.osgi.jexlib.common.swing.table.decorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Abstract table cell renderer managing a set of {@link GarnelioTableCellDecorator decorators}.
 * 
 * Decorators are grouped by their decorator type, and iterated over in the order of their type.
 * 
 * @see GarnelioTableCellDecorator
 */
public abstract class AbstractTableCellDecoratorManager extends DefaultTableCellRenderer implements Iterable<GarnelioTableCellDecorator> {
	/**
	 * The mapping between the decorator types and their actual decorators
	 */
	private final Map<GarnelioTableCellDecorator.DecoratorType, Collection<GarnelioTableCellDecorator>> decorators = new TreeMap<>();

	/**
	 * The decorator list updated when changes are performed on the {@link #decorators mapping}.
	 */
	private List<GarnelioTableCellDecorator> decoratorList = new ArrayList<>();

	protected AbstractTableCellDecoratorManager() {
		super();
	}

	/**
	 * Adds the given decorator; <code>null</code> is ignored.
	 * 
	 * @param aDecorator
	 *            The object to be added
	 */
	public void addDecorator(GarnelioTableCellDecorator aDecorator) {
		if (aDecorator != null) {
			synchronized (decorators) {
				Collection<GarnelioTableCellDecorator> decoratorCollection = decorators.get(aDecorator.getDecoratorType());
				if (decoratorCollection == null) {
					decoratorCollection = new ArrayList<GarnelioTableCellDecorator>();
					decorators.put(aDecorator.getDecoratorType(), decoratorCollection);
				}
				decoratorCollection.add(aDecorator);
				refreshInternalList();
			}
		}
	}

	/**
	 * Removes the given decorator; <code>null</code> is ignored.
	 * 
	 * @param aDecorator
	 *            The object to be removed
	 */
	public void removeDecorator(GarnelioTableCellDecorator aDecorator) {
		if (aDecorator != null) {
			synchronized (decorators) {
				Collection<GarnelioTableCellDecorator> decoratorCollection = decorators.get(aDecorator.getDecoratorType());
				if (decoratorCollection != null) {
					// Removing a decorator that was never added is a no-op; the emptied group
					// stays in the map.
					decoratorCollection.remove(aDecorator);
				}
				refreshInternalList();
			}
		}
	}

	/**
	 * Refreshes the internal list of decorators.
	 */
	private void refreshInternalList() {
		// A fresh list is built and then swapped in rather than cleared in place, so an iterator
		// obtained earlier keeps walking the old list.
		decoratorList = new ArrayList<GarnelioTableCellDecorator>();
		// TreeMap orders the groups by decorator type, so the flat list follows type order and,
		// within a type, insertion order.
		for (Collection<GarnelioTableCellDecorator> decoratorCollection : decorators.values()) {
			for (GarnelioTableCellDecorator decorator : decoratorCollection) {
				decoratorList.add(decorator);
			}
		}
	}

	/**
	 * Returns all decorators that are instance of the given class.
	 * 
	 * @param aDecoratorClass
	 *            the class of the decorators to return
	 * @return the decorators list. The returned list is never <code>null</code>, but it may be empty
	 */
	public Collection<GarnelioTableCellDecorator> getDecorators(Class<? extends GarnelioTableCellDecorator> aDecoratorClass) {
		// A null class yields an empty list, never null.
		Collection<GarnelioTableCellDecorator> tableCellDecorators = new ArrayList<GarnelioTableCellDecorator>();
		if (aDecoratorClass != null) {
			for (GarnelioTableCellDecorator decorator : this) {
				if (aDecoratorClass.isInstance(decorator)) {
					tableCellDecorators.add(decorator);
				}
			}
			return tableCellDecorators;
		}
		return tableCellDecorators;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<GarnelioTableCellDecorator> iterator() {
		// Iteration takes no lock and reads whatever list was last published by an add or remove.
		return decoratorList.iterator();
	}
}
