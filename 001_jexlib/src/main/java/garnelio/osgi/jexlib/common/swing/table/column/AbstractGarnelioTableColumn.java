/*
 * Adapts a Swing TableColumn to the column contract, fixing id, group, description and name once
 * in the constructor and pushing id and name into the Swing identifier and header value. Any of
 * the four passed as null is filled by the abstract compute methods. Setting or reading a renderer
 * or editor here leaves a meta wrapper installed, which lets one decorator reach both. toString is
 * final and builds its text from paramString.
 */
package garnelio.osgi.jexlib.common.swing.table.column;

import garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator;
import garnelio.osgi.jexlib.common.swing.table.editor.MetaTableCellEditor;
import garnelio.osgi.jexlib.common.swing.table.renderer.GarnelioTableHeaderCellRenderer;
import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class AbstractGarnelioTableColumn<T, V extends GarnelioDataObject> extends TableColumn implements GarnelioTableColumn<T, V> {
	/** serial UID. */
	private static final long serialVersionUID = 3086543977596249632L;
	/** the data type set. */
	private final Set<GarnelioDataType> dataTypeSet;

	/**
	 * Returned by getGroup when no group is stored, so callers never get null.
	 */
	private static final String[] EMPTY_GROUP = new String[0];

	public AbstractGarnelioTableColumn(final GarnelioDataType... dataTypeItems) {
		this(null, null, dataTypeItems);
		// Repeats with getId() and getName(), which a subclass may override, so identifier and
		// header follow those getters.
		setColumnSettings(getId(), getName());
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            the id.
	 * @param name
	 *            the name.
	 * @param dataTypeItems
	 *            the supported data types.
	 */
	public AbstractGarnelioTableColumn(final String id, final String name, final GarnelioDataType... dataTypeItems) {
		this(id, name, null, null, dataTypeItems);
	}

	public AbstractGarnelioTableColumn(final String id, final String name, final String description, final String[] group, final GarnelioDataType... dataTypeItems) {
		setHeaderRenderer(new GarnelioTableHeaderCellRenderer());

		// The compute methods run during base construction, before subclass fields are set, so
		// they must not rely on them.
		this.id = id != null ? id : computeId();
		this.group = group != null ? group : computeGroup();
		this.description = description != null ? description : computeDescription();
		this.name = name != null ? name : computeName();

		// The default width getters return the current Swing values, so these calls change nothing
		// unless overridden; preferred is set last so Swing clamps it between the bounds just set.
		setMinWidth(getColumnMinimumWidth());
		setMaxWidth(getColumnMaximumWidth());
		setPreferredWidth(getColumnPreferredWidth());

		Set<GarnelioDataType> changeSet;
		// Null or empty varargs give an empty set; the HashSet drops duplicates, and the read-only
		// wrap keeps callers from changing it.
		if (dataTypeItems != null && dataTypeItems.length > 0) {
			changeSet = new HashSet<GarnelioDataType>(Arrays.<GarnelioDataType> asList(dataTypeItems));
		} else {
			changeSet = Collections.emptySet();
		}
		this.dataTypeSet = Collections.unmodifiableSet(changeSet);

		// Uses the fields, so a null id or name gives identifier and header the computed value.
		setColumnSettings(this.id, this.name);

	}

	private void setColumnSettings(final String id, final String name) {
		setIdentifier(id);
		setHeaderValue(name);
	}

	@Override
	public Set<GarnelioDataType> getDataTypeSet() {
		return this.dataTypeSet;
	}

	@Override
	public void setCellRenderer(final TableCellRenderer cellRenderer) {
		// A meta renderer replaces the current one; a plain renderer goes inside the installed
		// meta wrapper, keeping that wrapper object and what was added to it, or else into a new
		// wrapper.
		if (cellRenderer instanceof MetaTableCellRenderer) {
			super.setCellRenderer(cellRenderer);
		} else if (super.getCellRenderer() instanceof MetaTableCellRenderer) {
			((MetaTableCellRenderer) super.getCellRenderer()).setRenderer(cellRenderer);
		} else {
			super.setCellRenderer(new MetaTableCellRenderer(cellRenderer));
		}
	}

	@Override
	public void setCellEditor(final TableCellEditor cellEditor) {
		if (cellEditor instanceof MetaTableCellEditor) {
			super.setCellEditor(cellEditor);
		} else if (super.getCellEditor() instanceof MetaTableCellEditor) {
			((MetaTableCellEditor) super.getCellEditor()).setEditor(cellEditor);
		} else {
			super.setCellEditor(new MetaTableCellEditor(cellEditor));
		}
	}

	@Override
	public TableCellRenderer getCellRenderer() {
		// TableColumn starts with no renderer, so the first call wraps null in a new meta wrapper.
		if (!(super.getCellRenderer() instanceof MetaTableCellRenderer)) {
			setCellRenderer(super.getCellRenderer());
		}
		return super.getCellRenderer();
	}

	@Override
	public TableCellEditor getCellEditor() {
		if (!(super.getCellEditor() instanceof MetaTableCellEditor)) {
			setCellEditor(super.getCellEditor());
		}
		return super.getCellEditor();
	}

	/**
	 * The cast holds because getCellRenderer installs a meta wrapper before returning.
	 */
	public MetaTableCellRenderer getMetaCellRenderer() {
		return (MetaTableCellRenderer) getCellRenderer();
	}

	public MetaTableCellEditor getMetaCellEditor() {
		return (MetaTableCellEditor) getCellEditor();
	}

	/**
	 * Unwraps without installing a wrapper, so this may return null.
	 */
	public TableCellRenderer getDirectCellRenderer() {
		if (super.getCellRenderer() instanceof MetaTableCellRenderer) {
			return ((MetaTableCellRenderer) super.getCellRenderer()).getRenderer();
		}
		return super.getCellRenderer();
	}

	public TableCellEditor getDirectCellEditor() {
		if (super.getCellEditor() instanceof MetaTableCellEditor) {
			return ((MetaTableCellEditor) super.getCellEditor()).getEditor();
		}
		return super.getCellEditor();
	}

	/**
	 * Creates either wrapper first if needed, so the decorator applies to display and editing
	 * alike.
	 */
	public void addCellDecorator(final GarnelioTableCellDecorator aDecorator) {
		getMetaCellRenderer().addDecorator(aDecorator);
		getMetaCellEditor().addDecorator(aDecorator);
	}

	public void removeCellDecorator(final GarnelioTableCellDecorator aDecorator) {
		getMetaCellRenderer().removeDecorator(aDecorator);
		getMetaCellEditor().removeDecorator(aDecorator);
	}

	@Override
	public boolean isRealTime() {
		return false;
	}

	@Override
	public int getColumnMaximumWidth() {
		return getMaxWidth();
	}

	@Override
	public int getColumnMinimumWidth() {
		return getMinWidth();
	}

	@Override
	public int getColumnPreferredWidth() {
		return getPreferredWidth();
	}

	/**
	 * Method that return all parameter for print, apart of Class.
	 * 
	 * @param sb
	 *            the string builder.
	 */
	protected void paramString(final StringBuilder sb) {
		// With default Swing widths and no groups or data types this gives e.g.
		// "TimeCreationTableColumn@TimeCreation:Date,description=TimeCreation,columnMinimumWidth=15,columnPreferredWidth=75,columnMaximumWidth=2147483647".
		sb.append(getId()).append('@').append(getName()).append(':').append(getColumnClass().getSimpleName());
		sb.append(",description=").append(getDescription());
		final String[] groups = getGroup();
		if (groups != null && groups.length != 0) {
			sb.append(",groups=").append(Arrays.toString(groups));
		}
		if (getDataTypeSet().size() != 0) {
			sb.append(",dataTypes=").append(getDataTypeSet());
		}
		if (isRealTime()) {
			sb.append(",realTime");
		}
		sb.append(",columnMinimumWidth=").append(getColumnMinimumWidth());
		sb.append(",columnPreferredWidth=").append(getColumnPreferredWidth());
		sb.append(",columnMaximumWidth=").append(getColumnMaximumWidth());
	}

	// ///////////////////////////////// PRINTER ///////////////////////////////////

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder(256);
		sb.append(getClass().getSimpleName()).append('[');
		paramString(sb);
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Used only when the matching constructor argument is null; a null group result still reads
	 * back as EMPTY_GROUP.
	 */
	public abstract String computeId();

	public abstract String[] computeGroup();

	public abstract String computeDescription();

	public abstract String computeName();

	private final String id;
	private final String[] group;
	private final String description;
	private final String name;

	@Override
	public String[] getGroup() {
		return this.group == null ? EMPTY_GROUP : this.group;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}
}
