package au.com.bravitro.trademax.client.widget.orderpad.cancel;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * Shows an open order read-only for the user to confirm its cancellation.
 */
public class CancelOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public CancelOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    public CancelOrderPadPresenter cancel(Order order) {
        open(Mode.CANCEL, order);
        return this;
    }

    /** The name the orders tab uses. */
    public CancelOrderPadPresenter cancelOrder(Order order) {
        return cancel(order);
    }
}
