package au.com.bravitro.trademax.client.widget.orderpad.tmc;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * The pad for a new order of several legs with one price and number of units.
 */
public class TMCOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public TMCOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    @Override
    public OrderPadPresenter newOrder(Order.OrderStyleType orderStyle) {
        return open(Mode.TMC, "New TMC Order", null, 0, orderStyle);
    }
}
