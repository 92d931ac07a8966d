package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;

import javafx.util.StringConverter;

/**
 * Display names of order destinations; text converts back by name, ignoring case.
 */
public class OrderDestinationTypeStringConverter extends StringConverter<OrderDestinationTypeProxy> {

    @Override
    public String toString(OrderDestinationTypeProxy destination) {
        if (destination == null) {
            return "";
        }
        switch (destination) {
            case ASX_TRADE:
                return "ASX TradeMatch";
            case CHIX:
                return "Chi-X";
            case BEST:
                return "Best";
            case ASX_ALGO:
                return "ASX Algo";
            default:
                return destination.name();
        }
    }

    @Override
    public OrderDestinationTypeProxy fromString(String text) {
        if (text == null) {
            return null;
        }
        for (OrderDestinationTypeProxy destination : OrderDestinationTypeProxy.values()) {
            if (toString(destination).equalsIgnoreCase(text.trim()) || destination.name().equalsIgnoreCase(text.trim())) {
                return destination;
            }
        }
        return null;
    }
}
