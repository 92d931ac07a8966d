package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;

/**
 * A destination and market, the key of the permitted order types.
 */
public record OrderDestinationAndExchangeMarket(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket) {
}
