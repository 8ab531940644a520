/*
 * Swing list model over a listable data manager whose rows are the manager's objects in the
 * manager's order. A listener turns each manager insert, delete or update into a one-row list
 * event at the same index. Replacing the manager moves that listener and fires events for the
 * change in size. Factory-backed views of the same rows can be created: they convert each object
 * on read, may add one extra element at the start or end, and register their listeners on this
 * model, shifting event indices to match their own rows.
 */
package garnelio.osgi.jexlib.common.swing.component.data.model;

import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DataManagerListModel<K, V extends GarnelioDataObject<K>> extends AbstractListModel {

    // Custom ListModel that implements an append element management (all, empty etc...)
    protected class CustomListModel<C> implements ListModel {
        protected final Factoryable<C, V> factory;
        /**
         * Null means no extra element; setting it fires no event.
         */
        protected ModelAppender modelModifier;
        /**
         * Maps each caller's listener to its wrapper so that removal detaches the right wrapper
         * from the outer model.
         */
        private final Map<ListDataListener, ListDataListener> listenerWrappers = new HashMap<ListDataListener, ListDataListener>();

        public CustomListModel(Factoryable<C, V> aFactory) {
            factory = aFactory;
        }

        public void setModelModifier(ModelAppender modelModifier) {
            this.modelModifier = modelModifier;
        }

        @Override
        public void addListDataListener(final ListDataListener l) {
            // Listeners go on the outer model through a wrapper that shifts the outer indices by
            // the one-slot offset of an append element at the start.
            ListDataListener wrapper = new ListDataListener() {
                public void intervalAdded(ListDataEvent e) {
                    l.intervalAdded(shift(e));
                }

                public void intervalRemoved(ListDataEvent e) {
                    l.intervalRemoved(shift(e));
                }

                public void contentsChanged(ListDataEvent e) {
                    l.contentsChanged(shift(e));
                }
            };
            listenerWrappers.put(l, wrapper);
            DataManagerListModel.this.addListDataListener(wrapper);
        }

        private ListDataEvent shift(ListDataEvent e) {
            // Index -1 marks a selection change, not a row, so it is passed on unshifted.
            int offset = (e.getIndex0() >= 0 && modelModifier != null && modelModifier.getType() == ModelAppender.ModelAppenderType.BEGIN) ? 1 : 0;
            return new ListDataEvent(this, e.getType(), e.getIndex0() + offset, e.getIndex1() + offset);
        }

        /**
         * Example with three objects: BEGIN puts the append element at 0 and object 1 at index 2,
         * while END keeps objects 0..2 at the same indices and puts the append element at 3.
         */
        @Override
        public Object getElementAt(int index) {
            if (modelModifier != null) {
                if (modelModifier.getType() == ModelAppender.ModelAppenderType.BEGIN) {
                    if (index == 0) {
                        return modelModifier.getAppendElement();
                    } else {
                        return factory.create(DataManagerListModel.this.getElementAt(index - 1));
                    }
                } else {
                    if (index == DataManagerListModel.this.getSize()) {
                        return modelModifier.getAppendElement();
                    } else {
                        return factory.create(DataManagerListModel.this.getElementAt(index));
                    }
                }

            } else {
                return factory.create(DataManagerListModel.this.getElementAt(index));
            }
        }

        @Override
        public int getSize() {
            // There is one extra row whenever an appender is set, whatever its type.
            return DataManagerListModel.this.getSize() + (modelModifier != null ? 1 : 0);
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
            DataManagerListModel.this.removeListDataListener(listenerWrappers.remove(l));
        }
    }

    /**
     * Describes the extra element, meaning where it goes and which object is shown; instances come
     * only from create, and its setters fire no list events.
     */
    public static class ModelAppender {
        private ModelAppenderType type;
        private Object appendElement;

        public enum ModelAppenderType {
            BEGIN, END
        }

        private ModelAppender(ModelAppenderType type, Object customElement) {
            this.type = type;
            this.appendElement = customElement;
        }

        public ModelAppenderType getType() {
            return type;
        }

        public void setType(ModelAppenderType type) {
            this.type = type;
        }

        public Object getAppendElement() {
            return appendElement;
        }

        public void setAppendElement(Object customElement) {
            this.appendElement = customElement;
        }

        public static ModelAppender create(ModelAppenderType type, Object customElement) {
            return new ModelAppender(type, customElement);
        }
    }

    /**
     * Forwards manager events as one-row list events with the manager's index. Deletes go through
     * fireIntervalRemoved, so an override of it, as in the combo model, runs on each delete.
     */
    private class LocalDataManagerListener implements DataManagerListener {

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onDataManagerDelete(GarnelioDataManager source, Integer index, GarnelioDataObject oldDataObject) {
            fireIntervalRemoved(DataManagerListModel.this, index, index);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onDataManagerInsert(GarnelioDataManager source, Integer index, GarnelioDataObject newDataObject) {
            fireIntervalAdded(DataManagerListModel.this, index, index);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onDataManagerUpdate(GarnelioDataManager source, Integer index, GarnelioDataType garnelioDataType,
                GarnelioDataObject sourceDataObject, Object oldObject, Object newObject) {
            fireContentsChanged(DataManagerListModel.this, index, index);
        }

    }

    private ListableDataManager<K, V> dataManager;
    /**
     * A single listener instance, so that removeDataManagerListener gets the same object that was
     * added.
     */
    private final LocalDataManagerListener localDataManagerListener = new LocalDataManagerListener();

    /**
     * Attaches the listener and fires an add event for the initial rows, which no list listener
     * can receive yet.
     */
    public DataManagerListModel(ListableDataManager<K, V> dataManager) {
        setDataManager(dataManager);
    }

    @Override
    public V getElementAt(int index) {
        return dataManager.getDataObjectAt(index);
    }

    public final ListableDataManager<K, V> getDataManager() {
        return dataManager;
    }

    /**
     * Each call returns a new view that shares this model's rows and listeners; with no factory
     * this model is returned as it is.
     */
    public final <C> ListModel createCustomListModel(final Factoryable<C, V> aCustomFactory) {
        if (aCustomFactory != null) {
            return new CustomListModel<C>(aCustomFactory);
        } else {
            return this;
        }
    }

    /**
     * The field is assigned before any event fires, so listeners and overrides already see the new
     * manager.
     */
    public void setDataManager(ListableDataManager<K, V> newDataManager) {
        if (dataManager != newDataManager) {
            ListableDataManager<K, V> oldDataManager = dataManager;
            if (oldDataManager != null) {
                oldDataManager.removeDataManagerListener(localDataManagerListener);
            }

            dataManager = newDataManager;

            if (newDataManager != null) {
                newDataManager.addDataManagerListener(localDataManagerListener);
            }

            // Events describe the old size against the new size. Example: null to 4 fires an add
            // for rows 0..3, and 3 to 5 fires a change for 0..2 and an add for 3..4. Going from 5
            // to 2 fires a change for 0..1 and a remove with ends 4 and 2, which ListDataEvent
            // orders as 2..4.
            if (oldDataManager != null || newDataManager != null) {

                if (oldDataManager != null && newDataManager == null) {
                    fireIntervalRemoved(DataManagerListModel.this, 0, oldDataManager.getDataObjectCount() - 1);
                } else if (oldDataManager == null && newDataManager != null) {
                    fireIntervalAdded(DataManagerListModel.this, 0, newDataManager.getDataObjectCount() - 1);
                } else {
                    if (newDataManager.getDataObjectCount() > oldDataManager.getDataObjectCount()) {
                        fireContentsChanged(DataManagerListModel.this, 0, oldDataManager.getDataObjectCount() - 1);
                        fireIntervalAdded(DataManagerListModel.this, oldDataManager.getDataObjectCount(), newDataManager.getDataObjectCount() - 1);
                    } else if (newDataManager.getDataObjectCount() == oldDataManager.getDataObjectCount()) {
                        fireContentsChanged(DataManagerListModel.this, 0, oldDataManager.getDataObjectCount() - 1);
                    } else {
                        fireContentsChanged(DataManagerListModel.this, 0, newDataManager.getDataObjectCount() - 1);
                        fireIntervalRemoved(DataManagerListModel.this, oldDataManager.getDataObjectCount() - 1, newDataManager.getDataObjectCount());
                    }
                }
            }
        }
    }

    /**
     * Reads the manager on every call, so the size always matches its current count.
     */
    @Override
    public int getSize() {
        return dataManager.getDataObjectCount();
    }

    /**
     * Fires a one-row change at the manager's index for an object it holds; objects it does not
     * hold are ignored.
     */
    public void fireItemUpdate(final V aDataObject) {
        if (dataManager.hasDataObject(aDataObject)) {
            int objectIndex = dataManager.getDataObjectIndex(aDataObject);
            fireContentsChanged(this, objectIndex, objectIndex);
        }
    }

}
