package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.InstoFastCodeProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's insto fast codes, fetched from the server once. Receivers asking while the fetch is
 * running are answered when it completes; a failed fetch is retried on the next request.
 */
@Singleton
public class InstoFastCodeCache {

    private final Provider<OrderPadContext> orderPadContextProvider;

    private List<InstoFastCodeProxy> fastCodes;

    private List<AbstractReceiver<List<InstoFastCodeProxy>>> waiting;

    @Inject
    public InstoFastCodeCache(Provider<OrderPadContext> orderPadContextProvider) {
        this.orderPadContextProvider = orderPadContextProvider;
    }

    public void loadData(AbstractReceiver<List<InstoFastCodeProxy>> receiver) {
        if (fastCodes != null) {
            receiver.onSuccess(fastCodes);
            return;
        }
        if (waiting != null) {
            waiting.add(receiver);
            return;
        }
        waiting = new ArrayList<>();
        waiting.add(receiver);
        orderPadContextProvider.get().getInstoFastCodes().fire(new AbstractReceiver<List<InstoFastCodeProxy>>() {
            @Override
            public void onSuccess(List<InstoFastCodeProxy> result) {
                fastCodes = result != null ? result : new ArrayList<InstoFastCodeProxy>();
                List<AbstractReceiver<List<InstoFastCodeProxy>>> receivers = waiting;
                waiting = null;
                for (AbstractReceiver<List<InstoFastCodeProxy>> waitingReceiver : receivers) {
                    waitingReceiver.onSuccess(fastCodes);
                }
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                List<AbstractReceiver<List<InstoFastCodeProxy>>> receivers = waiting;
                waiting = null;
                for (AbstractReceiver<List<InstoFastCodeProxy>> waitingReceiver : receivers) {
                    waitingReceiver.onFailure(failure);
                }
            }
        });
    }
}
