package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches instruments on the server, optionally only those listed on the given exchanges. A query
 * may be a code or description ("BHP", "bhp billiton") or a code with its exchange ("BHP.ASX").
 */
public class InstrumentSearch implements SuggestBoxSearch<InstrumentSearchResultProxy> {

    /** Lists "CODE.EXCH description", replaced by "CODE.EXCH". */
    public static class InstrumentSearchResultSuggestion implements Suggestion<InstrumentSearchResultProxy> {
        private final InstrumentSearchResultProxy result;
        private final boolean topHit;

        public InstrumentSearchResultSuggestion(InstrumentSearchResultProxy result, boolean topHit) {
            this.result = result;
            this.topHit = topHit;
        }

        @Override
        public String getSuggestionText() {
            String description = result.getDescription();
            return description == null ? getReplacementText() : getReplacementText() + " " + description;
        }

        @Override
        public String getReplacementText() {
            return InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(result);
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public InstrumentSearchResultProxy getUnderlyingObject() {
            return result;
        }
    }

    private static final int EXACT_SEARCH_MAX = 25;

    private final Provider<ClientContext> clientContextProvider;
    private HashSet<Exchange> listingExchanges;

    public InstrumentSearch(Provider<ClientContext> clientContextProvider) {
        this.clientContextProvider = clientContextProvider;
    }

    /**
     * Only instruments listed on these exchanges are found; null (the default) means all.
     */
    public void setListingExchanges(Set<Exchange> listingExchanges) {
        this.listingExchanges = listingExchanges != null ? new HashSet<Exchange>(listingExchanges) : null;
    }

    @Override
    public void findMatches(final String query, final int maxResults, final Callback<InstrumentSearchResultProxy> callback) {
        final SuggestBoxSearch<InstrumentSearchResultProxy> search = this;
        search(query, maxResults, new AbstractReceiver<List<InstrumentSearchResultProxy>>() {
            @Override
            public void onSuccess(List<InstrumentSearchResultProxy> results) {
                List<Suggestion<InstrumentSearchResultProxy>> suggestions = new ArrayList<Suggestion<InstrumentSearchResultProxy>>();
                boolean topHitGiven = false;
                for (InstrumentSearchResultProxy result : results) {
                    if (!matchesExchangeSuffix(result, query)) {
                        continue;
                    }
                    // The first result named exactly by the query is the top hit.
                    boolean topHit = !topHitGiven && isNamedBy(result, query);
                    topHitGiven |= topHit;
                    suggestions.add(new InstrumentSearchResultSuggestion(result, topHit));
                }
                callback.onSuggestionsReady(query, new Response<InstrumentSearchResultProxy>(search, suggestions, results.size() >= maxResults));
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                callback.onSuggestionsReady(query, new Response<InstrumentSearchResultProxy>(search,
                        Collections.<Suggestion<InstrumentSearchResultProxy>>emptyList(), false));
            }
        });
    }

    /**
     * The instrument whose code or "CODE.EXCH" is the query (ignoring case), or null.
     */
    @Override
    public void findExact(final String query, final FindExactCallback<InstrumentSearchResultProxy> callback) {
        final String trimmed = query.trim();
        search(trimmed, EXACT_SEARCH_MAX, new AbstractReceiver<List<InstrumentSearchResultProxy>>() {
            @Override
            public void onSuccess(List<InstrumentSearchResultProxy> results) {
                for (InstrumentSearchResultProxy result : results) {
                    if (isNamedBy(result, trimmed)) {
                        callback.onComplete(result);
                        return;
                    }
                }
                callback.onComplete(null);
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                callback.onComplete(null);
            }
        });
    }

    /**
     * A result carrying the instrument's id, code, description and listing exchange.
     */
    public static InstrumentSearchResultProxy searchResultFromInstrument(Instrument instrument) {
        InstrumentSearchResultProxy result = EntityProxy.createProxy(InstrumentSearchResultProxy.class);
        result.instrumentIdProperty().setValue(instrument.getInstrumentId() != null ? instrument.getInstrumentId().getId() : null);
        result.securityCodeProperty().setValue(instrument.getSecurityCode());
        result.descriptionProperty().setValue(instrument.getDescription());
        result.listingExchangeProperty().setValue(instrument.getListingExchange());
        return result;
    }

    /** The server matches codes and descriptions; for "CODE.EXCH" it is asked for the code. */
    private void search(String query, int max, AbstractReceiver<List<InstrumentSearchResultProxy>> receiver) {
        int dot = query.indexOf('.');
        String serverQuery = dot > 0 ? query.substring(0, dot) : query;
        clientContextProvider.get().searchInstruments(serverQuery, listingExchanges, max).fire(receiver);
    }

    private static boolean isNamedBy(InstrumentSearchResultProxy result, String query) {
        return query.equalsIgnoreCase(result.getSecurityCode())
                || query.equalsIgnoreCase(InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(result));
    }

    /** "BHP.A" keeps BHP.ASX and drops BHP.NZX; queries without a dot keep everything. */
    private static boolean matchesExchangeSuffix(InstrumentSearchResultProxy result, String query) {
        int dot = query.indexOf('.');
        if (dot <= 0) {
            return true;
        }
        return InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(result).toUpperCase().startsWith(query.toUpperCase());
    }
}
