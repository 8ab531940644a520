/*
 * Builds a DataManagerTableComboBox over a wrapper's data manager. When the wrapper gives a
 * comparator, the data passes through a sorting proxy first. A DataManagerProxy filters the rows
 * with an AND filter that holds a regexp filter over the strings the wrapper returns for each
 * object. The table model is attached to that proxy, while the combo model reads the data manager
 * without the proxy. The box's search text reaches the regexp filter through a filter executable.
 */
package garnelio.osgi.jexlib.common.swing.component.data.tablecombobox;

import garnelio.osgi.jexlib.common.swing.component.data.model.DataManagerComboModel;
import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.DataManagerProxySorter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.DataFilterAccessor;
import garnelio.osgi.jexlib.data.manager.filter.simple.LogicalDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.text.ParseException;

public class DataManagerTableComboBuilder<K, V extends GarnelioDataObject<K>> {

	private final DataManagerTableComboBox<V> tableComboBox;
	private final DataManagerProxy<K, V> dataManagerProxy;
	private final LogicalDataObjectFilter<V> logicalFilter;

	public DataManagerTableComboBuilder(final IDataManagerTableComboBoxWrapper wrapper, boolean editable) {

		DataManagerProxySorter<K, V> proxySorter = null;

		// The sorter is created only when the wrapper supplies a comparator; otherwise the proxy
		// wraps the data manager directly.
		if (wrapper.getComparator() != null) {
			proxySorter = new DataManagerProxySorter<K, V>(wrapper.getDataManager());
			proxySorter.setComparator(wrapper.getComparator());
		}

		final MultiRegexDataObjectFilter<V> regexpFilter = new MultiRegexDataObjectFilter<V>(new DataFilterAccessor<V, String[]>() {
			@Override
			public String[] getValue(V dataObject) {
				return wrapper.getDataFilterAcessor(dataObject);
			}
		});

		// create the data manager proxy that will bind the table and the
		// combobox
		if (proxySorter != null) {
			dataManagerProxy = new DataManagerProxy<K, V>(proxySorter);
		} else {
			dataManagerProxy = new DataManagerProxy<K, V>(wrapper.getDataManager());
		}

		// wrap the regexp filter in a logical AND filter
		logicalFilter = new LogicalDataObjectFilter<V>(DataObjectFilter.LogicalOperator.AND);
		// Using an AND filter lets callers add more filters through getLogicalFilter; a row is
		// then kept only if it passes every one of them.
		logicalFilter.addDataObjectFilter(regexpFilter);
		dataManagerProxy.setDataObjectFilter(logicalFilter);

		// create a data manager model for the combobox
		DataManagerComboModel<K, V> dataManagerComboModel = new DataManagerComboModel<K, V>(wrapper.getDataManager());

		// attach the proxy to the table model
		wrapper.getTableModel().setDataManager(dataManagerProxy);

		// create the combobox and let its search text drive the regexp filter
		tableComboBox = new DataManagerTableComboBox<V>(wrapper.getTableModel(), dataManagerComboModel, editable,
				wrapper.getConverter());
		// Each search expression resets the regexp filter with the box's current match type and
		// case sensitivity and announces the change. A ParseException is printed and not rethrown.
		tableComboBox.setFilterExecutable(new Executable<String>() {
			@Override
			public void execute(String expression) {
				try {
					regexpFilter.setRegexpExpression(expression, tableComboBox.getMatchType(), tableComboBox.isCaseSensitiveMatch());
					regexpFilter.fireDataObjectFilterUpdated();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public DataManagerTableComboBox<V> getTableComboBox() {
		return tableComboBox;
	}

	public DataManagerProxy<K, V> getDataManagerProxy() {
		return dataManagerProxy;
	}

	public LogicalDataObjectFilter<V> getLogicalFilter() {
		return logicalFilter;
	}
}
