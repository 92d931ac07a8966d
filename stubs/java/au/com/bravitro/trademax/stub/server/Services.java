// Stand-in for the trading server (which cannot be had): the base of its service implementations,
// one per client.service context, created for each logged-in session.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AccountIdProxy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An INVOCATION_REQUEST for service S calls the public method of the same name and argument count
 * on the object registered under S's simple name. IllegalArgumentException and
 * IllegalStateException become FAILURE answers with their message.
 */
abstract class Services {

    final StubServer server;
    final StubServer.Session session;

    Services(StubServer server, StubServer.Session session) {
        this.server = server;
        this.session = session;
    }

    static void register(StubServer server, StubServer.Session session) {
        session.services.put("ClientContext", new ClientContextImpl(server, session));
        session.services.put("AlertManagementContext", new AlertManagementContextImpl(server, session));
        session.services.put("BackOfficeAccountContext", new BackOfficeAccountContextImpl(server, session));
        session.services.put("OrderFillContext", new OrderFillContextImpl(server, session));
        session.services.put("OrderPadContext", new OrderPadContextImpl(server, session));
        session.services.put("AdviserTradingContext", new AdviserTradingContextImpl(server, session));
        session.services.put("MarketDirectTradingContext", new MarketDirectTradingContextImpl(server, session));
    }

    StubState state() {
        return server.getState();
    }

    StubState.User user() {
        return state().user(session.username);
    }

    /** The account of an account id, or null for a null id. */
    StubState.Account account(AccountIdProxy accountId) {
        String number = accountId == null ? null : Props.string(accountId, "accountNumber");
        return number == null ? null : state().account(number);
    }

    static boolean matches(String value, String query) {
        return query == null || query.isEmpty()
                || (value != null && value.toLowerCase().contains(query.toLowerCase()));
    }

    static <T> List<T> limit(List<T> list, int max) {
        return max > 0 && list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
    }

    static BigDecimal positive(BigDecimal value) {
        return value != null && value.signum() > 0 ? value : null;
    }
}
