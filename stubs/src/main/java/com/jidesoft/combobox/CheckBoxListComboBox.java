/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. A multi-select combo box whose popup is a jide-oss CheckBoxList
 * over the model: ticking or unticking an item changes the chosen items at once. The ticks
 * follow the chosen items by value, also when these are set by code. When the model's items
 * change the choice is cleared, unless setClearSelectionOnListDataChanged(false).
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.ComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CheckBoxListComboBox extends MultiSelectListComboBox {
	private static final long serialVersionUID = 1L;

	private boolean _clearSelectionOnListDataChanged = true;
	private CheckBoxList _checkBoxList;
	private boolean _syncing;

	public CheckBoxListComboBox(final ComboBoxModel model) {
		super(model);
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(final ListDataEvent e) {
				listDataChanged();
			}

			@Override
			public void intervalRemoved(final ListDataEvent e) {
				listDataChanged();
			}

			@Override
			public void contentsChanged(final ListDataEvent e) {
				// -1..-1 is a change of the selected item, not of the items
				if (e.getIndex0() != -1 || e.getIndex1() != -1) {
					listDataChanged();
				} else {
					updateChecks();
				}
			}
		});
	}

	private void listDataChanged() {
		if (_clearSelectionOnListDataChanged && getSelectedObjects().length > 0) {
			setSelectedObjects(new Object[0]);
		}
		updateChecks();
	}

	public void setClearSelectionOnListDataChanged(final boolean clearSelectionOnListDataChanged) {
		_clearSelectionOnListDataChanged = clearSelectionOnListDataChanged;
	}

	/** Ticks exactly the chosen items. */
	private void updateChecks() {
		final Object[] selected = getSelectedObjects();
		if (_checkBoxList != null && !new HashSet<Object>(Arrays.asList(_checkBoxList.getCheckBoxListSelectedValues()))
				.equals(new HashSet<Object>(Arrays.asList(selected)))) {
			_syncing = true;
			try {
				_checkBoxList.clearCheckBoxListSelection();
				_checkBoxList.addCheckBoxListSelectedValues(selected);
			} finally {
				_syncing = false;
			}
		}
	}

	@Override
	public PopupPanel createPopupComponent() {
		_checkBoxList = new CheckBoxList(getModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public int getVisibleRowCount() {
				return Math.max(1, Math.min(MAXIMUM_ROW_COUNT, getModel().getSize()));
			}
		};
		_checkBoxList.setCellRenderer(_renderer);
		_checkBoxList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// only the user's ticks, in the shown popup, change the choice
				if (!_syncing && !e.getValueIsAdjusting() && isPopupVisible()) {
					setSelectedObjects(_checkBoxList.getCheckBoxListSelectedValues());
				}
			}
		});
		final PopupPanel panel = new PopupPanel(new BorderLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setSelectedObject(final Object object, final boolean fire) {
				super.setSelectedObject(object, fire);
				updateChecks();
			}
		};
		panel.add(new JScrollPane(_checkBoxList), BorderLayout.CENTER);
		panel.setDefaultFocusComponent(_checkBoxList);
		return panel;
	}

	@Override
	public void setRenderer(final ListCellRenderer renderer) {
		super.setRenderer(renderer);
		if (_checkBoxList != null) {
			_checkBoxList.setCellRenderer(renderer);
		}
	}
}
