/*
 * Keeps one on/off blinking setting for the tables this controller manages, and mirrors it into a
 * single toggle action that the created button and check-box menu item share. Toggling that
 * action, restoring saved properties or calling applyConfig all go through setBlinking.
 * setBlinking stores the flag, updates the action's selected state, pushes the value to every
 * table and refreshes them.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.realtime;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;
import javax.swing.JToggleButton;

/**
 * This controller allow to control if blinking fonts are used in table cell renderers for the given table.
 *
 */
public class BlinkingTableController extends AbstractTableController implements Propertyable{
	
	/**
	 * Key under which the flag is stored in and read from PropertyData.
	 */
	private static final String BLINKING_KEY = "blinking";
	private static final boolean DEFAULT_BLINKING = true;
	
	
	/**
	 * Also mirrored in act_blinking's SELECTED_KEY, so every button and menu item built from it
	 * shows the same state.
	 */
	private boolean globalBlinking;
	private Action act_blinking;
	
	/**
	 * Constructor with default blinking value parameter.
	 * @param defaultBlinking The default blinking value.
	 */
	public BlinkingTableController(boolean defaultBlinking) {
		super(DefaultTableControllerCategories.ItemCategory.BLINKING);
		
		// Must come before setBlinking, which writes to act_blinking and would fail on a null
		// action.
		initActions();
		setBlinking(defaultBlinking);
	}
	public BlinkingTableController() {
		this(DEFAULT_BLINKING);
	}
	private void initActions() {
		ActionMap actionMapBlink = new ActionMap();
		ActionInjector.inject(this, actionMapBlink);
		
		// The lookup key is the name of the annotated swapBlinking method below.
		act_blinking = actionMapBlink.get("swapBlinking");
	}
	
	
	
	public boolean isBlinking() {
		return globalBlinking;
	}
	
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions",prefix = "TableController.Blinking")
	private final void swapBlinking() {
		setBlinking(!isBlinking());
	}

	/**
	 * Pushes the value to each table in tableCollection, then refreshes them all.
	 */
	public void setBlinking(boolean aBlinking) {
		this.globalBlinking = aBlinking;
		this.act_blinking.putValue(Action.SELECTED_KEY, aBlinking);
		for (JTable table : tableCollection) {
			GarnelioTableUtilities.setBlinking(table, aBlinking);
		}
		refreshTables();
	}
	
	
	
	@Override
	public List<JToggleButton> createButtons() {
		return Collections.singletonList(new JToggleButton(act_blinking));
	}
	
	@Override
	public List<JCheckBoxMenuItem> createMenuElements() {
		return Collections.singletonList(new JCheckBoxMenuItem(act_blinking));
	}
	
	@Override
	public void applyConfig() {
		// Re-applies the current flag, so tables added since the last change pick it up.
		setBlinking(isBlinking());
	}
	@Override
	public PropertyData getPropertyData() {
		PropertyData pData = new PropertyData();
		pData.setBoolean(BLINKING_KEY, isBlinking());
		return pData;
	}
	@Override
	public void setPropertyData(PropertyData propertyData) {
		Boolean blinking = propertyData.getBoolean(BLINKING_KEY);
		// A null result leaves the current setting untouched.
		if (blinking != null) setBlinking(blinking);
	}
	
}
