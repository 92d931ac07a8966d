// Stands in for the maker's shared class com.dionglobal.trademax.common.ref.Reference (not available).
package com.dionglobal.trademax.common.ref;

/**
 * A mutable holder, used where an anonymous class or lambda has to change a local value.
 */
public class Reference<T> {

    private T value;

    public Reference() {
    }

    public Reference(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
