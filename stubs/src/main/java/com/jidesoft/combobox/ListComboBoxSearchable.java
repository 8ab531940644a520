/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. Type-to-search on a ListComboBox through jide-oss Searchable: keys
 * typed in the focused box look for an item whose text starts with them and select it; the
 * searchable events are jide-oss's (SEARCHABLE_END carries the selected index at the end).
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.Searchable;

public class ListComboBoxSearchable extends Searchable {

	public ListComboBoxSearchable(final ListComboBox comboBox) {
		super(comboBox);
	}

	private ListComboBox comboBox() {
		return (ListComboBox) _component;
	}

	@Override
	protected int getSelectedIndex() {
		return comboBox().getSelectedIndex();
	}

	@Override
	protected void setSelectedIndex(final int index, final boolean incremental) {
		comboBox().setSelectedIndex(index);
	}

	@Override
	protected int getElementCount() {
		return comboBox().getModel().getSize();
	}

	@Override
	protected Object getElementAt(final int index) {
		return comboBox().getModel().getElementAt(index);
	}

	@Override
	protected String convertElementToString(final Object element) {
		return element == null ? "" : element.toString();
	}
}
