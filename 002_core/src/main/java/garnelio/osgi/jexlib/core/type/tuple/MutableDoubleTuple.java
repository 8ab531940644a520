/*
 * Holds a pair of values of two independent types; each can be read and replaced after
 * construction through its own getter and setter, and either may be null.
 */
package garnelio.osgi.jexlib.core.type.tuple;

/**
 * Simple class to keep a tuple of values of two different type.
 */
public class MutableDoubleTuple<U,V> {
    private U firstValue;
    private V secondValue;

    public MutableDoubleTuple(U aFirstValue, V aSecondValue) {
        firstValue = aFirstValue;
        secondValue = aSecondValue;
    }

    public U getFirstValue() {
        return firstValue;
    }

    public V getSecondValue() {
        return secondValue;
    }

    public void setFirstValue(U firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(V secondValue) {
        this.secondValue = secondValue;
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name, so a subclass prints its own name.
        return getClass().getSimpleName() + " [firstValue=" + firstValue + ", secondValue=" + secondValue + "]";
    }

}
