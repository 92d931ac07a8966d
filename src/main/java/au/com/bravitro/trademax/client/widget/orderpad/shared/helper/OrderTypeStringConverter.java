package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.orders.Order;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

/**
 * Display names of order types. The dark types carry each venue's own name: Centre Point on
 * ASX, Hidden / Mid-Point on Chi-X (CXA), and the generic name elsewhere.
 */
public class OrderTypeStringConverter extends StringConverter<Order.ClientOrderType> {

    private final ObservableValue<ExchangeMarket> exchangeMarket;

    /**
     * A null market value (or observable) gives the generic names.
     */
    public OrderTypeStringConverter(ObservableValue<ExchangeMarket> exchangeMarket) {
        this.exchangeMarket = exchangeMarket;
    }

    @Override
    public String toString(Order.ClientOrderType orderType) {
        if (orderType == null) {
            return "";
        }
        ExchangeMarket market = exchangeMarket != null ? exchangeMarket.getValue() : null;
        switch (orderType) {
            case LIMIT:
                return "Limit";
            case MARKET_TO_LIMIT:
                return "Market to Limit";
            case DARK_LIMIT:
                if (market == ExchangeMarket.ASX) {
                    return "Centre Point Limit";
                } else if (market == ExchangeMarket.CXA) {
                    return "Hidden Limit";
                }
                return "Dark Limit";
            case PEGGED_MID:
                if (market == ExchangeMarket.ASX) {
                    return "Centre Point";
                } else if (market == ExchangeMarket.CXA) {
                    return "Mid-Point";
                }
                return "Pegged Mid";
            case LIMIT_SWEEP:
                return "Limit Sweep";
            default:
                return orderType.name();
        }
    }

    @Override
    public Order.ClientOrderType fromString(String text) {
        if (text == null) {
            return null;
        }
        for (Order.ClientOrderType orderType : Order.ClientOrderType.values()) {
            if (toString(orderType).equalsIgnoreCase(text.trim()) || orderType.name().equalsIgnoreCase(text.trim())) {
                return orderType;
            }
        }
        return null;
    }
}
