package au.com.bravitro.trademax.client.support.subscription;

/**
 * Returned by a subscribe call; unsubscribe() ends that one subscription. Calling it again does
 * nothing.
 */
public interface SubscriptionHandle {

    void unsubscribe();
}
