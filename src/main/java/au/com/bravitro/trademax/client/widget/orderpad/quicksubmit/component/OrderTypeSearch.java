/*
 * Starts with no options and no text function; setPermittedOrderTypes supplies both, naming each
 * type for whichever market the observable holds at the time.
 */
package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderTypeStringConverter;

import java.util.List;

import javafx.beans.value.ObservableValue;

/**
 * The permitted order types, named for the selected market; none until they are set.
 */
public class OrderTypeSearch extends OptionSearch<Order.ClientOrderType> {

    public OrderTypeSearch() {
        // The null text function is never applied while the option list is empty.
        super(List.of(), null);
    }

    public void setPermittedOrderTypes(ObservableValue<ExchangeMarket> exchangeMarket, List<Order.ClientOrderType> permittedOrderTypes) {
        options = permittedOrderTypes;
        text = new OrderTypeStringConverter(exchangeMarket)::toString;
    }
}
