package garnelio.osgi.jexlib.common.swing.table.header.filter.editor;

import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

/**
 * Abstract implementation for Renderer and editor for {@link GarnelioFilterableTable} fields   
 *
 */
public abstract class AbstractFilterEditor extends AbstractFilterColumnHeader {

	/** Filter panel */
	protected final JPanel panel = new JPanel();	

	/**
	 * Constructor
	 * @param tableColumn {@link TableColumn} instance of this editor
	 */
	public AbstractFilterEditor( final TableColumn tableColumn ) {
		super( tableColumn );
	
		// Runs after the superclass constructor, so the Escape binding is in place before subclass
		// constructors add their components.
		initComponent();
	}
	
	/**
	 * Initialize needed elements
	 */
	private void initComponent() {
		// Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so Escape clears the filter while any
		// child of the panel, such as a combobox, holds the focus, not only the panel itself.
		final InputMap im = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final ActionMap am = panel.getActionMap();			
		am.put("clearFilter", new AbstractAction() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
			    clearFilter();
			}});
		im.put(KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "clearFilter");
	}
	
	/**
	 *  {@inheritDoc}
	 */
	@Override
	public Component getHeaderComponent() {
		// The same panel instance is returned on every call, so subclasses must add their widgets
		// to this panel, not to a new one.
		return panel;
	}	
	
	/**
	 * Causes this Component to get the input focus, if this Component has not focus.
	 */
	public abstract void requestFocus();
}
