/*
 * Hands the table and this pane to GarnelioTableUtilities.setupTableScrollPane, then removes the
 * border.
 */
package garnelio.osgi.jexlib.common.swing.table;

import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Scroll pane set up by GarnelioTableUtilities for a JGarnelioTable; it has no border.
 */
public class JGarnelioTableScrollPane
        extends JScrollPane
{
    private MultiTableHeader multiTableHeader;

    public JGarnelioTableScrollPane(final JGarnelioTable table)
    {
        super();
        GarnelioTableUtilities.setupTableScrollPane(table, this);
        setBorder(BorderFactory.createEmptyBorder());
    }

    public void setMultiTableHeader(MultiTableHeader multiTableHeader)
    {
        this.multiTableHeader = multiTableHeader;
        // Replaces whatever column header view the setup installed; getMultiTableHeader returns
        // null until this is called.
        setColumnHeaderView(multiTableHeader.getHeaderComponent());
    }

    public MultiTableHeader getMultiTableHeader()
    {
        return multiTableHeader;
    }

}
