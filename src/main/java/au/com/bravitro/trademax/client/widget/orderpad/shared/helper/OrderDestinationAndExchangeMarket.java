package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;

import java.util.Objects;

/**
 * A destination and market pair, the key of the permitted order types.
 */
public final class OrderDestinationAndExchangeMarket {

    private final OrderDestinationTypeProxy orderDestination;
    private final ExchangeMarket exchangeMarket;

    public OrderDestinationAndExchangeMarket(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket) {
        this.orderDestination = orderDestination;
        this.exchangeMarket = exchangeMarket;
    }

    public OrderDestinationTypeProxy getOrderDestination() {
        return orderDestination;
    }

    public ExchangeMarket getExchangeMarket() {
        return exchangeMarket;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrderDestinationAndExchangeMarket)) {
            return false;
        }
        OrderDestinationAndExchangeMarket other = (OrderDestinationAndExchangeMarket) o;
        return orderDestination == other.orderDestination && exchangeMarket == other.exchangeMarket;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderDestination, exchangeMarket);
    }

    @Override
    public String toString() {
        return orderDestination + ":" + exchangeMarket;
    }
}
