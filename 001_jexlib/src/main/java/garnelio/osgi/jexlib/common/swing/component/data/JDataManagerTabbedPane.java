/*
 * Tabs follow the positions of a DataManagerProxySorter built over the manager's selection, so a
 * tab index and a sorter index name the same object, which the key lookups rely on. Objects
 * present at construction are loaded first, and a listener attached afterwards handles later
 * inserts and deletes.
 */
package garnelio.osgi.jexlib.common.swing.component.data;

import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.AbstractSelectableDataManager;
import garnelio.osgi.jexlib.data.manager.DataManagerProxySorter;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.properties.CloneableDataObject;

import java.awt.Component;
import java.awt.Container;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * A JTabbedPane displaying the selection of an AbstractSelectableDataManager, sorted with a Comparator.
 * Each DataObject gets a tab whose content is created by the window factory and, if given, whose
 * tab component is created by the tab factory. Tabs are added and removed as the sorted selection changes.
 */
public class JDataManagerTabbedPane<K, V extends GarnelioDataObject<K> & CloneableDataObject<V>> extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    private final Factoryable<Container, V> windowFactoryable; // factory that created the JComponents

    private final Factoryable<Component, V> tabFactoryable; // Factory that creates the JLabels

    private final DataManagerProxySorter<K, V> proxySorter;

    private final Comparator<V> comparator;

    private class ManagerListener implements DataManagerListener<DataManagerProxySorter<K, V>, V> {

        /**
         * The enclosing pane, captured once so the callbacks act on it.
         */
        private final JDataManagerTabbedPane<K, V> tabbedPane;

        ManagerListener() {
            this.tabbedPane = JDataManagerTabbedPane.this;
        }

        /**
         * Finds the tab by asking the window factory again for the object's Container, so the
         * factory must return the same instance it gave when the tab was added.
         */
        @Override
        public void onDataManagerDelete(final DataManagerProxySorter<K, V> source, final Integer index, final V oldDataObject) {
            tabbedPane.remove(windowFactoryable.create(oldDataObject));
        }

        @Override
        public void onDataManagerInsert(final DataManagerProxySorter<K, V> source, final Integer index, final V newDataObject) {
            // The position comes from the sorter, not the event's index, so the tab lands at the
            // object's sorted place. For example, with tabs A and C and a comparator ordering by
            // name, inserting B gives index 1.
            final Container container = windowFactoryable.create(newDataObject);
            final int tabIndex = proxySorter.getDataObjectIndex(newDataObject);
            tabbedPane.add(container, tabIndex);
            if (tabFactoryable != null) {
                tabbedPane.setTabComponentAt(tabIndex, tabFactoryable.create(newDataObject));
            }
        }

        /**
         * Field changes add, remove or move no tab.
         */
        @Override
        public void onDataManagerUpdate(
        final DataManagerProxySorter<K, V> source,
        final Integer index,
        final GarnelioDataType garnelioDataType,
        final V sourceDataObject,
        final Object oldObject,
        final Object newObject
        ) {};
    }

    public Comparator<V> getComparator() {
        return comparator;
    }

    public JDataManagerTabbedPane(
    final AbstractSelectableDataManager<K, V> garnelioDM,
    final Comparator<V> comparator,
    final Factoryable<Container, V> windowFactoryable) {
        this(garnelioDM, comparator, windowFactoryable, null);
    }

    public JDataManagerTabbedPane(
    final AbstractSelectableDataManager<K, V> garnelioDM,
    final Comparator<V> aComparator,
    final Factoryable<Container, V> windowFactoryable,
    final Factoryable<Component, V> tabFactoryable) {
        // Init
        this.windowFactoryable = windowFactoryable;
        this.tabFactoryable = tabFactoryable;
        this.comparator = aComparator;
        // Only the selection sub-manager is sorted and shown, so objects outside the selection get
        // no tab.
        this.proxySorter = new DataManagerProxySorter<K, V>(garnelioDM.getSelectionDM(), aComparator); // wrap in sorter

        // Existing objects are loaded before the listener is attached; later changes arrive only
        // through the listener.
        initialize(); // load current contents
        // Install Listener
        this.proxySorter.addDataManagerListener(new ManagerListener());
    }

    public Container getDrivingContainer() {
        return (Container) getSelectedComponent();
    }

    /**
     * Relies on the tab index equalling the sorter index; with no tab selected, the index passed
     * is -1.
     */
    public K getDrivingObjectIdentifier() {
        return proxySorter.getDataObjectKeyAt(getSelectedIndex());
    }

    /**
     * Holds the count from the most recent getTabCount call and is updated nowhere else.
     */
    int tabCount = 0;

    @Override
    public int getTabCount() {
        tabCount = super.getTabCount();
        return tabCount;
    }

    /** load current contents of DM */
    private void initialize() {
        final int proxySize = proxySorter.getDataObjectCount();
        // JCOMPONENTS created for every tab in JTabbedPane
        V dataObject;
        Container container;
        // Tabs are appended in sorter order, so tab i shows the sorter's object i.
        for (int index = 0; index < proxySize; index++) {
            dataObject = proxySorter.getDataObjectAt(index);
            container = windowFactoryable.create(dataObject);
            add(container);
            if (tabFactoryable != null) {
                setTabComponentAt(index, tabFactoryable.create(dataObject));
            }
        }
    }

    public void setDrivingTab(final K key) {
        if (key == null) {
            return;
        }
        // A null key, or a key the sorter does not hold (index -1), leaves the selection
        // unchanged.
        final int index = proxySorter.getDataObjectKeyIndex(key);
        if (index > -1) {
            setSelectedIndex(index);
        }
    }

    /**
     * Prints each tab component's text on one line. Every tab component must be a JLabel, so a tab
     * factory that produces JLabels is required.
     */
    public void displayContentsInOrder() {
        final int size = getTabCount();
        System.out.println("---------------JDataManagerTabbedPane contents:---------------");
        for(int i = 0; i < size; i++) {
            System.out.print(((JLabel)this.getTabComponentAt(i)).getText() + "   ");
        }System.out.println();

    }


}
