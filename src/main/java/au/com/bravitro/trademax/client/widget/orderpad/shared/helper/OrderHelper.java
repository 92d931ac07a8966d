package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderView;

import com.google.inject.Provider;

import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

/**
 * Shows the chosen instrument in an order view's instrument field.
 */
public class OrderHelper {

    private final OrderView view;

    public OrderHelper(OrderView view, Provider<OrderPadContext> orderPadContextProvider) {
        this.view = view;
    }

    /** The field shows "BHP.ASX", the instrument's id in its tooltip; no instrument leaves the text. */
    public void configureInstrumentDetails(InstrumentSearchResultProxy instrument) {
        TextField field = view.getInstrumentId();
        field.setTooltip(instrument == null ? null : new Tooltip("Instrument id " + instrument.getInstrumentId()));
        String code = instrument == null ? null : InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(instrument);
        if (code != null && !code.equals(field.getText())) {
            field.setText(code);
        }
    }
}
