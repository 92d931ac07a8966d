package au.com.bravitro.trademax.client.widget.orderpad.tmc;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * A new TMC order: the user builds a list of legs (instrument, side, ratio, open/close) and
 * gives one price and one number of units; submit creates one order carrying all legs.
 */
public class TMCOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public TMCOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    @Override
    public TMCOrderPadPresenter newOrder(Order.OrderStyleType orderStyle) {
        openNew(Mode.TMC, orderStyle);
        return this;
    }
}
