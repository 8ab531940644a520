/*
 * Declares operations for a table model that tracks uncommitted row additions, removals and cell
 * changes, with commit, per-row commit, rollback and an auto-commit switch.
 */
package garnelio.osgi.jexlib.common.swing.table.model;

import java.util.Collection;

public interface DataManagerTableModel
{
    boolean isAutoCommit();

    void setAutoCommit(boolean autoCommit);

    boolean hasUncommitedChange();

    /**
     * Checks a single cell, where the no-argument form covers the whole model.
     */
    boolean hasUncommitedChange(int rowIndex, int columnIndex);

    void commit();

    void commitUpdate(int rowIndex);

    void rollback();

    boolean addRow();

    void removeRow(int rowIndex);

    Collection<Integer> getAddedRowIndex();

    Collection<Integer> getRemovedRowIndex();

    Collection<Integer> getUpdatedRowIndex();
}
