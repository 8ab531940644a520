/*
 * The wrapper supplies the builder with its data manager, table model, text converter, an optional
 * comparator (null means no sorting), and the strings for each object that the regexp search
 * filter matches against.
 */
package garnelio.osgi.jexlib.common.swing.component.data.tablecombobox;

import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Comparator;

public interface IDataManagerTableComboBoxWrapper<K, V extends GarnelioDataObject<K>, DM extends ListableDataManager> {
	public Factoryable<String, V> getConverter();

	public Comparator<V> getComparator();

	public String[] getDataFilterAcessor(V dataObject);

	public void setDataManager(DM dataManager);
	
	public void setTableModel(GarnelioDataManagerTableModel<V> tableModel);

	public GarnelioDataManagerTableModel<V> getTableModel();

	public DM getDataManager();
}
