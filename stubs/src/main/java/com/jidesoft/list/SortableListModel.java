/*
 * Stand-in for the JIDE Grids list models (com.jidesoft.list), commercial and not served. A list
 * model shown through an index map over another list model; the map stays in the model's own
 * order, so rows and events are the wrapped model's, sent with this model as source.
 */
package com.jidesoft.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Rows always stay in the wrapped model's order, unlike JIDE's SortableListModel, which can sort
 * them.
 */
public class SortableListModel extends AbstractListModel {
	private static final long serialVersionUID = 1L;

	private final ListModel _model;

	public SortableListModel(final ListModel model) {
		_model = model;
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(final ListDataEvent e) {
				fireIntervalAdded(SortableListModel.this, e.getIndex0(), e.getIndex1());
			}

			@Override
			public void intervalRemoved(final ListDataEvent e) {
				fireIntervalRemoved(SortableListModel.this, e.getIndex0(), e.getIndex1());
			}

			@Override
			public void contentsChanged(final ListDataEvent e) {
				fireContentsChanged(SortableListModel.this, e.getIndex0(), e.getIndex1());
			}
		});
	}

	@Override
	public int getSize() {
		return _model.getSize();
	}

	@Override
	public Object getElementAt(final int index) {
		return _model.getElementAt(index);
	}
}
