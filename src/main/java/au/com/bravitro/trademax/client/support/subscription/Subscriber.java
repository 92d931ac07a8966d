package au.com.bravitro.trademax.client.support.subscription;

/**
 * Called on the FX thread with the data of the key, and again when the manager has a new data object for it.
 */
public interface Subscriber<K, D> {

    void subscribed(K key, D data);
}
