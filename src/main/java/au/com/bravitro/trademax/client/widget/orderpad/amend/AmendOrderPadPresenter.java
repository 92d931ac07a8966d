package au.com.bravitro.trademax.client.widget.orderpad.amend;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * Amends an open order: only units, price and validity (with expiry) can change.
 */
public class AmendOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public AmendOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    public AmendOrderPadPresenter amend(Order order) {
        open(Mode.AMEND, order);
        return this;
    }

    /** The name the orders tab uses. */
    public AmendOrderPadPresenter amendOrder(Order order) {
        return amend(order);
    }
}
