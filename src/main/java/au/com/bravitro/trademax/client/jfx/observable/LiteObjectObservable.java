package au.com.bravitro.trademax.client.jfx.observable;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;

/**
 * A light observable value: no binding support, listeners are told only when set() changes the
 * value.
 */
public class LiteObjectObservable<T> implements ObservableObjectValue<T> {

    private final LiteListeners<T> listeners = new LiteListeners<>();
    private T value;

    public LiteObjectObservable() {
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T getValue() {
        return value;
    }

    public void set(T newValue) {
        T oldValue = value;
        if (!Objects.equals(oldValue, newValue)) {
            value = newValue;
            listeners.fire(this, oldValue, newValue);
        }
    }

    public void setValue(T newValue) {
        set(newValue);
    }

    @Override
    public void addListener(InvalidationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(InvalidationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(ChangeListener<? super T> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener<? super T> listener) {
        listeners.remove(listener);
    }

    @Override
    public String toString() {
        return "LiteObjectObservable[" + value + "]";
    }
}
