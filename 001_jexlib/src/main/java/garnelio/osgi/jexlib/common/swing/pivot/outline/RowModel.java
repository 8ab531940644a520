/*
 * Describes table columns by index, and reads, checks editability of and writes each column's
 * value for a node of type N.
 */
package garnelio.osgi.jexlib.common.swing.pivot.outline;

public interface RowModel<N> {
    public int getColumnCount();

    public Object getValueFor(N node, int column);

    public Class getColumnClass(int column);

    public boolean isCellEditable(N node, int column);

    public void setValueFor(N node, int column, Object value);

    public String getColumnName(int column);
}
