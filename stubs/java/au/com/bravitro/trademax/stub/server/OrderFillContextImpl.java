// Stand-in for the trading server (which cannot be had): OrderFillContext, the fills history search.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AdviserCodeIdProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderFillProxy;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderFillContextImpl extends Services {

    OrderFillContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    /** Newest first; dates are inclusive by day; the price is in cents. */
    public List<OrderFillProxy> getOrderFills(Integer instrumentId, boolean optionsOnly, boolean onlyMyOrders,
            AdviserCodeIdProxy adviserCode, String orderId, Date fromDate, Date toDate, int maxResults) {
        String adviser = adviserCode == null ? null : Props.string(adviserCode, "code");
        String order = orderId == null || orderId.trim().isEmpty() ? null : orderId.trim();
        LocalDate from = day(fromDate);
        LocalDate to = day(toDate);
        List<StubState.Fill> found = new ArrayList<>();
        for (StubState.Fill fill : state().fills) {
            LocalDate day = day(fill.time);
            if ((instrumentId == null || fill.order.instrument.id == instrumentId)
                    && (!optionsOnly || fill.order.instrument.optionType != null)
                    && (!onlyMyOrders || fill.order.username.equals(session.username))
                    && (adviser == null || adviser.equals(fill.order.account.adviserCode))
                    && (order == null || order.equals(String.valueOf(fill.order.id))
                            || order.equals(fill.order.marketOrderNumber))
                    && (from == null || !day.isBefore(from))
                    && (to == null || !day.isAfter(to))) {
                found.add(fill);
            }
        }
        found.sort(Comparator.comparing((StubState.Fill fill) -> fill.time).reversed());
        List<OrderFillProxy> fills = new ArrayList<>();
        for (StubState.Fill fill : limit(found, maxResults)) {
            fills.add(Proxies.orderFill(fill));
        }
        return fills;
    }

    private static LocalDate day(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
