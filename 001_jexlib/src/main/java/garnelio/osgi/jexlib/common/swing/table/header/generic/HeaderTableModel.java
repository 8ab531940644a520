/*
 * Lookup of column headers by TableColumn, plus a count of headers.
 */
package garnelio.osgi.jexlib.common.swing.table.header.generic;

import javax.swing.table.TableColumn;

public interface HeaderTableModel {

    int getColumnHeaderCount();

    ColumnHeader getColumnHeader(TableColumn column);

}
