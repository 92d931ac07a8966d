/*
 * Loads Instrument objects on subscription by asking the ClientContext for the instrument with the
 * key's id. The result is reported to the SubscriptionManagerImpl base through subscribed.
 * Unsubscribing reports straight back through unsubscribed with no server call. The base class is
 * given a thirty-second unsubscribe delay for every key.
 */
package au.com.bravitro.trademax.client.marketdata.subscriptions;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.InstrumentProxy;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.subscription.DelayedUnsubscribeManager;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionManagerImpl;
import au.com.bravitro.trademax.client.support.subscription.UnsubscribeDelay;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.logging.Logger;

/**
 * Instruments by id from ClientContext.getInstrument, kept while subscribed and thirty seconds after.
 */
@Singleton
public class InstrumentSubscriptionManager extends SubscriptionManagerImpl<InstrumentId, Instrument> {

    private final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * A Provider, so the context is fetched at each subscribe rather than fixed at construction.
     */
    private final Provider<ClientContext> clientContextProvider;

    @Inject
    public InstrumentSubscriptionManager(DelayedUnsubscribeManager delayedUnsubscribeManager,
                                         Provider<ClientContext> clientContextProvider) {
        super(delayedUnsubscribeManager);
        this.clientContextProvider = clientContextProvider;
    }

    @Override
    protected UnsubscribeDelay getUnsubscribeDelay(InstrumentId key) {
        // The same delay applies to every instrument key.
        return UnsubscribeDelay.THIRTY_SECONDS;
    }

    @Override
    public void doSubscribeAsync(final InstrumentId key) {
        clientContextProvider.get().getInstrument(key.getId()).fire(new AbstractReceiver<InstrumentProxy>() {
            @Override
            public void onSuccess(InstrumentProxy result) {
                // A null result or a failure is only logged: subscribed is not called, so no
                // Instrument is delivered for that key.
                if (result == null) {
                    logger.warning("No instrument for id " + key);
                } else {
                    subscribed(key, new Instrument(result));
                }
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                logger.warning("Failed to get instrument " + key + ": " + failure.getMessage());
            }
        });
    }

    @Override
    public void doUnsubscribeAsync(InstrumentId key) {
        // No request is sent; the key is reported unsubscribed at once.
        unsubscribed(key);
    }
}
