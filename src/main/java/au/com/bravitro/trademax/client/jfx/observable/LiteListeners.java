package au.com.bravitro.trademax.client.jfx.observable;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * The listener lists of one lite observable. Weak listeners whose target has gone are dropped
 * when the next change is fired.
 */
class LiteListeners<T> {

    private List<InvalidationListener> invalidationListeners;
    private List<ChangeListener<? super T>> changeListeners;

    void add(InvalidationListener listener) {
        if (invalidationListeners == null) {
            invalidationListeners = new ArrayList<>(1);
        }
        invalidationListeners.add(listener);
    }

    void remove(InvalidationListener listener) {
        if (invalidationListeners != null) {
            invalidationListeners.remove(listener);
        }
    }

    void add(ChangeListener<? super T> listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>(1);
        }
        changeListeners.add(listener);
    }

    void remove(ChangeListener<? super T> listener) {
        if (changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    void fire(ObservableValue<T> source, T oldValue, T newValue) {
        if (invalidationListeners != null) {
            invalidationListeners.removeIf(LiteListeners::isCollected);
            for (InvalidationListener listener : invalidationListeners.toArray(new InvalidationListener[0])) {
                listener.invalidated((Observable) source);
            }
        }
        if (changeListeners != null) {
            changeListeners.removeIf(LiteListeners::isCollected);
            for (ChangeListener<? super T> listener : changeListeners.toArray(new ChangeListener[0])) {
                listener.changed(source, oldValue, newValue);
            }
        }
    }

    private static boolean isCollected(Object listener) {
        return listener instanceof WeakListener && ((WeakListener) listener).wasGarbageCollected();
    }
}
