package au.com.bravitro.trademax.client.service;

import au.com.bravitro.trademax.client.context.Request;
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

/**
 * Orders from the market-direct order pad.
 */
public interface MarketDirectTradingContext {

    /**
     * A null price is a market order; strategy and attributes are set only for destinations that
     * support algos.
     */
    Request<TradingResultProxy> createOrder(AccountIdProxy accountId, String placer, ExchangeMarket exchangeMarket,
            String currencyCode, OrderDestinationTypeProxy orderDestination, SideTypeProxy side, Date expiry,
            ClientOrderTypeProxy orderType, BigDecimal price, TimeValidityTypeProxy timeValidity, BigDecimal units,
            BigDecimal displayedQuantity, boolean undisclosed, BigDecimal minimumExecutionQuantity,
            OrderStyleTypeProxy orderStyle, List<OrderLegProxy> legs, Date placedTimestamp,
            RegulatoryDataProxy regulatoryData, boolean bulkOrder, boolean singleFillMinimumQuantity,
            StrategyTypeProxy strategyType, List<AttributeValueBeanProxy> attributeValueBeans, String crossReference);
}
