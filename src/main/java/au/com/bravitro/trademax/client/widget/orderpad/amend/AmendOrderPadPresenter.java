/*
 * Opens the shared order pad in AMEND mode on an existing order, with its fields copied in by the
 * parent presenter.
 */
package au.com.bravitro.trademax.client.widget.orderpad.amend;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadView;

import com.google.inject.Inject;

/**
 * The pad amending an open order's units, price and validity.
 */
public class AmendOrderPadPresenter extends OrderPadPresenter {

    @Inject
    public AmendOrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    /**
     * The fixed panel is locked, and submit sends the edited terms under the original order's id.
     */
    public OrderPadPresenter amendOrder(Order order) {
        return open(Mode.AMEND, "Amend Order", order, 0, null);
    }
}
