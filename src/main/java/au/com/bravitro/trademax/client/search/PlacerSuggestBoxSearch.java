package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AccountIdProxy;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ObservableValue;

/**
 * Searches the order placers of the account currently chosen (read at each search, so it follows
 * account changes); with no account chosen, all placers.
 */
public class PlacerSuggestBoxSearch implements SuggestBoxSearch<String> {

    private final Provider<OrderPadContext> orderPadContextProvider;
    private final ObservableValue<AccountProxy> account;

    public PlacerSuggestBoxSearch(Provider<OrderPadContext> orderPadContextProvider, ObservableValue<AccountProxy> account) {
        this.orderPadContextProvider = orderPadContextProvider;
        this.account = account;
    }

    @Override
    public void findMatches(final String query, final int maxResults, final Callback<String> callback) {
        final SuggestBoxSearch<String> search = this;
        orderPadContextProvider.get().getPlacers(accountId(), query).fire(new AbstractReceiver<List<String>>() {
            @Override
            public void onSuccess(List<String> placers) {
                List<Suggestion<String>> suggestions = new ArrayList<Suggestion<String>>();
                for (String placer : placers) {
                    if (suggestions.size() == maxResults) {
                        break;
                    }
                    suggestions.add(new PlacerSuggestion(placer, placer.equalsIgnoreCase(query)));
                }
                callback.onSuggestionsReady(query, new Response<String>(search, suggestions, placers.size() > maxResults));
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                callback.onSuggestionsReady(query, new Response<String>(search, Collections.<Suggestion<String>>emptyList(), false));
            }
        });
    }

    /**
     * The account's placer named by the query (ignoring case), or null.
     */
    @Override
    public void findExact(final String query, final FindExactCallback<String> callback) {
        orderPadContextProvider.get().getPlacers(accountId(), query.trim()).fire(new AbstractReceiver<List<String>>() {
            @Override
            public void onSuccess(List<String> placers) {
                for (String placer : placers) {
                    if (placer.equalsIgnoreCase(query.trim())) {
                        callback.onComplete(placer);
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

    private AccountIdProxy accountId() {
        AccountProxy selected = account != null ? account.getValue() : null;
        return selected != null ? selected.getAccountId() : null;
    }

    private static class PlacerSuggestion implements Suggestion<String> {
        private final String placer;
        private final boolean topHit;

        private PlacerSuggestion(String placer, boolean topHit) {
            this.placer = placer;
            this.topHit = topHit;
        }

        @Override
        public String getSuggestionText() {
            return placer;
        }

        @Override
        public String getReplacementText() {
            return placer;
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public String getUnderlyingObject() {
            return placer;
        }
    }
}
