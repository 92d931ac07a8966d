// Stand-in for the trading server (which cannot be had): the base of its XxxContextImpl services, one per call.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AccountIdProxy;

import java.util.ArrayList;
import java.util.List;

abstract class Services {

    final StubServer server;
    final StubServer.Session session;

    Services(StubServer server, StubServer.Session session) {
        this.server = server;
        this.session = session;
    }

    StubState state() {
        return server.getState();
    }

    StubState.User user() {
        return state().user(session.username);
    }

    StubState.Account account(AccountIdProxy accountId) {
        return state().accounts.get(Props.string(accountId, "accountNumber"));
    }

    static boolean matches(String value, String query) {
        return query == null || value != null && value.toLowerCase().contains(query.toLowerCase());
    }

    static <T> List<T> limit(List<T> list, int max) {
        return max > 0 && list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
    }
}
