package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import java.util.Objects;

/**
 * An order as the market knows it: the venue it rests on and the market's order number.
 */
public final class MarketOrderId {

    private final ExchangeMarket venue;
    private final String marketOrderNumber;

    public MarketOrderId(ExchangeMarket venue, String marketOrderNumber) {
        this.venue = venue;
        this.marketOrderNumber = marketOrderNumber;
    }

    public ExchangeMarket getVenue() {
        return venue;
    }

    public String getMarketOrderNumber() {
        return marketOrderNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MarketOrderId)) {
            return false;
        }
        MarketOrderId other = (MarketOrderId) o;
        return venue == other.venue && Objects.equals(marketOrderNumber, other.marketOrderNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(venue, marketOrderNumber);
    }

    @Override
    public String toString() {
        return venue + ":" + marketOrderNumber;
    }
}
