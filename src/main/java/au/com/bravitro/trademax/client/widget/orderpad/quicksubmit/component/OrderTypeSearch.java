package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderTypeStringConverter;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

/**
 * Finds order types among the permitted ones, by their names for the selected market. Offers
 * nothing until setPermittedOrderTypes is called.
 */
public class OrderTypeSearch extends EnumOptionSearch<Order.ClientOrderType> {

    public OrderTypeSearch() {
        super(EnumOptionSearch.<Order.ClientOrderType>none(), new OrderTypeStringConverter(null));
    }

    public void setPermittedOrderTypes(ObservableValue<ExchangeMarket> exchangeMarket,
            ObservableList<Order.ClientOrderType> permittedOrderTypes) {
        setOptions(permittedOrderTypes, new OrderTypeStringConverter(exchangeMarket));
    }
}
