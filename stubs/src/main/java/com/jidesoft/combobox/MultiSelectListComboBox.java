/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. A list combo box choosing several items: its selected item is the
 * array of the chosen items (what its renderer is given to draw the value), so each change of
 * the choice fires item and action events.
 */
package com.jidesoft.combobox;

import javax.swing.ComboBoxModel;

public abstract class MultiSelectListComboBox extends ListComboBox {
	private static final long serialVersionUID = 1L;

	public MultiSelectListComboBox(final ComboBoxModel model) {
		super(model);
	}

	/** The chosen items, never null. */
	@Override
	public Object[] getSelectedObjects() {
		final Object selected = getSelectedItem();
		return selected instanceof Object[] ? ((Object[]) selected).clone() : new Object[0];
	}

	public void setSelectedObjects(final Object[] objects) {
		setSelectedItem(objects == null ? new Object[0] : objects.clone());
	}

	@Override
	public abstract PopupPanel createPopupComponent();
}
