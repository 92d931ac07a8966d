package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

/**
 * An order as the market knows it: its venue and the market's order number.
 */
public record MarketOrderId(ExchangeMarket venue, String marketOrderNumber) {
}
