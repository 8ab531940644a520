/*
 * Provides an "Export to CSV" action, shown as one button and one menu item. On each click it
 * hands the options dialog parent, the optional per-table export properties and the controller's
 * table collection to a new TableExcelExporter, then sets that exporter's multi-table export type.
 * The three constructors chain into the main one: the shorter ones pass null for the properties,
 * and the one-argument form also passes null for the default export type. The fields are fixed at
 * construction, so every click reuses the same settings.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.export;

import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.util.table.ExporterOptionPanel;
import garnelio.osgi.jexlib.common.util.table.TableExcelExporter;
import garnelio.osgi.jexlib.common.util.table.TableExporterProperties;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * @see DefaultTableControllerCategories
 */
public class ExportToCSVTableController extends AbstractTableController {
	private Action act_exportToCSVAction;
	/**
	 * May be null when a shorter constructor is used; it is passed on to the exporter unchanged.
	 */
	private final LinkedList<TableExporterProperties> tablesProperties;
	private final IWrapperDialog wrapperDialog;
	/**
	 * Applied to each new exporter after it is constructed; it is null when the one-argument
	 * constructor is used.
	 */
	private final ExporterOptionPanel.MultipleExportType defaultMultiExportType;
	
	/**
	 * Main constructor.
	 * 
	 * @param aWrapperDialog parent dialog of the export options dialog.
	 * @param tablesProperties table export preferences stored as {@link TableExporterProperties}.
	 * @param defaultMultiExportType defines default export option when there is more than one table.
	 */
	public ExportToCSVTableController(IWrapperDialog aWrapperDialog, LinkedList<TableExporterProperties> tablesProperties, ExporterOptionPanel.MultipleExportType defaultMultiExportType) {
		super(DefaultTableControllerCategories.ItemCategory.EXPORT_TO_CSV);
		this.tablesProperties = tablesProperties;
		this.wrapperDialog = aWrapperDialog;
		this.defaultMultiExportType = defaultMultiExportType;
		// Creates the action that the button and the menu item wrap; until this runs,
		// act_exportToCSVAction is null.
		initActions();
	}
	
	/**
	 * @see ExportToCSVTableController#ExportToCSVTableController(IWrapperDialog, LinkedList, ExporterOptionPanel.MultipleExportType)
	 */
	public ExportToCSVTableController(IWrapperDialog aWrapperDialog, ExporterOptionPanel.MultipleExportType defaultMultiExportType) {
		this(aWrapperDialog, null, defaultMultiExportType);
	}
	
	/**
	 * @see ExportToCSVTableController#ExportToCSVTableController(IWrapperDialog, LinkedList, ExporterOptionPanel.MultipleExportType)
	 */
	public ExportToCSVTableController(IWrapperDialog aWrapperDialog) {
		this(aWrapperDialog, null);
	}
	
	private void initActions() {
		act_exportToCSVAction = new AbstractAction() {
			private static final long serialVersionUID = -5041640106134202033L;
			
			{
				putValue(Action.NAME, "Export to CSV");
				putValue(Action.SMALL_ICON, ResourceInjector.getIcon(ExportToHTMLTableController.class, "/garnelio/osgi/jexlib/common/icons/16/export_csv_16.png"));
			}
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				// A new exporter is built on every click, so no exporter carries over between
				// clicks. The table collection is passed as it stands at that moment.
				TableExcelExporter tableExcelExporter = new TableExcelExporter(wrapperDialog, tablesProperties, tableCollection);
				tableExcelExporter.setMultiExportType(defaultMultiExportType);
			}
		};
	}
	
	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_exportToCSVAction));
	}
	
	@Override
	public List<JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_exportToCSVAction));
	}
	
	@Override
	public void applyConfig() {}
}
