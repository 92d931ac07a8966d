/*
 * Maps client order types to display text by picking one of three name tables from the current
 * exchange market and indexing it by the type's ordinal; fromString does the reverse against the
 * same table.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.orders.Order;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

/**
 * Display names of order types; the dark types carry the venue's own name on ASX and Chi-X (CXA).
 */
public class OrderTypeStringConverter extends StringConverter<Order.ClientOrderType> {

    /**
     * The three tables line up position by position, so one ordinal names the same type in each.
     */
    private static final String[] NAMES = {"Limit", "Market to Limit", "Dark Limit", "Pegged Mid", "Limit Sweep"};
    private static final String[] ASX_NAMES = {"Limit", "Market to Limit", "Centre Point Limit", "Centre Point", "Limit Sweep"};
    private static final String[] CXA_NAMES = {"Limit", "Market to Limit", "Hidden Limit", "Mid-Point", "Limit Sweep"};

    private final ObservableValue<ExchangeMarket> exchangeMarket;

    /** A null market (or observable) gives the generic names. */
    public OrderTypeStringConverter(ObservableValue<ExchangeMarket> exchangeMarket) {
        this.exchangeMarket = exchangeMarket;
    }

    @Override
    public String toString(Order.ClientOrderType orderType) {
        // The market is read on every call, so one converter follows later market changes.
        ExchangeMarket market = exchangeMarket != null ? exchangeMarket.getValue() : null;
        return orderType == null ? "" : (market == ExchangeMarket.ASX ? ASX_NAMES
                : market == ExchangeMarket.CXA ? CXA_NAMES : NAMES)[orderType.ordinal()];
    }

    @Override
    public Order.ClientOrderType fromString(String text) {
        for (Order.ClientOrderType orderType : Order.ClientOrderType.values()) {
            if (toString(orderType).equalsIgnoreCase(text)) {
                return orderType;
            }
        }
        return null;
    }
}
