/*
 * Opens the inherited order pad to amend an existing order, with one tick either upward or
 * downward. It needs only the view and scene factory, which it passes to OrderPadPresenter.
 */
package au.com.bravitro.trademax.client.widget.orderpad.tick;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * The amend pad with the order's price one tick up or down.
 */
public class TickOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public TickOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    public OrderPadPresenter tickOrder(Order order, boolean up) {
        return open(Mode.AMEND, up ? "Tick Order Up" : "Tick Order Down", order, up ? 1 : -1, null);
    }
}
