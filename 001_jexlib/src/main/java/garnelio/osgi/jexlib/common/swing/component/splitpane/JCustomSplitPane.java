/*
 * Holds back a divider position set before the pane's first paint and applies it to divider 0
 * during that paint; after that, calls move divider 0 at once.
 */
package garnelio.osgi.jexlib.common.swing.component.splitpane;

import com.jidesoft.swing.JideSplitPane;

import java.awt.Graphics;

public class JCustomSplitPane extends JideSplitPane {
    private int dividerLocation;
    private boolean isPainted = false;
    private boolean isLocationSet = false;

    public JCustomSplitPane() {}

    public JCustomSplitPane(int alignement) {
        super(alignement);
    }
    
    /**
     * Before the first paint the value is only stored and flagged; afterwards it goes straight to
     * divider 0.
     */
    public void setDividerLocation (int dividerLocation) {
        if (!isPainted) {
            this.dividerLocation = dividerLocation;
            isLocationSet = true;
        } else {
            super.setDividerLocation(0, dividerLocation);
        }
    }
    
    @Override
    public void paint(Graphics g) {
        if (!isPainted) {
            if (isLocationSet) {
                super.setDividerLocation(0, dividerLocation);
            }
            isPainted = true;
        }
        super.paint(g);
    }
}
