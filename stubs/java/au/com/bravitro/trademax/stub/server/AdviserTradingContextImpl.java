// Stand-in for the trading server (which cannot be had): AdviserTradingContext, the adviser order pads'
// new, amend and cancel instructions.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class AdviserTradingContextImpl extends Services {

    AdviserTradingContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    public TradingResultProxy createOrder(OrderProxy order) {
        Trading.Entry entry = new Trading.Entry();
        entry.accountNumber = Props.string(order, "accountNumber");
        entry.instrumentId = (Integer) Props.get(order, "instrumentId");
        @SuppressWarnings("unchecked")
        List<OrderLegProxy> legs = (List<OrderLegProxy>) Props.get(order, "legs");
        entry.legs = legs.isEmpty() ? null : legs;
        entry.brokerage = (List<?>) Props.get(order, "brokerage");
        entry.market = (ExchangeMarket) Props.get(order, "exchangeMarket");
        entry.currency = Props.string(order, "currencyCode");
        entry.destination = Trading.name(Props.get(order, "destination"));
        entry.side = Trading.name(Props.get(order, "side"));
        entry.expiry = (Date) Props.get(order, "expiry");
        entry.orderType = Trading.name(Props.get(order, "orderType"));
        entry.price = (BigDecimal) Props.get(order, "price");
        entry.validity = Trading.name(Props.get(order, "timeValidity"));
        entry.units = (BigDecimal) Props.get(order, "units");
        entry.style = Trading.name(Props.get(order, "orderStyle"));
        entry.placer = Props.string(order, "placer");
        entry.takenBy = Props.string(order, "takenBy");
        return Trading.create(server, session.username, entry);
    }

    public TradingResultProxy amendOrder(OrderProxy order) {
        return Trading.amend(server, (Long) Props.get(order, "id"), (BigDecimal) Props.get(order, "units"),
                (BigDecimal) Props.get(order, "price"), Trading.name(Props.get(order, "timeValidity")),
                (Date) Props.get(order, "expiry"));
    }

    public TradingResultProxy cancelOrder(Long orderId) {
        return Trading.cancel(server, orderId);
    }

    public TradingResultProxy cancelAllOrders() {
        return Trading.cancelAll(server, session.username);
    }
}
