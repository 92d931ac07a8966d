/*
 * Singleton that holds the user's insto fast codes once the server has returned them. The first
 * loadData call fetches them through OrderPadContext and keeps the list, and later calls get that
 * same list back at once, without a request.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.InstoFastCodeProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;

/**
 * The user's insto fast codes, fetched from the server on first use.
 */
@Singleton
public class InstoFastCodeCache {

    private final Provider<OrderPadContext> orderPadContextProvider;
    private List<InstoFastCodeProxy> fastCodes;

    @Inject
    public InstoFastCodeCache(Provider<OrderPadContext> orderPadContextProvider) {
        this.orderPadContextProvider = orderPadContextProvider;
    }

    public void loadData(AbstractReceiver<List<InstoFastCodeProxy>> receiver) {
        // A stored list, including an empty one, is handed back synchronously.
        if (fastCodes != null) {
            receiver.onSuccess(fastCodes);
            return;
        }
        orderPadContextProvider.get().getInstoFastCodes().fire(new AbstractReceiver<List<InstoFastCodeProxy>>() {
            @Override
            public void onSuccess(List<InstoFastCodeProxy> result) {
                // Stored before the caller is told; until an answer arrives the field stays null,
                // so any call made before then fires its own request.
                fastCodes = result;
                receiver.onSuccess(result);
            }
        });
    }
}
