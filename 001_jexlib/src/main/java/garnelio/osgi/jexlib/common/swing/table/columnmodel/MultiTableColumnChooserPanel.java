/*
 * Builds a column-chooser panel for one or more JTables, shows it in a dialog, and on OK writes
 * each chooser's edits back to its table's EditableTableColumnModel. The constructor chooses the
 * layout: one chooser for all tables under the MERGED strategy, one tab per table otherwise, or a
 * single chooser for a single table. It then adds OK/Cancel buttons bound to the injected
 * "confirm" and "close" actions and displays itself at once. chooserPanelMap links each table to
 * its chooser and is what confirm walks. The wrapper dialog, supplied or built as a default modal
 * JDialog, is opened by display and hidden by close or confirm.
 */
package garnelio.osgi.jexlib.common.swing.table.columnmodel;

import com.jidesoft.swing.JideTabbedPane;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.component.panel.JPanelBottomButtonForm;
import garnelio.osgi.jexlib.common.swing.component.panel.JPanelButtonForm;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDO;
import garnelio.osgi.jexlib.common.swing.table.controller.column.ChooseColumnsTableController;
import garnelio.osgi.jexlib.common.utilities.swing.WindowUtilities;
import garnelio.osgi.jexlib.core.utilities.swing.PaintUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class MultiTableColumnChooserPanel extends JPanel {
	private final JideTabbedPane							chooserPanelTabbedPane;

	/**
	 * Insertion-ordered, so the default dialog's first key is the first table added and confirm
	 * applies tables in that same order.
	 */
	private final Map<JTable, TableColumnChooserPanel>		chooserPanelMap;
	private final IWrapperDialog							wrapperDialog;

	private MultiTableColumnChooserPanel(final IWrapperDialog wrapperDialog, final Collection<JTable> tableCollection, final ChooseColumnsTableController.ChooseColumnStrategy strategy) {
		if (wrapperDialog == null) {
			// Default wrapper used when the caller passes null: it opens an application-modal
			// JDialog owned by the window of the first mapped table.
			this.wrapperDialog = new IWrapperDialog() {
				private JDialog	columnChooserDialog	= null;

				@Override
				public void hide() {
					if (this.columnChooserDialog != null) {
						this.columnChooserDialog.setVisible(false);
						this.columnChooserDialog.dispose();
					}
				}

				@Override
				public void display(final Component displayedComponent, final String dialogName, final Icon dialogIcon) throws Exception {
					// Works because display is only called at the end of the constructor, after
					// the map has been filled.
					final JTable parent = MultiTableColumnChooserPanel.this.chooserPanelMap.keySet().iterator().next();

					Window window;
					if (parent != null) {
						window = SwingUtilities.getWindowAncestor(parent);
					} else {
						window = null;
					}
					// Application-modal, so setVisible(true) below blocks the caller until hide
					// disposes the dialog.
					this.columnChooserDialog = new JDialog(window, dialogName, Dialog.ModalityType.APPLICATION_MODAL);
					this.columnChooserDialog.getContentPane().add(displayedComponent);

					this.columnChooserDialog.setIconImage(PaintUtilities.iconToImage(dialogIcon));
					this.columnChooserDialog.pack();
					this.columnChooserDialog.setLocationRelativeTo(parent);
					this.columnChooserDialog.setResizable(true);
					// Taken after pack, so the dialog can be enlarged but not shrunk below its
					// packed content size.
					this.columnChooserDialog.setMinimumSize(displayedComponent.getSize());
					WindowUtilities.centerWindowOnScreen(this.columnChooserDialog);
					this.columnChooserDialog.setVisible(true);
				}
			};
		} else {
			this.wrapperDialog = wrapperDialog;
		}

		this.chooserPanelTabbedPane = new JideTabbedPane();
		this.chooserPanelTabbedPane.setLayoutTrailingComponentBeforeButtons(true);
		this.chooserPanelTabbedPane.setBoldActiveTab(true);
		this.chooserPanelTabbedPane.setTabShape(9);
		this.chooserPanelTabbedPane.setSelectedTabFont(this.chooserPanelTabbedPane.getFont().deriveFont(this.chooserPanelTabbedPane.getFont().getSize() + 3f));

		// Must run before the action map is read below, which looks up the @JexAction methods by
		// the names "confirm" and "close".
		ActionInjector.inject(this);

		final JPanelButtonForm buttonPanel = new JPanelBottomButtonForm(new JPanelButtonForm.ButtonType[] { JPanelButtonForm.ButtonType.OK, JPanelButtonForm.ButtonType.CANCEL });
		buttonPanel.setAction(JPanelButtonForm.ButtonType.OK, this.getActionMap().get("confirm"));
		buttonPanel.setAction(JPanelButtonForm.ButtonType.CANCEL, this.getActionMap().get("close"));

		// One filling column; the first row (chooser or tabs) grows, and the button row keeps its
		// preferred height; wrap puts each added component on its own row.
		this.setLayout(new MigLayout("ins 0, gap 0, wrap", "fill, grow", "[fill, grow][]"));

		this.chooserPanelMap = new LinkedHashMap<>();

		if (tableCollection.size() > 1) {
			if (ChooseColumnsTableController.ChooseColumnStrategy.MERGED.equals(strategy)) {
				// MERGED needs every table to have an equal column model; on the first mismatch
				// the constructor returns before adding the buttons or opening any dialog.
				TableColumnModel prevModel = null;
				for (final JTable table : tableCollection) {
					if (prevModel == null) {
						prevModel = table.getColumnModel();
					} else {
						if (!prevModel.equals(table.getColumnModel())) {
							System.err.println("ColumnModel are not equals, you can't use MERGED strategy");
							return;
						}
					}
				}
				// A single chooser is built from the first table's model and mapped to that table
				// only, so confirm writes to that one model, which the check above found equal to
				// the others'.
				final JTable table = tableCollection.iterator().next();
				final TableColumnChooserPanel panel = new TableColumnChooserPanel((EditableTableColumnModel) table.getColumnModel());
				this.chooserPanelMap.put(table, panel);

				this.add(panel);
			} else {
				// Counts only tables that received a tab, so unnamed tabs are numbered in added
				// order; e.g. tables "Orders", one with a plain model (skipped), then an unnamed
				// one give the tabs "Orders" and "1".
				int i = 0;
				for (final JTable table : tableCollection) {
					// Tables whose model is not editable get no tab and are left out of the map,
					// so confirm never touches them.
					if ((table.getColumnModel() != null) && (table.getColumnModel() instanceof EditableTableColumnModel)) {
						final TableColumnChooserPanel panel = new TableColumnChooserPanel((EditableTableColumnModel) table.getColumnModel());
						final String tabName = table.getName();

						this.chooserPanelTabbedPane.addTab(tabName != null ? tabName : String.valueOf(i), panel);
						this.chooserPanelMap.put(table, panel);
						i++;
					}
				}
				this.add(this.chooserPanelTabbedPane);
			}
		} else if (tableCollection.size() > 0) {
			final JTable table = tableCollection.iterator().next();
			final TableColumnChooserPanel panel = new TableColumnChooserPanel((EditableTableColumnModel) table.getColumnModel());
			this.chooserPanelMap.put(table, panel);
			this.add(panel);
		}

		this.add(buttonPanel);

		// The dialog opens from the constructor, so showColumnChooser needs no further call; with
		// the default wrapper this blocks until the dialog closes.
		this.display();
	}

	public Map<JTable, TableColumnChooserPanel> getChooserPanelMap() {
		return this.chooserPanelMap;
	}

	private void display() {
		try {
			this.wrapperDialog.display(this, "Choose visible columns", ResourceInjector.getIcon(TableColumnChooserPanel.class, "/garnelio/osgi/jexlib/common/icons/16/choose_columns_16.png"));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void close() {
		// Hides the dialog without applying anything to the column models.
		this.wrapperDialog.hide();
	}

	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void confirm() {
		// Each table in map order is applied in full (save set, hide all, lock, unlock and
		// reorder, column sets, relock) before moving to the next.
		for (final Map.Entry<JTable, TableColumnChooserPanel> chooserEntry : this.getChooserPanelMap().entrySet()) {
			final TableColumnChooserPanel chooserPanel = chooserEntry.getValue();
			final EditableTableColumnModel columnModel = (EditableTableColumnModel) chooserEntry.getKey().getColumnModel();

			// Stops without hiding, so the dialog stays open; tables earlier in the map keep the
			// changes already applied.
			if (!chooserPanel.valid()) {
				return;
			}

			// Stores the edited visible and locked lists into the chooser's selected set before
			// that set is handed to the model.
			chooserPanel.localSaveSet(chooserPanel.getSelectedColumnSet(), chooserPanel.getVisibleColumnsDM(), chooserPanel.getLockedColumnsDM());
			columnModel.setSelectedColumnSet(chooserPanel.getSelectedColumnSet());

			// Hide all columns
			for (final TableColumn column : columnModel.getAllTableColumns()) {
				// Starting from all hidden means any column the user removed from the lists stays
				// hidden after the loops below.
				columnModel.setColumnVisible(column, false);
			}

			// Set locked columns
			for (final TableColumnDO lockedColumn : chooserPanel.getLockedColumnsDM()) {
				columnModel.lockColumn(lockedColumn.getIdentifier());
			}

			// Set not locked columns
			for (final TableColumnDO notLockedColumn : chooserPanel.getVisibleColumnsDM()) {
				columnModel.unlockColumn(notLockedColumn.getIdentifier());
				columnModel.setColumnVisible(notLockedColumn.getIdentifier(), true);

				try {
					// Moves columns one by one into list order; e.g. with model [A, B] and list
					// [B, A], B goes from 1 to 0 giving [B, A], then A is already at 1 and stays.
					final int oldIndex = columnModel.getColumnIndex(notLockedColumn.getIdentifier().getIdentifier());
					final int newIndex = chooserPanel.getVisibleColumnsDM().getDataObjectKeyIndex(notLockedColumn.getIdentifier());

					if (oldIndex != newIndex) {
						columnModel.moveColumn(oldIndex, newIndex, false);
					}
				} catch (final Exception e) {
					// A failure for one column is printed, and the loop goes on with the rest.
					e.printStackTrace();
				}
			}

			columnModel.setColumnSets(chooserPanel.getColumnSets());

			// Display locked columns
			if (columnModel.getLockableTableManager() != null) {
				// Runs after all lock and unlock calls above, so the locked part is refreshed once
				// from the final state.
				columnModel.getLockableTableManager().lockTable();
			}
		}
		// Reached only when every chooser passed valid().
		this.wrapperDialog.hide();
	}

	public static void showColumnChooser(final IWrapperDialog wrapperDialog, final Collection<JTable> tableCollection, final ChooseColumnsTableController.ChooseColumnStrategy strategy) {
		// The instance is not returned; all work, including showing the dialog, happens in the
		// constructor.
		new MultiTableColumnChooserPanel(wrapperDialog, tableCollection, strategy);
	}

}
