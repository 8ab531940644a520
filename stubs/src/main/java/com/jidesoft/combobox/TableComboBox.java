/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. A combo box choosing from a table: subclasses build it with
 * initComponent and give the editor and the popup (a TableChooserPanel from
 * createTableChooserPanel).
 */
package com.jidesoft.combobox;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class TableComboBox extends AbstractComboBox {
	private static final long serialVersionUID = 1L;

	public TableComboBox() {
		super();
	}

	/** Hook on the popup's table, called when the chooser panel sets its table up. */
	protected void setupTable(final JTable table) {
	}

	protected TableChooserPanel createTableChooserPanel(final TableModel model, final Class<?> valueColumnClass) {
		return new TableChooserPanel(model, valueColumnClass) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void setupTable(final JTable table) {
				super.setupTable(table);
				TableComboBox.this.setupTable(table);
			}
		};
	}
}
