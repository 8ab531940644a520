package garnelio.osgi.jexlib.common.swing.table.header.generic;

import java.awt.Component;

/**
 * An abstract header that can be associated to a {@link javax.swing.JTable}
 *
 */
public interface GarnelioTableHeader {

    /**
     * There is most of the time 2 layers of component for one instance :
     * 1. The subclass
     * 2. The content associated to the subclass
     * The method returns the first layer (the subclass)
     *
     * @return the subclass component
     */
    public Component getHeaderComponent();

}
