/*
 * Lets the component tied to a data manager report a selection change as old and new collections,
 * with helpers that compute the differences between them.
 */
package garnelio.osgi.jexlib.data.manager.listener;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * An object selection fired by the component associated to a data manager.
 * 
 */
public interface DataManagerSelectionListener<V extends GarnelioDataObject> {

	public void onDataManagerSelectionChange(Collection<V> oldDataObjectSelection,Collection<V> newDataObjectSelection);
	
	public final static class SelectionHelper{


		public static <T> Collection<T> getAddedObjectOnly(Collection<T> oldDataObjectSelection,Collection<T> newDataObjectSelection){
			// Copies the new selection into a HashSet and drops every old member, so duplicates
			// collapse and order is lost; old {a,b} and new {b,c} give {c}.
			Set<T> diffSelection = new HashSet<T>(newDataObjectSelection);
			diffSelection.removeAll(oldDataObjectSelection);
			return diffSelection;
		}
		
		public static <T> Collection<T> getRemovedObjectOnly(Collection<T> oldDataObjectSelection,Collection<T> newDataObjectSelection){
			// Same difference the other way round: old {a,b} and new {b,c} give {a}.
			Set<T> diffSelection = new HashSet<T>(oldDataObjectSelection);
			diffSelection.removeAll(newDataObjectSelection);
			return diffSelection;
		}
		
	}
	
}
