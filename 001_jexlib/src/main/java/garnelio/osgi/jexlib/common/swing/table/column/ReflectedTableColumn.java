package garnelio.osgi.jexlib.common.swing.table.column;

import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;
import garnelio.osgi.jexlib.common.util.JexLibCommonStatic;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.lang.reflect.Method;

/**
 * A data column by reflection
 * 
 * @param <T>
 *            the data generated
 * @param <V>
 *            the bean type
 */
public class ReflectedTableColumn<T, V extends GarnelioDataObject> extends AbstractGarnelioTableColumn<T, V> {
	/** serialVersionUID. */
	private static final long serialVersionUID = 8320710737517292370L;
	/** The id. */
	private final String id;
	/** The name. */
	private final String name;
	/** The class object for the column. */
	private final Class<T> classObject;

	/**
	 * Constructor.
	 * 
	 * @param aName
	 *            the name.
	 * @param aClass
	 *            the class.
	 */
	public ReflectedTableColumn(final String aName, final Class<T> aClass) {
		// The id is the fixed prefix plus the name, such as "ReflectedTableColumn.Price" for the
		// name "Price".
		super(new StringBuilder("ReflectedTableColumn.").append(aName).toString(), aName);
		this.id = new StringBuilder("ReflectedTableColumn.").append(aName).toString();
		this.name = aName;
		this.classObject = aClass;
		setCellRenderer(new AbstractLabelCellRenderer() {
			private static final long serialVersionUID = 8927506805924814955L;
		});
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Class<T> getColumnClass() {
		return this.classObject;
	}

	@Override
	public String getDescription() {
		return new StringBuilder("Data for field ").append(this.name).toString();
	}

	@Override
	public boolean isUpdateNeeded(final Object oldValue, final Object newValue) {
		return true;
	}

	/**
	 * Gets the getter method name of the column value.
	 * 
	 * @return the method getter name of the column value.
	 */
	protected String getGetterMethodName() {
		// For the name "Price" the getter called is "getPrice"; the name must match the bean
		// getter exactly, case included.
		return new StringBuilder("get").append(getName()).toString();
	}

	@Override
	public T getValue(final V object) {
		try {
			// Looked up on the runtime class on each call; the getter must be public and take no
			// arguments.
			final Method method = object.getClass().getMethod(getGetterMethodName());
			@SuppressWarnings("unchecked")
			final T value = (T) method.invoke(object);
			return value;
		} catch (final Exception e) {
			JexLibCommonStatic.getLogger().warn(new StringBuilder().append("Failed to retrieve field ").append(this.name).append(" from data ").append(object.getClass().getSimpleName()).append(':').append(object.toString()).append(" due to ")
					.append(e.getClass().getSimpleName()).append(':').append(e.getMessage()).toString());
			return null;
		}
	}

	@Override
	public String computeDescription() {
		return null;
	}

	@Override
	public String[] computeGroup() {
		return null;
	}

	@Override
	public String computeId() {
		// Returns null because the constructor always gets an explicit id and name and keeps them
		// in its own fields.
		return null;
	}

	@Override
	public String computeName() {
		return null;
	}
}
