// Stand-in for the trading server (which cannot be had): MarketDirectTradingContext, orders from the
// market-direct order pad.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AccountIdProxy;
import au.com.bravitro.trademax.client.domain.trading.AttributeValueBeanProxy;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.trading.RegulatoryDataProxy;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;
import au.com.bravitro.trademax.client.domain.types.ClientOrderTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderStyleTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.domain.types.StrategyTypeProxy;
import au.com.bravitro.trademax.client.domain.types.TimeValidityTypeProxy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class MarketDirectTradingContextImpl extends Services {

    MarketDirectTradingContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    /** The instrument comes from the first leg; a null price is a market order. */
    public TradingResultProxy createOrder(AccountIdProxy accountId, String placer, ExchangeMarket exchangeMarket,
            String currencyCode, OrderDestinationTypeProxy orderDestination, SideTypeProxy side, Date expiry,
            ClientOrderTypeProxy orderType, BigDecimal price, TimeValidityTypeProxy timeValidity, BigDecimal units,
            BigDecimal displayedQuantity, boolean undisclosed, BigDecimal minimumExecutionQuantity,
            OrderStyleTypeProxy orderStyle, List<OrderLegProxy> legs, Date placedTimestamp,
            RegulatoryDataProxy regulatoryData, boolean bulkOrder, boolean singleFillMinimumQuantity,
            StrategyTypeProxy strategyType, List<AttributeValueBeanProxy> attributeValueBeans, String crossReference) {
        Trading.Entry entry = new Trading.Entry();
        entry.accountNumber = accountId == null ? null : Props.string(accountId, "accountNumber");
        entry.instrumentId = legs == null || legs.isEmpty() ? null : (Integer) Props.get(legs.get(0), "instrumentId");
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
