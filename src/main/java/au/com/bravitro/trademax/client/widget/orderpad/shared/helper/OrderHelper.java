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

    /**
     * The field shows the security and exchange code ("BHP.ASX") with the instrument id as its
     * tooltip. No instrument removes the tooltip and leaves the typed text alone.
     */
    public void configureInstrumentDetails(InstrumentSearchResultProxy instrument) {
        TextField field = view.getInstrumentId();
        if (field == null) {
            return;
        }
        if (instrument == null) {
            field.setTooltip(null);
            return;
        }
        String code = InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(instrument);
        if (code != null && !code.equals(field.getText())) {
            field.setText(code);
        }
        field.setTooltip(new Tooltip(code + " (id " + instrument.getInstrumentId() + ")"));
    }
}
