/*
 * Converts destinations to display names by ordinal, and back again by a case-insensitive search
 * of those names.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;

import javafx.util.StringConverter;

/**
 * Display names of order destinations.
 */
public class OrderDestinationTypeStringConverter extends StringConverter<OrderDestinationTypeProxy> {

    /**
     * Indexed by ordinal, so the entries follow the enum's declaration order.
     */
    private static final String[] NAMES = {"ASX TradeMatch", "Chi-X", "Best", "ASX Algo"};

    @Override
    public String toString(OrderDestinationTypeProxy destination) {
        return destination == null ? "" : NAMES[destination.ordinal()];
    }

    @Override
    public OrderDestinationTypeProxy fromString(String text) {
        // Null or unknown text matches no name and gives null; for example "chi-x" gives the
        // destination shown as Chi-X.
        for (OrderDestinationTypeProxy destination : OrderDestinationTypeProxy.values()) {
            if (toString(destination).equalsIgnoreCase(text)) {
                return destination;
            }
        }
        return null;
    }
}
