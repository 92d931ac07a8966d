/*
 * Searches a given list of order destinations by display name or enum name through OptionSearch's
 * matching; for example "chi" finds the destination shown as Chi-X.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component.OptionSearch;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderDestinationTypeStringConverter;

import java.util.List;

public class OrderDestinationSearch extends OptionSearch<OrderDestinationTypeProxy> {

    public OrderDestinationSearch(List<OrderDestinationTypeProxy> options) {
        super(options, new OrderDestinationTypeStringConverter()::toString);
    }
}
