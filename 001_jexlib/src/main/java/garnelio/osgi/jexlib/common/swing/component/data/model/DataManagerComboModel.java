/*
 * Combo box model that stores the selection as a data object's key, not the object, and looks the
 * object up in the data manager on each read. An inner model shows the same rows converted by a
 * factory, with an optional extra append element, and reads and writes the outer key directly.
 * When rows are removed and the selected key is no longer held, the selection moves to the first
 * remaining object, or to null when the manager is empty or absent.
 */
package garnelio.osgi.jexlib.common.swing.component.data.model;

import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Iterator;

import javax.swing.ComboBoxModel;

public class DataManagerComboModel<K, V extends GarnelioDataObject<K>> extends DataManagerListModel<K, V> implements ComboBoxModel {
	
	public class CustomComboBoxModel<C> extends CustomListModel<C> implements ComboBoxModel {
	
		// Default not selected element, can only be getSelectedItem
		private Object customItem;
		
		public CustomComboBoxModel(Factoryable<C, V> aFactory) {
			super(aFactory);
		}

		/**
		 * Converts the outer selection with the factory on every call, so matching it against list
		 * rows relies on the factory's objects being equal. The append element is returned only
		 * while no data object is selected.
		 */
		@Override
		public Object getSelectedItem() {
			Object originalSelectedItem = DataManagerComboModel.this.getSelectedItem();
			if (originalSelectedItem instanceof GarnelioDataObject) {
				return factory.create((V) originalSelectedItem);
			} else if (customItem != null) {
				return customItem;
			} else {
				return null;
			}
		}

		@Override
		public void setSelectedItem(Object aSelectedItem) {
			K selectedKey = null;
			
			// Picking the append element clears the data selection and keeps the element in
			// customItem, since it is not a data row and has no key.
			if (modelModifier != null && modelModifier.getAppendElement().equals(aSelectedItem)) {
				DataManagerComboModel.this.selectedObjectKey = null;
				customItem = modelModifier.getAppendElement();
				fireContentsChanged(this, -1, -1);
			} else {
				// Linear search in which each object is converted with the factory and compared to
				// the argument; the first match wins, and an argument that matches nothing gives a
				// null key, which clears the selection.
				for (Iterator<V> iter = getDataManager().iterator(); iter.hasNext();) {
					V localDataObject = iter.next();
					C localItem = factory.create(localDataObject);
					if (aSelectedItem != null && aSelectedItem.equals(localItem)) {
						selectedKey = localDataObject.getIdentifier();
						break;
					}
				}
				
				// Nothing was selected and nothing matched, so no event is fired.
				if (selectedKey == null && DataManagerComboModel.this.selectedObjectKey == null) {
					return;
				}
				
				// The event fires only when the key actually changes.
				if ((DataManagerComboModel.this.selectedObjectKey == null && selectedKey != null) ||
						(DataManagerComboModel.this.selectedObjectKey != null && selectedKey == null) ||
						!DataManagerComboModel.this.selectedObjectKey.equals(selectedKey)) {
					DataManagerComboModel.this.selectedObjectKey = selectedKey;
					fireContentsChanged(this, -1, -1);
				}
			}
		}
		
	}
	
	/**
	 * Null means nothing is selected; the inner model writes this field directly.
	 */
	private K selectedObjectKey;
	private ComboBoxModel customComboBoxModel;
	
	public DataManagerComboModel(ListableDataManager<K, V> aDataManager) {
		super(aDataManager);
	}
	
	/**
	 * Expects a V, whose identifier becomes the selection. An event fires for every non-null
	 * argument, even when the key is unchanged, but not when clearing a selection that is already
	 * empty.
	 */
	@Override
	public void setSelectedItem(Object anObject) {
		if (anObject != null || selectedObjectKey != null) {
			if (anObject != null) {
				selectedObjectKey = ((V)anObject).getIdentifier();
			} else {
				selectedObjectKey = null;
			}
			
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public V getSelectedItem() {
		if (selectedObjectKey != null) {
			return getDataManager().getDataObject(selectedObjectKey);
		} else {
			return null;
		}
	}
	
	/**
	 * Remembers the returned model so getCustomElementIfExist can read it, and each call replaces
	 * the earlier one; with no factory this model itself is returned.
	 */
	public final <C> ComboBoxModel createCustomComboBoxModel(final Factoryable<C, V> aCustomFactory) {
		if (aCustomFactory != null) {
			customComboBoxModel = new CustomComboBoxModel<C>(aCustomFactory);
		} else {
			customComboBoxModel = this;
		}
		
		return customComboBoxModel;
	}
	
	/**
	 * Returns the selection as the factory-backed model reports it, or null when no such model was
	 * created.
	 */
	public Object getCustomElementIfExist() {
		if (customComboBoxModel != null && customComboBoxModel instanceof DataManagerComboModel<?, ?>.CustomComboBoxModel<?>) {
			return customComboBoxModel.getSelectedItem();
		} else {
			return null;
		}
	}
	
	/**
	 * Runs after every row removal, including the one setDataManager(null) fires after the field
	 * is cleared, so a null manager is seen here. Example: if the selected key is gone and two
	 * objects remain, the one at index 0 becomes selected.
	 */
	@Override
	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		super.fireIntervalRemoved(source, index0, index1);
		if (getDataManager() == null) {
			setSelectedItem(null);
		} else if (selectedObjectKey != null && !getDataManager().hasDataObjectKey(selectedObjectKey)) {
			if (getDataManager().getDataObjectCount() > 0) {
				setSelectedItem(getDataManager().getDataObjectAt(0));
			} else {
				setSelectedItem(null);
			}
		}
	}

}
