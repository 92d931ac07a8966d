/*
 * Wraps the injected order pad component as the dialog's content; the presenter reaches the
 * component through this package-access field to init, focus and destroy it.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.dialog;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.widget.orderpad.direct.component.MarketDirectOrderPadComponent;

import com.google.inject.Inject;

public class MarketDirectOrderPadView extends AbstractFXView<MarketDirectOrderPadPresenter> {

    final MarketDirectOrderPadComponent component;

    @Inject
    public MarketDirectOrderPadView(MarketDirectOrderPadComponent component) {
        this.component = component;
        initWidget(component);
    }
}
