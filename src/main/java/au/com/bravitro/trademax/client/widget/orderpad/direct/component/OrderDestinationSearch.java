package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component.EnumOptionSearch;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderDestinationTypeStringConverter;

import javafx.collections.ObservableList;

/**
 * Finds destinations among the current options by their display name or constant name.
 */
public class OrderDestinationSearch extends EnumOptionSearch<OrderDestinationTypeProxy> {

    public OrderDestinationSearch(ObservableList<OrderDestinationTypeProxy> options) {
        super(options, new OrderDestinationTypeStringConverter());
    }
}
