package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches back-office accounts by number or name on the server.
 */
public class BackOfficeAccountSuggestBoxSearch implements SuggestBoxSearch<AccountProxy> {

    private static final int EXACT_SEARCH_MAX = 10;

    private final Provider<BackOfficeAccountContext> contextProvider;

    public BackOfficeAccountSuggestBoxSearch(Provider<BackOfficeAccountContext> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public void findMatches(final String query, final int maxResults, final Callback<AccountProxy> callback) {
        final SuggestBoxSearch<AccountProxy> search = this;
        contextProvider.get().searchAccounts(query, maxResults).fire(new AbstractReceiver<List<AccountProxy>>() {
            @Override
            public void onSuccess(List<AccountProxy> accounts) {
                List<Suggestion<AccountProxy>> suggestions = new ArrayList<Suggestion<AccountProxy>>();
                for (AccountProxy account : accounts) {
                    // An account whose number is the query scores 1 and is the top hit.
                    suggestions.add(new BackOfficeAccountSuggestion(account, isNumber(account, query) ? 1F : 0.5F));
                }
                callback.onSuggestionsReady(query, new Response<AccountProxy>(search, suggestions, accounts.size() >= maxResults));
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                // A failed search while typing just offers nothing.
                callback.onSuggestionsReady(query, new Response<AccountProxy>(search, Collections.<Suggestion<AccountProxy>>emptyList(), false));
            }
        });
    }

    /**
     * The account whose number is the query (ignoring case), or null.
     */
    @Override
    public void findExact(final String query, final FindExactCallback<AccountProxy> callback) {
        contextProvider.get().searchAccounts(query.trim(), EXACT_SEARCH_MAX).fire(new AbstractReceiver<List<AccountProxy>>() {
            @Override
            public void onSuccess(List<AccountProxy> accounts) {
                for (AccountProxy account : accounts) {
                    if (isNumber(account, query.trim())) {
                        callback.onComplete(account);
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

    private static boolean isNumber(AccountProxy account, String query) {
        return account.getAccountId() != null && query.equalsIgnoreCase(account.getAccountId().getAccountNumber());
    }
}
