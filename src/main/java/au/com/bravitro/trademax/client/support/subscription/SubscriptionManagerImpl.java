/*
 * Keeps the subscribers of each key, the latest data of each key and the delayed unsubscribes
 * still pending. Subclasses do the server work in doSubscribeAsync and doUnsubscribeAsync and
 * report results back through subscribed and unsubscribed. The maps are plain HashMaps with no
 * locking, so all calls stay on the FX thread.
 */
package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.RunLater;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscriptions by key, on the FX thread: the first subscriber of a key starts the subscription, and
 * the last one leaving ends it after the key's delay unless someone subscribes again first.
 * Subscribers get the data later, never from inside subscribe().
 */
public abstract class SubscriptionManagerImpl<K, D> {

    private final DelayedUnsubscribeManager delayedUnsubscribeManager;

    /**
     * A key is present only while it has at least one subscriber; remove drops a list once it is
     * emptied, so no empty list stays in the map.
     */
    private final Map<K, List<Subscription>> subscriptions = new HashMap<>();
    /**
     * Keys whose last subscriber has left but whose server unsubscribe has not run yet.
     */
    private final Map<K, DelayedUnsubscribeManager.Scheduled> pendingUnsubscribes = new HashMap<>();
    /**
     * Latest object for each key, in the order keys first arrived, which is the order dataIterator
     * returns. An entry stays after its subscribers leave until unsubscribed removes it.
     */
    private final Map<K, D> data = new LinkedHashMap<>();

    protected SubscriptionManagerImpl(DelayedUnsubscribeManager delayedUnsubscribeManager) {
        this.delayedUnsubscribeManager = delayedUnsubscribeManager;
    }

    public SubscriptionHandle subscribe(K key, Subscriber<K, D> subscriber) {
        Subscription subscription = new Subscription(key, subscriber);
        List<Subscription> keySubscriptions = subscriptions.get(key);
        if (keySubscriptions == null) {
            keySubscriptions = new ArrayList<>();
            subscriptions.put(key, keySubscriptions);

            // First subscriber for the key: either revive a subscription whose delayed unsubscribe
            // is still waiting, or ask the subclass to start a new one.
            DelayedUnsubscribeManager.Scheduled pending = pendingUnsubscribes.remove(key);
            if (pending != null) {
                // still subscribed on the server side: keep it
                pending.cancel();
            } else {
                doSubscribeAsync(key);
            }
        }
        keySubscriptions.add(subscription);

        // A late subscriber gets the cached object at once, but through deliverLater, so subscribe
        // itself never calls the subscriber.
        D current = data.get(key);
        if (current != null) {
            deliverLater(subscription, current);
        }
        return subscription;
    }

    /**
     * Called by the subclass when the server has data: caches it, then queues one delivery for
     * each subscriber present at this moment.
     */
    protected void subscribed(K key, D value) {
        data.put(key, value);
        List<Subscription> keySubscriptions = subscriptions.get(key);
        if (keySubscriptions != null) {
            for (Subscription subscription : new ArrayList<>(keySubscriptions)) {
                deliverLater(subscription, value);
            }
        }
    }

    /**
     * Drops only the cached data, so a later subscriber waits for fresh data; the subscriber lists
     * are left as they are.
     */
    protected void unsubscribed(K key) {
        data.remove(key);
    }

    public D getData(K key) {
        return data.get(key);
    }

    // a snapshot, safe to iterate while the data changes
    public Iterable<Map.Entry<K, D>> dataIterator() {
        // Each entry is copied into an immutable pair, so the returned list does not reflect later
        // puts or removals.
        List<Map.Entry<K, D>> entries = new ArrayList<>(data.size());
        for (Map.Entry<K, D> entry : data.entrySet()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(entry));
        }
        return entries;
    }

    protected abstract UnsubscribeDelay getUnsubscribeDelay(K key);

    protected abstract void doSubscribeAsync(K key);

    protected abstract void doUnsubscribeAsync(K key);

    /**
     * Example: subscribe finds cached object A and queues it, then the subclass calls subscribed
     * with A again before the first task runs; the first task delivers A and records it in
     * delivered, and the second sees the same object and skips.
     */
    private void deliverLater(final Subscription subscription, final D value) {
        RunLater.runLater(() -> {
            // the subscriber may have left, or already had this object, in the meantime
            if (subscription.active && subscription.delivered != value) {
                subscription.delivered = value;
                subscription.subscriber.subscribed(subscription.key, value);
            }
        });
    }

    private void remove(final Subscription subscription) {
        final K key = subscription.key;
        List<Subscription> keySubscriptions = subscriptions.get(key);
        // Returns unless this call removed the key's last subscriber; a handle that is no longer
        // in the list changes nothing.
        if (keySubscriptions == null || !keySubscriptions.remove(subscription) || !keySubscriptions.isEmpty()) {
            return;
        }
        subscriptions.remove(key);
        // The delayed task clears its own entry and also checks that nobody has subscribed again
        // before it unsubscribes on the server.
        pendingUnsubscribes.put(key, delayedUnsubscribeManager.schedule(getUnsubscribeDelay(key), () -> {
            pendingUnsubscribes.remove(key);
            if (!subscriptions.containsKey(key)) {
                doUnsubscribeAsync(key);
            }
        }));
    }

    /**
     * One subscriber's hold on a key, and the handle that subscribe returns; delivered is the last
     * object given to the subscriber, compared by identity.
     */
    private class Subscription implements SubscriptionHandle {
        private final K key;
        private final Subscriber<K, D> subscriber;
        private boolean active = true;
        private D delivered;

        Subscription(K key, Subscriber<K, D> subscriber) {
            this.key = key;
            this.subscriber = subscriber;
        }

        @Override
        public void unsubscribe() {
            // Only the first call counts; clearing active also stops any delivery still queued for
            // this subscriber.
            if (active) {
                active = false;
                remove(this);
            }
        }
    }
}
