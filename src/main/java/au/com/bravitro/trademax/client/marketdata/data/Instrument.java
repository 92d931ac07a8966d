/*
 * Adapts a server InstrumentProxy for display and pricing. Most getters read the proxy's
 * properties on each call, so they reflect its current values, while the InstrumentId is fixed at
 * construction. On top of that it derives a display code, the currency codes of one market and a
 * tick size that depends on price.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import au.com.bravitro.trademax.client.domain.InstrumentProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javafx.beans.value.ObservableValue;

/**
 * An instrument as the screens use it, wrapping the server's InstrumentProxy.
 */
public class Instrument {

    /**
     * Price bands for getTickSize: below 0.10 the tick is 0.001, below 2.00 it is 0.005, and
     * otherwise 0.01.
     */
    private static final BigDecimal TEN_CENTS = new BigDecimal("0.10");
    private static final BigDecimal TWO_DOLLARS = new BigDecimal("2.00");
    private static final BigDecimal TICK_SMALL = new BigDecimal("0.001");
    private static final BigDecimal TICK_MEDIUM = new BigDecimal("0.005");
    private static final BigDecimal TICK_LARGE = new BigDecimal("0.01");

    private final InstrumentProxy proxy;
    private final InstrumentId instrumentId;

    public Instrument(InstrumentProxy proxy) {
        this.proxy = proxy;
        // The id is read only once, here; a null id value yields a null InstrumentId through
        // forId.
        this.instrumentId = InstrumentId.forId(proxy.instrumentIdProperty().getValue());
    }

    public InstrumentId getInstrumentId() {
        return instrumentId;
    }

    public String getSecurityCode() {
        return proxy.securityCodeProperty().getValue();
    }

    public Exchange getListingExchange() {
        return proxy.listingExchangeProperty().getValue();
    }

    public ObservableValue<String> descriptionProperty() {
        return proxy.descriptionProperty();
    }

    public String getDescription() {
        return proxy.descriptionProperty().getValue();
    }

    // e.g. "BHP.ASX"
    public String getSecurityAndExchangeCode() {
        Exchange exchange = getListingExchange();
        // Without a listing exchange only the security code is returned, with no trailing dot.
        return exchange == null ? getSecurityCode() : getSecurityCode() + "." + exchange.getDisplayName();
    }

    public BigDecimal getPriceQuotationFactor() {
        return proxy.priceQuotationFactorProperty().getValue();
    }

    public BigDecimal getPremiumMultiplier() {
        return proxy.premiumMultiplierProperty().getValue();
    }

    public String getOptionType() {
        return proxy.optionTypeProperty().getValue();
    }

    public Collection<ExchangeMarket> getExchangeMarkets() {
        // A new list is built each call, so callers can change it without touching the proxy's
        // collection.
        return new ArrayList<>(proxy.exchangeMarketsProperty().getValue());
    }

    // from the "MARKET:CUR" pairs
    public Set<String> getCurrencyCodes(ExchangeMarket exchangeMarket) {
        Set<String> currencies = new LinkedHashSet<>();
        for (String pair : proxy.currencyCodesProperty().getValue()) {
            // The prefix is the market's string form plus a colon, so with a market whose string
            // is "X" the pair "X:AUD" adds "AUD". The LinkedHashSet drops repeated currencies and
            // keeps the proxy's order.
            if (pair.startsWith(exchangeMarket + ":")) {
                currencies.add(pair.substring(pair.indexOf(':') + 1));
            }
        }
        return currencies;
    }

    // ASX price steps; no price counts as 0
    public BigDecimal getTickSize(BigDecimal price) {
        // For example, 0.095 is below 0.10 and gets 0.001, and 1.50 gets 0.005. Exactly 2.00 is
        // not below TWO_DOLLARS, so it gets 0.01. A null price counts as zero and gets the
        // smallest tick.
        BigDecimal value = price == null ? BigDecimal.ZERO : price;
        if (value.compareTo(TEN_CENTS) < 0) {
            return TICK_SMALL;
        } else if (value.compareTo(TWO_DOLLARS) < 0) {
            return TICK_MEDIUM;
        }
        return TICK_LARGE;
    }

    @Override
    public String toString() {
        return getSecurityAndExchangeCode();
    }
}
