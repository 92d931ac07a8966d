/*
 * Builds algorithm parameter presenters on demand: each call to getAlgorithmParametersPresenter
 * takes a presenter from the injected provider and initialises it with the caller's order
 * destination, editability, strategy type, attribute values and save callback. The factory keeps
 * no presenter of its own.
 */
package au.com.bravitro.trademax.client.widget;

import au.com.bravitro.trademax.client.domain.trading.AttributeValueBeanProxy;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.domain.types.StrategyTypeProxy;
import au.com.bravitro.trademax.client.widget.orderpad.params.AlgorithmParametersPresenter;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

/** Hands out presenters that need set-up arguments. */
public class PresenterFactory {

    /**
     * Held as a provider so a presenter is obtained at each request rather than once at
     * construction.
     */
    private final Provider<AlgorithmParametersPresenter> algorithmParametersPresenterProvider;

    @Inject
    public PresenterFactory(Provider<AlgorithmParametersPresenter> algorithmParametersPresenterProvider) {
        this.algorithmParametersPresenterProvider = algorithmParametersPresenterProvider;
    }

    public AlgorithmParametersPresenter getAlgorithmParametersPresenter(OrderDestinationTypeProxy orderDestination, boolean editable,
            StrategyTypeProxy strategyType, List<AttributeValueBeanProxy> attributeValueBeans,
            AlgorithmParametersPresenter.OnSaveCallback onSaveCallback) {
        // init runs before the presenter is handed out, and the caller receives init's return
        // value.
        return algorithmParametersPresenterProvider.get()
                .init(orderDestination, editable, strategyType, attributeValueBeans, onSaveCallback);
    }
}
