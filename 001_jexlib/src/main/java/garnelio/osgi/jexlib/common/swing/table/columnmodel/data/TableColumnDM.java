/*
 * Manages an ordered collection of TableColumn entries wrapped as TableColumnDO, and reports the
 * same TABLE_COLUMN data type that each TableColumnDO reports.
 */
package garnelio.osgi.jexlib.common.swing.table.columnmodel.data;

import garnelio.osgi.jexlib.common.util.JexLibDataType;
import garnelio.osgi.jexlib.data.manager.AbstractOrderableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import javax.swing.table.TableColumn;

public class TableColumnDM extends
        AbstractOrderableDataManager<TableColumn, TableColumnDO> {

    @Override
    public GarnelioDataType getDataType() {
        return JexLibDataType.TABLE_COLUMN;
    }

}
