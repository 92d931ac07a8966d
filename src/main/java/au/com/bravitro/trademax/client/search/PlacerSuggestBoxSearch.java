/*
 * Suggests order placer names by asking the OrderPadContext for the placers of the currently
 * selected account that match the query. Each placer string is its own listing and replacement
 * text. The first placer equal to the query, ignoring case, becomes the top hit.
 */
package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.google.inject.Provider;

import java.util.List;

import javafx.beans.value.ObservableValue;

/**
 * The order placers of the account chosen at the time of the search (all without one).
 */
public class PlacerSuggestBoxSearch extends ServerSearch<String> {

    private final Provider<OrderPadContext> orderPadContextProvider;
    private final ObservableValue<AccountProxy> account;

    public PlacerSuggestBoxSearch(Provider<OrderPadContext> orderPadContextProvider, ObservableValue<AccountProxy> account) {
        this.orderPadContextProvider = orderPadContextProvider;
        this.account = account;
    }

    @Override
    protected Request<List<String>> request(String query, int max) {
        // Read at each request, so a change of account affects the next search.
        AccountProxy selected = account.getValue();
        // max is not passed to getPlacers, so the number of results is not limited here.
        return orderPadContextProvider.get().getPlacers(selected != null ? selected.getAccountId() : null, query);
    }

    @Override
    protected boolean isNamedBy(String placer, String query) {
        return placer.equalsIgnoreCase(query);
    }

    @Override
    protected Suggestion<String> suggestion(String placer, boolean topHit) {
        return new Item<>(placer, placer, placer, topHit);
    }
}
