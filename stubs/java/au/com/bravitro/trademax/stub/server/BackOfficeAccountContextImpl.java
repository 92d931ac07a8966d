// Stand-in for the trading server (which cannot be had): BackOfficeAccountContext, account search.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AccountProxy;

import java.util.ArrayList;
import java.util.List;

public class BackOfficeAccountContextImpl extends Services {

    BackOfficeAccountContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    /** Accounts whose number starts with the query or whose name contains it. */
    public List<AccountProxy> searchAccounts(String query, int max) {
        String q = query == null ? "" : query.trim();
        List<AccountProxy> accounts = new ArrayList<>();
        for (StubState.Account account : state().accounts.values()) {
            if (account.number.startsWith(q) || matches(account.name, q)) {
                accounts.add(Proxies.account(account));
            }
        }
        return limit(accounts, max);
    }
}
