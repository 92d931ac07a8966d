/*
 * Supplies back-office account suggestions to ServerSearch by requesting accounts matching the
 * query from the BackOfficeAccountContext. An account whose number equals the query, ignoring
 * case, becomes the top hit with score 1. Other accounts get 0.5, which
 * BackOfficeAccountSuggestion turns into a false top-hit flag.
 */
package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.google.inject.Provider;

import java.util.List;

/**
 * Back-office accounts by number or name; the query names an account by its number.
 */
public class BackOfficeAccountSuggestBoxSearch extends ServerSearch<AccountProxy> {

    private final Provider<BackOfficeAccountContext> contextProvider;

    public BackOfficeAccountSuggestBoxSearch(Provider<BackOfficeAccountContext> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    protected Request<List<AccountProxy>> request(String query, int max) {
        return contextProvider.get().searchAccounts(query, max);
    }

    @Override
    protected boolean isNamedBy(AccountProxy account, String query) {
        // number() returns "" for an account without an id, so such an account is named only by an
        // empty query.
        return query.equalsIgnoreCase(BackOfficeAccountSuggestion.number(account));
    }

    @Override
    protected Suggestion<AccountProxy> suggestion(AccountProxy account, boolean topHit) {
        return new BackOfficeAccountSuggestion(account, topHit ? 1F : 0.5F);
    }
}
