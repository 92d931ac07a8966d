package au.com.bravitro.trademax.client.jfx.observable;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;

/**
 * A light observable boolean (false at first): listeners are told only when set() changes it.
 */
public class LiteBooleanObservable implements ObservableBooleanValue {

    private final LiteListeners<Boolean> listeners = new LiteListeners<>();
    private boolean value;

    public LiteBooleanObservable() {
    }

    @Override
    public boolean get() {
        return value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    public void set(boolean newValue) {
        if (value != newValue) {
            value = newValue;
            listeners.fire(this, !newValue, newValue);
        }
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
    public void addListener(ChangeListener<? super Boolean> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener<? super Boolean> listener) {
        listeners.remove(listener);
    }

    @Override
    public String toString() {
        return "LiteBooleanObservable[" + value + "]";
    }
}
