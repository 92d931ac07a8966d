// Stand-in for the trading server (which cannot be had): OrderFillContext, the fills history search.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AdviserCodeIdProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderFillProxy;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderFillContextImpl extends Services {

    OrderFillContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    /** Newest first; the dates are days, inclusive. */
    public List<OrderFillProxy> getOrderFills(Integer instrumentId, boolean optionsOnly, boolean onlyMyOrders,
            AdviserCodeIdProxy adviserCode, String orderId, Date fromDate, Date toDate, int maxResults) {
        return limit(state().fills.stream().filter(fill -> (instrumentId == null || fill.order.instrument.id == instrumentId)
                        && (!optionsOnly || fill.order.instrument.optionType != null)
                        && (!onlyMyOrders || fill.order.username.equals(session.username))
                        && (adviserCode == null || adviserCode.getCode().equals(fill.order.account.adviserCode))
                        && (orderId == null || orderId.equals(String.valueOf(fill.order.id)))
                        && (fromDate == null || !day(fill.time).isBefore(day(fromDate)))
                        && (toDate == null || !day(fill.time).isAfter(day(toDate))))
                .sorted(Comparator.comparing((StubState.Fill fill) -> fill.time).reversed())
                .map(Proxies::orderFill).toList(), maxResults);
    }

    private static LocalDate day(Date date) {
        return LocalDate.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
