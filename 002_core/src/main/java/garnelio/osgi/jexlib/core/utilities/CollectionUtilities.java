package garnelio.osgi.jexlib.core.utilities;

import java.util.Comparator;
import java.util.List;

/**
 * Utilities for Collections, among others.
 */
public final class CollectionUtilities {
    private CollectionUtilities() {
    }

    /**
     * Returns the index at which the given element should be inserted in the given List, according to the given Comparable.
     * If multiple elements has the same value, this method assume the collection to be sorted from lower to greater and returns
     * the nearest position to the end of the List. If a single element in the Collection is greater
     * than the element to insert, the index of this object is returned.
     * @param oList - The List where to insert the given element
     * @param oElementToInsert - The element to insert in the List. Must implements the Comparable interface of its own class.
     * @param <T> - The type param of the List and elements to insert.
     * @return the index where to insert the element.
     */
    public static <T> int getInsertIndex(List<T> oList, Comparable<T> oElementToInsert) {
        // Defaults to the end of the List, so an empty List or an element not less than any other
        // gives oList.size().
        int nInsertIndex = oList.size();
        // Starts above any compareTo result, so the first element that is not greater is always
        // accepted.
        int nResRef = Integer.MAX_VALUE;

        for (int i = 0; i < oList.size(); i++) {
            T oElement = oList.get(i);
            int nRes = oElementToInsert.compareTo(oElement);

            // The first element greater than the one to insert stops the scan, and its index is
            // returned even if later elements are smaller.
            if (nRes < 0) {
                nInsertIndex = i;
                break;
            } else if (nRes <= nResRef) {
                nResRef = nRes;
                nInsertIndex = i + 1;
            }
        }

        return nInsertIndex;
    }

    /**
     * Returns the index at which the given element should be inserted in the given List, according to the given Comparator.
     * If multiple elements has the same value, this method assume the collection to be sorted from lower to greater and returns
     * the nearest position to the end of the List. If a single element in the Collection is greater
     * than the element to insert, the index of this object is returned.
     * @param oList - The List where to insert the given element
     * @param oElementToInsert - The element to insert in the List.
     * @param oComparator - The Comparator used to compare the elements in the List.
     * @param <T> - The type param of the List and elements to insert.
     * @return the index where to insert the element.
     */
    public static <T> int getInsertIndex(List<T> oList, T oElementToInsert, Comparator<T> oComparator) {
        int nInsertIndex = oList.size();
        int nResRef = Integer.MAX_VALUE;

        for (int i = 0; i < oList.size(); i++) {
            T oElement = oList.get(i);
            // The Comparator is given the new element first, matching compareTo in the other
            // overload.
            int nRes = oComparator.compare(oElementToInsert, oElement);

            if (nRes < 0) {
                nInsertIndex = i;
                break;
            } else if (nRes <= nResRef) {
                nResRef = nRes;
                nInsertIndex = i + 1;
            }
        }

        return nInsertIndex;
    }

}
