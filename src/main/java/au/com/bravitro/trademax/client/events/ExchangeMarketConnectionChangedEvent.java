package au.com.bravitro.trademax.client.events;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

/**
 * Posted on the event bus when the server's connection to an exchange market goes up or down.
 */
public class ExchangeMarketConnectionChangedEvent {

    private final ExchangeMarket exchangeMarket;
    private final boolean connectionStatus;

    public ExchangeMarketConnectionChangedEvent(ExchangeMarket exchangeMarket, boolean connectionStatus) {
        this.exchangeMarket = exchangeMarket;
        this.connectionStatus = connectionStatus;
    }

    public ExchangeMarket getExchangeMarket() {
        return exchangeMarket;
    }

    public boolean isConnectionStatus() {
        return connectionStatus;
    }
}
