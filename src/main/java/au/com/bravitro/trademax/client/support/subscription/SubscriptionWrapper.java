package au.com.bravitro.trademax.client.support.subscription;

/**
 * At most one subscription on a manager: a new subscribe drops the previous one.
 */
public class SubscriptionWrapper<K, D> {

    private final SubscriptionManagerImpl<K, D> manager;
    private SubscriptionHandle handle;

    public SubscriptionWrapper(SubscriptionManagerImpl<K, D> manager) {
        this.manager = manager;
    }

    public void subscribe(K key, Subscriber<K, D> subscriber) {
        unsubscribe();
        handle = manager.subscribe(key, subscriber);
    }

    public void unsubscribe() {
        if (handle != null) {
            handle.unsubscribe();
            handle = null;
        }
    }
}
