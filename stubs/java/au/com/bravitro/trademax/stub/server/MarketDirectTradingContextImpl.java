// Stand-in for the trading server (which cannot be had): MarketDirectTradingContext, orders from the
// market-direct order pad.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class MarketDirectTradingContextImpl extends Services {

    MarketDirectTradingContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    /** The instrument is the one leg's; the other fields the stand-in does not keep are Object. */
    public TradingResultProxy createOrder(Object accountId, String placer, ExchangeMarket exchangeMarket,
            String currencyCode, Object orderDestination, Object side, Date expiry, Object orderType, BigDecimal price,
            Object timeValidity, BigDecimal units, Object displayedQuantity, Object undisclosed,
            Object minimumExecutionQuantity, Object orderStyle, List<?> legs, Object placedTimestamp,
            Object regulatoryData, Object bulkOrder, Object singleFillMinimumQuantity, Object strategyType,
            Object attributeValueBeans, Object crossReference) {
        Trading.Entry entry = new Trading.Entry();
        entry.accountNumber = Props.string(accountId, "accountNumber");
        entry.instrumentId = legs.isEmpty() ? null : (Integer) Props.get(legs.get(0), "instrumentId");
        entry.market = exchangeMarket;
        entry.currency = currencyCode;
        entry.destination = Trading.name(orderDestination);
        entry.side = Trading.name(side);
        entry.expiry = expiry;
        entry.orderType = Trading.name(orderType);
        entry.price = price;
        entry.validity = Trading.name(timeValidity);
        entry.units = units;
        entry.style = Trading.name(orderStyle);
        entry.placer = placer;
        return Trading.create(server, session.username, entry);
    }
}
