package au.com.bravitro.trademax.client.widget.orderpad.tick;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * Amends an open order's price by one tick of its instrument, up or down; only the price can
 * still be changed before submitting.
 */
public class TickOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public TickOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    public TickOrderPadPresenter tickUp(Order order) {
        open(Mode.TICK_UP, order);
        return this;
    }

    public TickOrderPadPresenter tickDown(Order order) {
        open(Mode.TICK_DOWN, order);
        return this;
    }

    /** The form the orders tab uses. */
    public TickOrderPadPresenter tickOrder(Order order, boolean up) {
        return up ? tickUp(order) : tickDown(order);
    }
}
