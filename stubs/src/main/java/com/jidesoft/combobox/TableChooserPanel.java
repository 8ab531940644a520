/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. A popup panel choosing a row of a table: the table (_table) sits
 * in a jide-oss JideScrollPane filling the panel. A click on a row, or Enter, chooses the value
 * getValueAtRowIndex gives for the row (by default the cell of the value column).
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class TableChooserPanel extends PopupPanel {
	private static final long serialVersionUID = 1L;

	protected JTable _table;
	private int _maximumRowCount = 8;
	private int _valueColumnIndex = 0;

	/**
	 * @param clazz the class of the values chosen
	 */
	public TableChooserPanel(final TableModel model, final Class<?> clazz) {
		super(new BorderLayout());
		_table = new JTable(model) {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				final int rows = Math.max(1, Math.min(getRowCount(), _maximumRowCount));
				return new Dimension(getPreferredSize().width, rows * getRowHeight());
			}
		};
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setupTable(_table);
		add(new JideScrollPane(_table), BorderLayout.CENTER);
		setDefaultFocusComponent(_table);

		_table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				final int row = _table.rowAtPoint(e.getPoint());
				if (SwingUtilities.isLeftMouseButton(e) && row >= 0) {
					setSelectedObject(getValueAtRowIndex(row), true);
				}
			}
		});
		_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "chooseRow");
		_table.getActionMap().put("chooseRow", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (_table.getSelectedRow() >= 0) {
					setSelectedObject(getValueAtRowIndex(_table.getSelectedRow()), true);
				}
			}
		});
	}

	/** Called on the table once, when the panel is built, before it is put in its scroll pane. */
	protected void setupTable(final JTable table) {
	}

	/**
	 * @param rowIndex a view row, or -1
	 * @return the value chosen with that row, null for -1
	 */
	protected Object getValueAtRowIndex(final int rowIndex) {
		if (rowIndex == -1) {
			return null;
		}
		return _table.getModel().getValueAt(_table.convertRowIndexToModel(rowIndex), _valueColumnIndex);
	}

	public JTable getTable() {
		return _table;
	}

	/** Rows shown without scrolling. */
	public void setMaximumRowCount(final int maximumRowCount) {
		_maximumRowCount = maximumRowCount;
	}

	public void setValueColumnIndex(final int valueColumnIndex) {
		_valueColumnIndex = valueColumnIndex;
	}
}
