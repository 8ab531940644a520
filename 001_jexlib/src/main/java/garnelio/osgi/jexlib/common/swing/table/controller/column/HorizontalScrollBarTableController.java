package garnelio.osgi.jexlib.common.swing.table.controller.column;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.Container;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Enables or disables the horizontal scroll bar in the table view.
 */
public class HorizontalScrollBarTableController extends AbstractTableController implements Propertyable {

	/** Key for the horizontal scroll bar property. */
	private static final String HORIZONTAL_SCROLLBAR_KEY = "horizontalScrollBar";

	/**
	 * The current state, which is also kept in the action's SELECTED_KEY and saved under
	 * HORIZONTAL_SCROLLBAR_KEY.
	 */
	private boolean horizontalScrollBar;
	
	/** Action that toggles the horizontal scroll bar. */
	private Action act_horizontalScrollBar;
	
	public HorizontalScrollBarTableController(boolean defaultDisplayHorizontalScrollBar) {
		super(DefaultTableControllerCategories.ItemCategory.TOGGLE_HORIZONTAL_SCROLLBAR);
		// Actions must exist before setHorizontalScrollBar, which writes into
		// act_horizontalScrollBar.
		initActions();
		setHorizontalScrollBar(defaultDisplayHorizontalScrollBar);
	}

	/**
	 * Creation of all shared actions.
	 */
	private void initActions() {
		final ActionMap actionMapBlink = new ActionMap();
		ActionInjector.inject(this, actionMapBlink);
		// The key matches the method toggleHorizontalScrollBar; renaming it leaves the field null
		// and the setter fails with a NullPointerException.
		act_horizontalScrollBar = actionMapBlink.get("toggleHorizontalScrollBar");
	}
	
	/**
	 * Determines if the horizontal scroll bar is enabled
	 * @return <code>true</code> if the horizontal scroll bar is enable, <code>false</code> if it is disabled
	 */
	public boolean isHorizontalScrollBarEnabled() {
		return horizontalScrollBar;
	}
	
	/**
	 * Toggles the horizontal scroll bar.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.HorizontalScrollBar")
	private final void toggleHorizontalScrollBar() {
		setHorizontalScrollBar(!isHorizontalScrollBarEnabled());
	}
	
	/**
	 * Enables or disables the horizontal scroll bar on all controlled tables.
	 * @param isEnabled True if the horizontal scroll bar shall be displayed, false if it must be hidden.
	 */
	public void setHorizontalScrollBar(boolean isEnabled) {
		horizontalScrollBar = isEnabled;
		// Keeps toggle buttons and check box items built from this action in step with the state.
		act_horizontalScrollBar.putValue(Action.SELECTED_KEY, isEnabled);
		for (final JTable table : tableCollection) {
			final Container viewPort = SwingUtilities.getAncestorOfClass(JViewport.class, table);
			// Tables not inside a JScrollPane viewport are skipped; only the flag and the action
			// change for them.
			if (!(viewPort instanceof JViewport) || !(viewPort.getParent() instanceof JScrollPane)) {
				continue;
			}
			final JScrollPane scrollPane = (JScrollPane) viewPort.getParent();
			if (isEnabled) {
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				// With the bar always shown, auto resize is turned off so columns keep their width
				// and the table can grow wider than the view.
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			} else {
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				// Without a bar, columns must fit the view, so auto resize shares width among the
				// following columns.
				table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			}	// END if - else - isEnabled
		}
	}	// method: setHorizontalScrollBar

	@Override
	public List<JToggleButton> createButtons() {
		return Collections.singletonList(new JToggleButton(act_horizontalScrollBar));
	}
	
	@Override
	public List<JCheckBoxMenuItem> createMenuElements() {
		return Collections.singletonList(new JCheckBoxMenuItem(act_horizontalScrollBar));
	}
	
	@Override
	public void applyConfig() {
		// Applies the stored flag again to every table controlled now, for example tables added
		// after the last change.
		setHorizontalScrollBar(isHorizontalScrollBarEnabled());
	}

	@Override
	public PropertyData getPropertyData() {
		final PropertyData pData = new PropertyData();
		pData.setBoolean(HORIZONTAL_SCROLLBAR_KEY, isHorizontalScrollBarEnabled());
		return pData;
	}

	@Override
	public void setPropertyData(PropertyData propertyData) {
		final Boolean horizontalScrollBarEnabled = propertyData.getBoolean(HORIZONTAL_SCROLLBAR_KEY);
		// A missing key keeps the current setting rather than falling back to false.
		if (null != horizontalScrollBarEnabled) {
			setHorizontalScrollBar(horizontalScrollBarEnabled);
		}	// END if
	}	// method: setPropertyData

}	// class: HorizontalScrollBarTableController
