package au.com.bravitro.trademax.client.support.subscription;

/**
 * Receives the data for a subscribed key, always on the FX thread and never from inside
 * subscribe(). Called again if the manager later receives a new data object for the key.
 */
public interface Subscriber<K, D> {

    void subscribed(K key, D data);
}
