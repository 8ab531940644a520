/*
 * Provides an "Export to HTML" action, shared by one button and one menu item. On each click it
 * constructs a TableHTMLExporter from the options dialog parent, the optional per-table export
 * properties and the controller's table collection. Constructing the exporter is the whole effect
 * of a click; the reference is not kept. The one-argument constructor delegates with null
 * properties.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.export;

import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.util.table.TableExporterProperties;
import garnelio.osgi.jexlib.common.util.table.TableHTMLExporter;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * @see DefaultTableControllerCategories
 */
public class ExportToHTMLTableController extends AbstractTableController {
	private Action act_exportToHTMLAction;
	/**
	 * Null when the one-argument constructor is used; it is handed to each exporter as is.
	 */
	private final LinkedList<TableExporterProperties> tablesProperties;
	private final IWrapperDialog wrapperDialog;
	
	/**
	 * Main constructor.
	 * 
	 * @param aWrapperDialog parent dialog of the export options dialog.
	 * @param tablesProperties table export preferences stored as {@link TableExporterProperties}.
	 */
	public ExportToHTMLTableController(IWrapperDialog aWrapperDialog, LinkedList<TableExporterProperties> tablesProperties) {
		super(DefaultTableControllerCategories.ItemCategory.EXPORT_TO_HTML);
		this.tablesProperties = tablesProperties;
		this.wrapperDialog = aWrapperDialog;
		// Called after both fields are set; the button and menu item factories need
		// act_exportToHTMLAction to be non-null.
		initActions();
	}
	
	/**
	 * @see ExportToHTMLTableController#ExportToHTMLTableController(IWrapperDialog, LinkedList)
	 */
	public ExportToHTMLTableController(IWrapperDialog aWrapperDialog) {
		this(aWrapperDialog, null);
	}
	
	private void initActions() {
		act_exportToHTMLAction = new AbstractAction() {
			private static final long serialVersionUID = -7582577388708819972L;
			
			{
				putValue(Action.NAME, "Export to HTML");
				putValue(Action.SMALL_ICON, ResourceInjector.getIcon(ExportToHTMLTableController.class, "/garnelio/osgi/jexlib/common/icons/16/export_html_16.png"));
			}
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Only the tables the controller holds at click time are passed, and only the
				// settings given at construction apply.
				new TableHTMLExporter(wrapperDialog, tablesProperties, tableCollection);
			}
		};
	}
	
	/**
	 * Declared with a wildcard list type, so callers see the button only as an AbstractButton.
	 */
	@Override
	public List<? extends AbstractButton> createButtons() {
		return Collections.singletonList(new JButton(act_exportToHTMLAction));
	}
	
	@Override
	public List<? extends JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_exportToHTMLAction));
	}
	
	@Override
	public void applyConfig() {}
}
