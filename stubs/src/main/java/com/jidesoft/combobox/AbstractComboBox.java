/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. A combo box as a panel: an editor (a text field, or the value
 * drawn by a renderer), an arrow button, and a PopupPanel shown below in a popup menu. The
 * selection lives in the ComboBoxModel; each change fires item events (DESELECTED for the old
 * item, SELECTED for the new one) and each setSelectedItem an action event.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.CellRendererPane;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

public abstract class AbstractComboBox extends JPanel implements ItemSelectable {
	private static final long serialVersionUID = 1L;

	private static Object doNotCancelPopup;

	private ComboBoxModel _model;
	private EditorComponent _editor;
	private JButton _button;
	private PopupPanel _popupPanel;
	private JPopupMenu _popupMenu;
	private boolean _editable;
	private boolean _keepPopupSize;
	private Dimension _keptPopupSize;
	/** 0 commits the edited text on focus loss; any other value reverts it. */
	private int _focusLostBehavior = 1;
	private Object _selectedItemReminder;

	protected AbstractComboBox() {
		super(new BorderLayout());
	}

	/**
	 * Builds the combo box over the model: the editor, the arrow button and the key bindings
	 * (F4 toggles the popup, DOWN shows it).
	 */
	protected void initComponent(final ComboBoxModel model) {
		_model = model;
		_selectedItemReminder = model.getSelectedItem();
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(final ListDataEvent e) {
			}

			@Override
			public void intervalRemoved(final ListDataEvent e) {
			}

			@Override
			public void contentsChanged(final ListDataEvent e) {
				// a ComboBoxModel tells a selection change as a change of the range -1..-1
				if (e.getIndex0() == -1 && e.getIndex1() == -1) {
					selectionChanged();
				}
			}
		});
		setBorder(UIManager.getBorder("TextField.border"));
		// a press on the button or on the box, while the popup shows, must not cancel the popup
		// before the press closes it itself; the look and feel's marker is read from a JComboBox
		if (doNotCancelPopup == null) {
			doNotCancelPopup = new JComboBox<Object>().getClientProperty("doNotCancelPopup");
		}
		putClientProperty("doNotCancelPopup", doNotCancelPopup);
		_button = new BasicArrowButton(SwingConstants.SOUTH);
		_button.setFocusable(false);
		_button.putClientProperty("doNotCancelPopup", doNotCancelPopup);
		final MouseAdapter toggle = new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				if (isEnabled() && SwingUtilities.isLeftMouseButton(e)) {
					if (!isEditable()) {
						requestFocusInWindow();
					}
					togglePopup();
				}
			}
		};
		_button.addMouseListener(toggle);
		addMouseListener(toggle);
		add(_button, BorderLayout.EAST);

		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "togglePopup");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "showPopup");
		getActionMap().put("togglePopup", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				togglePopup();
			}
		});
		getActionMap().put("showPopup", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				showPopup();
			}
		});
		addPropertyChangeListener("ToolTipText", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				applyToolTip();
			}
		});
		installEditor();
	}

	public abstract EditorComponent createEditorComponent();

	public abstract PopupPanel createPopupComponent();

	private void installEditor() {
		if (_editor != null) {
			remove(_editor);
		}
		_editor = createEditorComponent();
		_editor.setItem(getSelectedItem());
		add(_editor, BorderLayout.CENTER);
		setFocusable(!_editable);
		applyToolTip();
		revalidate();
		repaint();
	}

	private void applyToolTip() {
		if (_button != null) {
			_button.setToolTipText(getToolTipText());
		}
		if (_editor instanceof DefaultTextFieldEditorComponent) {
			((DefaultTextFieldEditorComponent) _editor)._textField.setToolTipText(getToolTipText());
		}
	}

	private void selectionChanged() {
		final Object oldItem = _selectedItemReminder;
		final Object newItem = _model.getSelectedItem();
		if (oldItem == newItem) {
			return;
		}
		_selectedItemReminder = newItem;
		if (_editor != null) {
			_editor.setItem(newItem);
		}
		if (oldItem != null) {
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, oldItem, ItemEvent.DESELECTED));
		}
		if (newItem != null) {
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, newItem, ItemEvent.SELECTED));
		}
	}

	/** Value drawn by a DefaultRendererComponent; a plain label here. */
	Component getRendererComponent(final Object item, final String text) {
		return new JLabel(text);
	}

	public ComboBoxModel getModel() {
		return _model;
	}

	public EditorComponent getEditor() {
		return _editor;
	}

	public Object getSelectedItem() {
		return _model.getSelectedItem();
	}

	public void setSelectedItem(final Object item) {
		_model.setSelectedItem(item);
		fireActionEvent();
	}

	/** The selected item, as an array of none or one. */
	@Override
	public Object[] getSelectedObjects() {
		final Object item = getSelectedItem();
		return item == null ? new Object[0] : new Object[] { item };
	}

	public boolean isEditable() {
		return _editable;
	}

	/** Changing it builds the editor again through createEditorComponent. */
	public void setEditable(final boolean editable) {
		if (_editable != editable) {
			_editable = editable;
			if (_model != null) {
				installEditor();
			}
		}
	}

	public void setKeepPopupSize(final boolean keepPopupSize) {
		_keepPopupSize = keepPopupSize;
	}

	public void setFocusLostBehavior(final int behavior) {
		_focusLostBehavior = behavior;
	}

	void editorFocusLost(final EditorComponent editor, final Component opposite) {
		if (opposite != null && _popupMenu != null && SwingUtilities.isDescendingFrom(opposite, _popupMenu)) {
			return;
		}
		if (_focusLostBehavior == 0) {
			setSelectedItem(editor.getItem());
		} else {
			editor.setItem(getSelectedItem());
		}
	}

	public boolean isPopupVisible() {
		return _popupMenu != null && _popupMenu.isVisible();
	}

	public void showPopup() {
		showPopupPanel();
	}

	/**
	 * Builds the popup panel on first use, then shows it below the box (when the box is on
	 * screen) and gives the focus to its default focus component.
	 */
	protected void showPopupPanel() {
		if (_popupPanel == null) {
			_popupPanel = createPopupComponent();
			_popupPanel.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						setSelectedItem(e.getItem());
						hidePopup();
					}
				}
			});
			_popupMenu = new JPopupMenu();
			_popupMenu.setLayout(new BorderLayout());
			_popupMenu.add(_popupPanel, BorderLayout.CENTER);
			_popupMenu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
					_keptPopupSize = _popupPanel.getSize();
				}

				@Override
				public void popupMenuCanceled(final PopupMenuEvent e) {
				}
			});
		}
		_popupPanel.setSelectedObject(getSelectedItem(), false);
		if (!isShowing() || isPopupVisible()) {
			return;
		}
		_popupPanel.setPreferredSize(_keepPopupSize && _keptPopupSize != null ? _keptPopupSize : null);
		final Dimension size = _popupPanel.getPreferredSize();
		if (size.width < getWidth()) {
			_popupPanel.setPreferredSize(new Dimension(getWidth(), size.height));
		}
		_popupMenu.show(this, 0, getHeight());
		final Component focus = _popupPanel.getDefaultFocusComponent();
		if (focus != null) {
			focus.requestFocus();
		}
	}

	public void hidePopup() {
		if (isPopupVisible()) {
			final Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			_popupMenu.setVisible(false);
			if (owner != null && SwingUtilities.isDescendingFrom(owner, _popupMenu)) {
				if (_editor instanceof DefaultTextFieldEditorComponent) {
					((DefaultTextFieldEditorComponent) _editor)._textField.requestFocusInWindow();
				} else {
					requestFocusInWindow();
				}
			}
		}
	}

	private void togglePopup() {
		if (isPopupVisible()) {
			hidePopup();
		} else {
			showPopupPanel();
		}
	}

	@Override
	public void addItemListener(final ItemListener listener) {
		listenerList.add(ItemListener.class, listener);
	}

	@Override
	public void removeItemListener(final ItemListener listener) {
		listenerList.remove(ItemListener.class, listener);
	}

	public void addActionListener(final ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	private void fireItemStateChanged(final ItemEvent event) {
		for (final ItemListener listener : listenerList.getListeners(ItemListener.class)) {
			listener.itemStateChanged(event);
		}
	}

	private void fireActionEvent() {
		final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
		for (final ActionListener listener : listenerList.getListeners(ActionListener.class)) {
			listener.actionPerformed(event);
		}
	}

	/**
	 * The part of the combo box showing the value.
	 */
	public abstract static class EditorComponent extends JPanel {
		private static final long serialVersionUID = 1L;

		final AbstractComboBox _comboBox;

		/**
		 * The class argument is ignored in this stub, so values are shown through toString and
		 * typed text stays a String. JIDE's editor keeps the class and uses it to pick a
		 * converter.
		 */
		protected EditorComponent(final AbstractComboBox comboBox, final Class<?> clazz) {
			super(new BorderLayout());
			_comboBox = comboBox;
			setOpaque(false);
		}

		public abstract void setItem(Object item);

		public abstract Object getItem();

		public void selectAll() {
		}

		protected String convertElementToString(final Object element) {
			return element == null ? "" : element.toString();
		}

		protected Object convertStringToElement(final String text) {
			return text;
		}
	}

	/**
	 * Editor typing the value in a text field: Enter commits the text (through
	 * convertStringToElement) as the selected item.
	 */
	public static class DefaultTextFieldEditorComponent extends EditorComponent {
		private static final long serialVersionUID = 1L;

		final JTextField _textField = new JTextField();

		public DefaultTextFieldEditorComponent(final AbstractComboBox comboBox, final Class<?> clazz) {
			super(comboBox, clazz);
			_textField.setBorder(null);
			_textField.setEditable(isEditable());
			add(_textField, BorderLayout.CENTER);
			_textField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					_comboBox.setSelectedItem(getItem());
					_comboBox.hidePopup();
				}
			});
			_textField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent e) {
					if (!e.isTemporary()) {
						_comboBox.editorFocusLost(DefaultTextFieldEditorComponent.this, e.getOppositeComponent());
					}
				}
			});
			_textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "togglePopup");
			_textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "showPopup");
			_textField.getActionMap().put("togglePopup", comboBox.getActionMap().get("togglePopup"));
			_textField.getActionMap().put("showPopup", comboBox.getActionMap().get("showPopup"));
		}

		public boolean isEditable() {
			return true;
		}

		@Override
		public void setItem(final Object item) {
			_textField.setText(convertElementToString(item));
		}

		@Override
		public Object getItem() {
			return convertStringToElement(_textField.getText());
		}

		public void setText(final String text) {
			_textField.setText(text);
		}

		@Override
		public void selectAll() {
			_textField.selectAll();
		}
	}

	/**
	 * Editor drawing the value, not editable; the text comes from convertElementToString unless
	 * the combo box draws its items with a renderer of its own.
	 */
	public static class DefaultRendererComponent extends EditorComponent {
		private static final long serialVersionUID = 1L;

		private final CellRendererPane _rendererPane = new CellRendererPane();
		private Object _item;

		public DefaultRendererComponent(final AbstractComboBox comboBox, final Class<?> clazz) {
			super(comboBox, clazz);
			setLayout(null);
			add(_rendererPane);
		}

		@Override
		public void setItem(final Object item) {
			_item = item;
			revalidate();
			repaint();
		}

		@Override
		public Object getItem() {
			return _item;
		}

		private Component rendererComponent() {
			final Component component = _comboBox.getRendererComponent(_item, convertElementToString(_item));
			component.setFont(_comboBox.getFont());
			component.setBackground(_comboBox.getBackground());
			component.setForeground(_comboBox.getForeground());
			return component;
		}

		@Override
		public Dimension getPreferredSize() {
			final Dimension size = rendererComponent().getPreferredSize();
			final Insets insets = getInsets();
			return new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
		}

		@Override
		protected void paintComponent(final Graphics g) {
			super.paintComponent(g);
			final Insets insets = getInsets();
			_rendererPane.paintComponent(g, rendererComponent(), this, insets.left, insets.top,
					getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom, true);
		}
	}
}
