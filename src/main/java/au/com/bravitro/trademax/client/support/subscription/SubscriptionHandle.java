/*
 * Ends one subscriber's subscription; SubscriptionManagerImpl ignores repeated calls on the same
 * handle.
 */
package au.com.bravitro.trademax.client.support.subscription;

public interface SubscriptionHandle {

    void unsubscribe();
}
