/*
 * Feeds instrument suggestions to ServerSearch. request strips any exchange suffix before asking
 * the ClientContext, limited to the configured listing exchanges. accept then keeps only results
 * whose "CODE.EXCH" starts with the full query. isNamedBy picks the top hit by either the bare
 * code or the full code, and searchResultFromInstrument builds a search result from an Instrument
 * already loaded.
 */
package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.google.inject.Provider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Instruments by code or description, optionally only those listed on the given exchanges. A query
 * may name the exchange too ("BHP.ASX"; "BHP.A" keeps BHP.ASX and drops BHP.NZX).
 */
public class InstrumentSearch extends ServerSearch<InstrumentSearchResultProxy> {

    /** Lists "CODE.EXCH description", replaced by "CODE.EXCH". */
    public static class InstrumentSearchResultSuggestion extends Item<InstrumentSearchResultProxy> {
        public InstrumentSearchResultSuggestion(InstrumentSearchResultProxy result, boolean topHit) {
            // The description is appended only when present; otherwise the listing text is just
            // the code.
            super(result, code(result) + (result.getDescription() == null ? "" : " " + result.getDescription()), code(result), topHit);
        }
    }

    private final Provider<ClientContext> clientContextProvider;
    /**
     * Copied in setListingExchanges, so later changes to the caller's set do not affect searches.
     */
    private HashSet<Exchange> listingExchanges;

    public InstrumentSearch(Provider<ClientContext> clientContextProvider) {
        this.clientContextProvider = clientContextProvider;
    }

    /** Null (the default) means all exchanges. */
    public void setListingExchanges(Set<Exchange> listingExchanges) {
        this.listingExchanges = listingExchanges != null ? new HashSet<>(listingExchanges) : null;
    }

    public static InstrumentSearchResultProxy searchResultFromInstrument(Instrument instrument) {
        // Fields are copied from the Instrument at this moment, so the result does not follow
        // later changes.
        InstrumentSearchResultProxy result = EntityProxy.createProxy(InstrumentSearchResultProxy.class);
        result.instrumentIdProperty().setValue(instrument.getInstrumentId().getId());
        result.securityCodeProperty().setValue(instrument.getSecurityCode());
        result.descriptionProperty().setValue(instrument.getDescription());
        result.listingExchangeProperty().setValue(instrument.getListingExchange());
        return result;
    }

    @Override
    protected Request<List<InstrumentSearchResultProxy>> request(String query, int max) {
        int dot = query.indexOf('.');
        // Only the text before the first dot is sent, so "BHP.A" searches for "BHP". A dot at
        // position 0 is not treated as a separator, and the whole query is sent.
        return clientContextProvider.get().searchInstruments(dot > 0 ? query.substring(0, dot) : query, listingExchanges, max);
    }

    @Override
    protected boolean accept(InstrumentSearchResultProxy result, String query) {
        // Without a dot past position 0 every result is kept. With one, a case-insensitive prefix
        // test applies: "bhp.a" keeps "BHP.ASX" but drops "BHP.NZX".
        return query.indexOf('.') <= 0 || code(result).toUpperCase().startsWith(query.toUpperCase());
    }

    @Override
    protected boolean isNamedBy(InstrumentSearchResultProxy result, String query) {
        // Matches the bare security code or the code with its exchange, so both "BHP" and
        // "BHP.ASX" name BHP.ASX.
        return query.equalsIgnoreCase(result.getSecurityCode()) || query.equalsIgnoreCase(code(result));
    }

    @Override
    protected Suggestion<InstrumentSearchResultProxy> suggestion(InstrumentSearchResultProxy result, boolean topHit) {
        return new InstrumentSearchResultSuggestion(result, topHit);
    }

    private static String code(InstrumentSearchResultProxy result) {
        return InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(result);
    }
}
