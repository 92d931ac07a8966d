package au.com.bravitro.trademax.client.domain.trading;

import com.dionglobal.trademax.mdp.protocol.DTExchangeMarket;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A market an order can trade on. AU is the Australian best market: an ASX-listed instrument
 * routed to the best of ASX and Chi-X (CXA).
 */
public enum ExchangeMarket {
    AU("AU", "AU", Exchange.ASX),
    ASX("ASX", "AU", Exchange.ASX),
    CXA("CXA", "AU", Exchange.ASX),
    NZX("NZX", "NZ", Exchange.NZX);

    /** Declaration order: AU, ASX, CXA, NZX. */
    public static final Comparator<ExchangeMarket> PRIORITY_COMPARATOR = Comparator.naturalOrder();

    private final String displayName;

    private final String countryCode;

    private final Exchange listingExchange;

    ExchangeMarket(String displayName, String countryCode, Exchange listingExchange) {
        this.displayName = displayName;
        this.countryCode = countryCode;
        this.listingExchange = listingExchange;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** ISO country code of the market, for a Locale. */
    public String getCountryCode() {
        return countryCode;
    }

    /** The listing exchanges whose instruments trade on this market. */
    public Collection<Exchange> getMatchingListingExchanges() {
        return Collections.singletonList(listingExchange);
    }

    public static DTExchangeMarket toPush(ExchangeMarket exchangeMarket) {
        return exchangeMarket == null ? null : DTExchangeMarket.valueOf(exchangeMarket.name());
    }

    public static ExchangeMarket fromPush(DTExchangeMarket exchangeMarket) {
        return exchangeMarket == null ? null : ExchangeMarket.valueOf(exchangeMarket.name());
    }
}
