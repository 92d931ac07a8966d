/*
 * Backs the suggest box for the user an order is taken by. Each search goes to the order pad
 * context's taken-by lookup, a user whose username equals the query ignoring case counts as named
 * by it, and each user is offered as its username plus the name when one is set.
 */
package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.google.inject.Provider;

import java.util.List;

/**
 * The users an order can be taken by, listed as "username - name".
 */
public class TakenBySuggestBoxSearch extends ServerSearch<UserProxy> {

    private final Provider<OrderPadContext> orderPadContextProvider;

    public TakenBySuggestBoxSearch(Provider<OrderPadContext> orderPadContextProvider) {
        this.orderPadContextProvider = orderPadContextProvider;
    }

    @Override
    protected Request<List<UserProxy>> request(String query, int max) {
        // The context comes from the provider on every request rather than once at construction.
        return orderPadContextProvider.get().searchTakenBy(query, max);
    }

    @Override
    protected boolean isNamedBy(UserProxy user, String query) {
        return query.equalsIgnoreCase(user.getUsername());
    }

    @Override
    protected Suggestion<UserProxy> suggestion(UserProxy user, boolean topHit) {
        String name = user.getName();
        // A null or empty name falls back to the bare username: username "abc" with no name shows
        // "abc", and with name "Desk A" it shows "abc - Desk A".
        return new Item<>(user, name == null || name.isEmpty() ? user.getUsername() : user.getUsername() + " - " + name,
                user.getUsername(), topHit);
    }
}
