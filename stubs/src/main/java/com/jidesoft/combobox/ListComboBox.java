/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. A combo box choosing from a list, as JComboBox does: the popup is a
 * JList over the combo box model, a click or Enter chooses; the renderer draws the items in the
 * list and the value in the box.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;

public class ListComboBox extends AbstractComboBox {
	private static final long serialVersionUID = 1L;

	/** Rows the popup list shows at most without scrolling. */
	static final int MAXIMUM_ROW_COUNT = 8;

	ListCellRenderer _renderer = new DefaultListCellRenderer();
	/** List the value in the box is drawn with. */
	private final JList _rendererList = new JList();
	private JList _list;

	public ListComboBox() {
		this(new DefaultComboBoxModel());
	}

	public ListComboBox(final Object[] items) {
		this(new DefaultComboBoxModel(items));
	}

	public ListComboBox(final ComboBoxModel model) {
		super();
		initComponent(model);
	}

	@Override
	public EditorComponent createEditorComponent() {
		if (isEditable()) {
			return new DefaultTextFieldEditorComponent(this, Object.class);
		}
		return new DefaultRendererComponent(this, Object.class);
	}

	@Override
	public PopupPanel createPopupComponent() {
		_list = new JList(getModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public int getVisibleRowCount() {
				return Math.max(1, Math.min(MAXIMUM_ROW_COUNT, getModel().getSize()));
			}
		};
		_list.setCellRenderer(_renderer);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final PopupPanel panel = new PopupPanel(new BorderLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setSelectedObject(final Object object, final boolean fire) {
				super.setSelectedObject(object, fire);
				if (!fire) {
					_list.setSelectedValue(object, true);
				}
			}
		};
		_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				final int index = _list.locationToIndex(e.getPoint());
				if (SwingUtilities.isLeftMouseButton(e) && index >= 0 && _list.getCellBounds(index, index).contains(e.getPoint())) {
					panel.setSelectedObject(getModel().getElementAt(index), true);
				}
			}
		});
		_list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "chooseItem");
		_list.getActionMap().put("chooseItem", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (_list.getSelectedIndex() >= 0) {
					panel.setSelectedObject(_list.getSelectedValue(), true);
				}
			}
		});
		panel.add(new JScrollPane(_list), BorderLayout.CENTER);
		panel.setDefaultFocusComponent(_list);
		return panel;
	}

	@Override
	Component getRendererComponent(final Object item, final String text) {
		return _renderer.getListCellRendererComponent(_rendererList, item, -1, false, false);
	}

	public void setRenderer(final ListCellRenderer renderer) {
		_renderer = renderer;
		if (_list != null) {
			_list.setCellRenderer(renderer);
		}
		revalidate();
		repaint();
	}

	private MutableComboBoxModel mutableModel() {
		if (!(getModel() instanceof MutableComboBoxModel)) {
			throw new RuntimeException("Cannot use this method with a non-Mutable data model.");
		}
		return (MutableComboBoxModel) getModel();
	}

	public void addItem(final Object item) {
		mutableModel().addElement(item);
	}

	public void insertItemAt(final Object item, final int index) {
		mutableModel().insertElementAt(item, index);
	}

	public void removeItemAt(final int index) {
		mutableModel().removeElementAt(index);
	}

	/** -1 clears the selection. */
	public void setSelectedIndex(final int index) {
		if (index < -1 || index >= getModel().getSize()) {
			throw new IllegalArgumentException("setSelectedIndex: " + index + " out of bounds");
		}
		setSelectedItem(index == -1 ? null : getModel().getElementAt(index));
	}

	/** The index of the selected item in the model, -1 when it is not there. */
	public int getSelectedIndex() {
		final Object selected = getSelectedItem();
		for (int i = 0; i < getModel().getSize(); i++) {
			final Object element = getModel().getElementAt(i);
			if (element == null ? selected == null : element.equals(selected)) {
				return i;
			}
		}
		return -1;
	}
}
