/*
 * Opens the shared order pad in CANCEL mode to show an existing order before its cancellation is
 * sent.
 */
package au.com.bravitro.trademax.client.widget.orderpad.cancel;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * The pad showing an open order read-only to confirm its cancellation.
 */
public class CancelOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public CancelOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    /**
     * The fixed and terms panels are both disabled, the cancel button reads Close, and submit
     * sends only the order's id.
     */
    public OrderPadPresenter cancelOrder(Order order) {
        return open(Mode.CANCEL, "Cancel Order", order, 0, null);
    }
}
