/*
 * Stand-in for the JIDE Grids combo boxes (com.jidesoft.combobox), commercial and not served;
 * built on Swing and jide-oss. The panel an AbstractComboBox shows in its popup. It holds the
 * object chosen in it: setSelectedObject(object, true) tells the combo box (as a SELECTED item
 * event), which takes it as its selected item and hides the popup; with false it is only kept.
 * When resizable, the corners given (jide-oss Resizable constants) can be dragged to resize it.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.Resizable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PopupPanel extends JPanel implements ItemSelectable {
	private static final long serialVersionUID = 1L;

	/** Width of the margin that can be dragged to resize. */
	private static final int RESIZE_MARGIN = 4;

	private Component _defaultFocusComponent;
	private Object _selectedObject;
	private Resizable _resizable;
	private int _resizableCorners = Resizable.LOWER_RIGHT;

	public PopupPanel() {
		this(new BorderLayout());
	}

	public PopupPanel(final LayoutManager layout) {
		super(layout);
	}

	public void setResizable(final boolean resizable) {
		if (resizable && _resizable == null) {
			_resizable = new Resizable(this) {
				@Override
				public void resizing(final int resizeCorner, final int newX, final int newY, final int newW, final int newH) {
					setPreferredSize(new Dimension(newW, newH));
					final JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, PopupPanel.this);
					if (menu != null) {
						menu.pack();
					} else {
						revalidate();
					}
				}
			};
			_resizable.setResizableCorners(_resizableCorners);
			updateResizeMargin();
		} else if (!resizable && _resizable != null) {
			_resizable.uninstallListeners();
			_resizable = null;
			setBorder(null);
		}
	}

	public void setResizableCorners(final int corners) {
		_resizableCorners = corners;
		if (_resizable != null) {
			_resizable.setResizableCorners(corners);
			updateResizeMargin();
		}
	}

	/** A margin on the sides of the resizable corners, where the mouse reaches the panel. */
	private void updateResizeMargin() {
		final int c = _resizableCorners;
		final int top = (c & (Resizable.UPPER_LEFT | Resizable.UPPER | Resizable.UPPER_RIGHT)) != 0 ? RESIZE_MARGIN : 0;
		final int left = (c & (Resizable.UPPER_LEFT | Resizable.LEFT | Resizable.LOWER_LEFT)) != 0 ? RESIZE_MARGIN : 0;
		final int bottom = (c & (Resizable.LOWER_LEFT | Resizable.LOWER | Resizable.LOWER_RIGHT)) != 0 ? RESIZE_MARGIN : 0;
		final int right = (c & (Resizable.UPPER_RIGHT | Resizable.RIGHT | Resizable.LOWER_RIGHT)) != 0 ? RESIZE_MARGIN : 0;
		setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
	}

	public void setDefaultFocusComponent(final Component component) {
		_defaultFocusComponent = component;
	}

	public Component getDefaultFocusComponent() {
		return _defaultFocusComponent;
	}

	/**
	 * @param fire true tells the item listeners (the combo box) that the object is chosen
	 */
	public void setSelectedObject(final Object object, final boolean fire) {
		_selectedObject = object;
		if (fire) {
			final ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, object, ItemEvent.SELECTED);
			for (final ItemListener listener : listenerList.getListeners(ItemListener.class)) {
				listener.itemStateChanged(event);
			}
		}
	}

	@Override
	public Object[] getSelectedObjects() {
		return _selectedObject == null ? new Object[0] : new Object[] { _selectedObject };
	}

	@Override
	public void addItemListener(final ItemListener listener) {
		listenerList.add(ItemListener.class, listener);
	}

	@Override
	public void removeItemListener(final ItemListener listener) {
		listenerList.remove(ItemListener.class, listener);
	}
}
