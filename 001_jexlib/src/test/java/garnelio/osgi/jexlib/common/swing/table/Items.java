/*
 * Shared fixture for the table tests: an item data object keyed by name with a price and a
 * quantity, and a list/map manager for it set to an EDT owner policy. It also holds an editable
 * reflected column, a computed column whose formula the caller gives, and a factory that fills a
 * manager with three items and builds a Name/Price/Qty model. onEdt runs a task on the EDT and
 * rethrows its failure on the calling thread. The setters fire object-updated events, so models
 * over the manager refresh.
 */
package garnelio.osgi.jexlib.common.swing.table;

import garnelio.osgi.jexlib.common.swing.table.column.AbstractComputedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.data.manager.AbstractMutableListMapDM;
import garnelio.osgi.jexlib.data.manager.threadpolicy.EDTThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Collections;
import java.util.Set;

import javax.swing.SwingUtilities;

/** Test data shared by the table tests: items with a name, a price and a quantity. */
public final class Items {
	private Items() {
	}

	/**
	 * The single data type has no relations: every relation check is false and every set is empty.
	 */
	public enum Type implements GarnelioDataType {
		ITEM;

		public boolean isAncestorOf(GarnelioDataType t) { return false; }
		public boolean isParentOf(GarnelioDataType t) { return false; }
		public boolean isChildOf(GarnelioDataType t) { return false; }
		public boolean isDescendantOf(GarnelioDataType t) { return false; }
		public Set<GarnelioDataType> getAncestors() { return Collections.emptySet(); }
		public Set<GarnelioDataType> getDescendants() { return Collections.emptySet(); }
		public Set<GarnelioDataType> getParents() { return Collections.emptySet(); }
		public Set<GarnelioDataType> getChildren() { return Collections.emptySet(); }
	}

	/**
	 * The name is the identifier, so manager keys and lookups such as getDataObject("pear") use
	 * names.
	 */
	public static class Item extends AbstractDataObject<String> {
		private Double price;
		private Integer qty;

		public Item(String name, double price, int qty) {
			super(name);
			this.price = price;
			this.qty = qty;
		}

		public GarnelioDataType getDataType() { return Type.ITEM; }
		public String getName() { return getIdentifier(); }
		public Double getPrice() { return price; }
		public Integer getQty() { return qty; }

		/**
		 * Keeps the old value so the update event carries both old and new.
		 */
		public void setPrice(Double p) {
			Double old = price;
			price = p;
			fireObjectUpdated(Type.ITEM, old, p);
		}

		public void setQty(Integer q) {
			Integer old = qty;
			qty = q;
			fireObjectUpdated(Type.ITEM, old, q);
		}
	}

	/** Manager owned by the EDT, as a table's manager is. */
	public static class ItemDM extends AbstractMutableListMapDM<String, Item> {
		/**
		 * The manager gets an EDT owner policy; the tests reach it only inside onEdt.
		 */
		public ItemDM() {
			setThreadOwnerPolicy(new EDTThreadOwnerPolicy());
		}

		public GarnelioDataType getDataType() { return Type.ITEM; }
	}

	/** An editable reflected column: the caller's own column class. */
	public static class EditableColumn<T> extends ReflectedTableColumn<T, Item> implements EditableTableColumn<T, Item> {
		/**
		 * The column's value class, used by convertValue to cast and to pick a parser.
		 */
		private final Class<T> type;

		public EditableColumn(String name, Class<T> type) {
			super(name, type);
			this.type = type;
		}

		public boolean isEditable(Item item) { return true; }

		/**
		 * A null or a value already of the type is cast as it is. Anything else is turned into a
		 * string and parsed: Double.valueOf for Double, Integer.valueOf for Integer, otherwise the
		 * string itself. Example: "7" for an Integer column gives 7, while "x" throws
		 * NumberFormatException.
		 */
		public T convertValue(Object value) {
			if (value == null || type.isInstance(value)) return type.cast(value);
			String s = value.toString();
			return type.cast(type == Double.class ? (Object) Double.valueOf(s) : type == Integer.class ? (Object) Integer.valueOf(s) : s);
		}

		/**
		 * Picks the setter by column name: "Price" sets the price and any other name sets the
		 * quantity, so only Price and Qty columns fit this class.
		 */
		public void setValue(T value, Item item) {
			if (getName().equals("Price")) item.setPrice((Double) value);
			else item.setQty((Integer) value);
		}
	}

	/** A computed column: the caller names it and gives the formula over other columns. */
	public static class Computed extends AbstractComputedTableColumn<Item> {
		public Computed(AbstractGarnelioTableModel<Item> model, String formula, String id) {
			super(model, formula, id);
		}

		public String computeId() { return null; }
		public String computeName() { return null; }
		public String computeDescription() { return null; }
		public String[] computeGroup() { return null; }
	}

	/** A manager with three items and a model with Name, Price and Qty columns. */
	public static GarnelioDataManagerTableModel<Item> model(ItemDM dm) {
		// Insertion order gives apple, pear and plum as rows 0, 1 and 2, which the tests' row
		// indexes rely on.
		dm.addDataObject(new Item("apple", 1.5, 10));
		dm.addDataObject(new Item("pear", 2.0, 5));
		dm.addDataObject(new Item("plum", 0.5, 20));
		GarnelioDataManagerTableModel<Item> model = new GarnelioDataManagerTableModel<Item>(dm);
		// Column ids take the form "ReflectedTableColumn.<name>", and formulas and visible-column
		// sets in the tests refer to them that way.
		model.addColumn(new ReflectedTableColumn<String, Item>("Name", String.class));
		model.addColumn(new EditableColumn<Double>("Price", Double.class));
		model.addColumn(new EditableColumn<Integer>("Qty", Integer.class));
		return model;
	}

	/**
	 * Unlike Runnable, this allows checked exceptions, so test bodies can call methods that throw
	 * them.
	 */
	public interface EdtTask {
		void run() throws Exception;
	}

	/** Runs the task on the EDT and rethrows what it throws. */
	public static void onEdt(final EdtTask task) throws Exception {
		// One-element arrays carry the caught throwable out of the anonymous Runnable to the
		// calling thread.
		final Exception[] failure = new Exception[1];
		final Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Catching inside the Runnable keeps the throwable's own type, so assertion errors
				// and expected exceptions reach JUnit unwrapped.
				try {
					task.run();
				} catch (Exception e) {
					failure[0] = e;
				} catch (Error e) {
					error[0] = e;
				}
			}
		});
		// At most one of the two slots is set per run; an Error such as a failed assertion is
		// rethrown as it is.
		if (error[0] != null) throw error[0];
		if (failure[0] != null) throw failure[0];
	}
}
