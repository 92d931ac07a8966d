package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches the users an order can be taken by, by username or name.
 */
public class TakenBySuggestBoxSearch implements SuggestBoxSearch<UserProxy> {

    private static final int EXACT_SEARCH_MAX = 10;

    private final Provider<OrderPadContext> orderPadContextProvider;

    public TakenBySuggestBoxSearch(Provider<OrderPadContext> orderPadContextProvider) {
        this.orderPadContextProvider = orderPadContextProvider;
    }

    @Override
    public void findMatches(final String query, final int maxResults, final Callback<UserProxy> callback) {
        final SuggestBoxSearch<UserProxy> search = this;
        orderPadContextProvider.get().searchTakenBy(query, maxResults).fire(new AbstractReceiver<List<UserProxy>>() {
            @Override
            public void onSuccess(List<UserProxy> users) {
                List<Suggestion<UserProxy>> suggestions = new ArrayList<Suggestion<UserProxy>>();
                for (UserProxy user : users) {
                    suggestions.add(new UserSuggestion(user, query.equalsIgnoreCase(user.getUsername())));
                }
                callback.onSuggestionsReady(query, new Response<UserProxy>(search, suggestions, users.size() >= maxResults));
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                callback.onSuggestionsReady(query, new Response<UserProxy>(search, Collections.<Suggestion<UserProxy>>emptyList(), false));
            }
        });
    }

    /**
     * The user whose username is the query (ignoring case), or null.
     */
    @Override
    public void findExact(final String query, final FindExactCallback<UserProxy> callback) {
        final String trimmed = query.trim();
        orderPadContextProvider.get().searchTakenBy(trimmed, EXACT_SEARCH_MAX).fire(new AbstractReceiver<List<UserProxy>>() {
            @Override
            public void onSuccess(List<UserProxy> users) {
                for (UserProxy user : users) {
                    if (trimmed.equalsIgnoreCase(user.getUsername())) {
                        callback.onComplete(user);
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

    /** Listed as "username - name", replaced by the username. */
    private static class UserSuggestion implements Suggestion<UserProxy> {
        private final UserProxy user;
        private final boolean topHit;

        private UserSuggestion(UserProxy user, boolean topHit) {
            this.user = user;
            this.topHit = topHit;
        }

        @Override
        public String getSuggestionText() {
            String name = user.getName();
            return name == null || name.isEmpty() ? getReplacementText() : getReplacementText() + " - " + name;
        }

        @Override
        public String getReplacementText() {
            return user.getUsername() != null ? user.getUsername() : "";
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public UserProxy getUnderlyingObject() {
            return user;
        }
    }
}
