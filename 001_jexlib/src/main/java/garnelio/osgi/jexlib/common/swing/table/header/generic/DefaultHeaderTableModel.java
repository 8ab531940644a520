/*
 * Registry of column headers keyed by their TableColumn that reports changes through an
 * Observable. Observers are told about each put and remove on the map, whether the call comes
 * through the add and remove methods or from subclasses using the protected field directly.
 */
package garnelio.osgi.jexlib.common.swing.table.header.generic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.table.TableColumn;

public  class DefaultHeaderTableModel<C extends ColumnHeader> implements HeaderTableModel {



    private final Observable observable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            // java.util.Observable notifies only when its changed flag is set, so the flag is set
            // on every call; the map overrides pass a null argument.
            setChanged();
            super.notifyObservers(arg);
        }
    };


    /**
     * Only put and remove notify; other mutators such as putAll or clear change the map silently,
     * and remove notifies even when the key was absent.
     */
    protected final Map<TableColumn, C> tableColumnHeader = new HashMap<TableColumn, C>() {
        private static final long serialVersionUID = 5596561752334223924L;

        @Override
        public C put(TableColumn key, C value) {
            C res = super.put(key, value);
            observable.notifyObservers();
            return res;
        }

        @Override
        public C remove(Object key) {
            C res = super.remove(key);
            observable.notifyObservers();
            return res;
        }

    };

    public Observable getObservable() {
        return observable;
    }

    public void addColumnHeader(C columnHeader) {
        tableColumnHeader.put(columnHeader.getTableColumn(), columnHeader);
    }

    public void removeColumnHeader(C columnHeader) {
        tableColumnHeader.remove(columnHeader.getTableColumn());
    }

    public void removeAllColumnHeader() {
        // Copies the values first so removals do not disturb iteration over the map's own view;
        // observers get one notification per header.
        List<C> columns = new ArrayList<>(tableColumnHeader.values());
        for (C columnHeader : columns) {
            removeColumnHeader(columnHeader);
        }
    }

    @Deprecated
    public void addColumnHeader(TableColumn tableColumn, C columnHeader) {
        tableColumnHeader.put(tableColumn, columnHeader);
    }

    @Override
    public ColumnHeader getColumnHeader(TableColumn column) {
        return tableColumnHeader.get(column);
    }

    @Override
    public int getColumnHeaderCount() {
        return tableColumnHeader.size();
    }




}
