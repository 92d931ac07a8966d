// Stand-in for the trading server (which cannot be had): BackOfficeAccountContext, account search.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AccountProxy;

import java.util.List;

public class BackOfficeAccountContextImpl extends Services {

    BackOfficeAccountContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    /** Accounts whose number starts with the query or whose name contains it. */
    public List<AccountProxy> searchAccounts(String query, int max) {
        return limit(state().accounts.values().stream().filter(account -> account.number.startsWith(query.trim())
                || matches(account.name, query.trim())).map(Proxies::account).toList(), max);
    }
}
