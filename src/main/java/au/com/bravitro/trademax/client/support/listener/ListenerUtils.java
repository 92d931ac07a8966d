/*
 * Pairs adding a map listener with a handle that removes that same listener, so callers need to
 * keep only the handle.
 */
package au.com.bravitro.trademax.client.support.listener;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class ListenerUtils {

    private ListenerUtils() {
    }

    public static <K, V> RemoveHandler addListener(final ObservableMap<K, V> map,
                                                   final MapChangeListener<? super K, ? super V> listener) {
        map.addListener(listener);
        return () -> map.removeListener(listener);
    }
}
