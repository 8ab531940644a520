/*
 * Contract for a header that supplies a display component for one table column.
 */
package garnelio.osgi.jexlib.common.swing.table.header.generic;

import java.awt.Component;

import javax.swing.table.TableColumn;

/**
 * An abstract column header
 */
public interface ColumnHeader {


    Component getHeaderComponent();

    TableColumn getTableColumn();

}
