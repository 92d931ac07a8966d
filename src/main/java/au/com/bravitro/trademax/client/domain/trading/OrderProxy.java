/*
 * Carries one order between client and server. It holds who owns, placed and took it; the account,
 * instrument and markets; side, units, filled units, price and order type; validity, expiry,
 * destination and style; and status and completion. The legs list holds OrderLegProxy entries, and
 * the brokerage list holds OrderLegBrokerageBeanProxy entries. Both are list properties, so an
 * order with none reads an empty list, not null.
 */
package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.ClientOrderTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderStyleTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.domain.types.TimeValidityTypeProxy;

import java.math.BigDecimal;
import java.util.Date;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

/**
 * The wire form of an order; client.orders.Order is built from one.
 */
public interface OrderProxy extends EntityProxy {

    ObjectProperty<Long> idProperty();

    /** The owner */
    ObjectProperty<String> usernameProperty();

    ObjectProperty<String> accountNumberProperty();

    ObjectProperty<String> accountNameProperty();

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<String> securityCodeProperty();

    ObjectProperty<Exchange> exchangeProperty();

    /**
     * A separate property from venue, so the market targeted and the market recorded as venue can
     * hold different values.
     */
    ObjectProperty<ExchangeMarket> exchangeMarketProperty();

    ObjectProperty<String> currencyCodeProperty();

    ObjectProperty<SideTypeProxy> sideProperty();

    ObjectProperty<BigDecimal> unitsProperty();

    ObjectProperty<BigDecimal> filledUnitsProperty();

    /** Null for a market order */
    ObjectProperty<BigDecimal> priceProperty();

    ObjectProperty<ClientOrderTypeProxy> orderTypeProperty();

    ObjectProperty<TimeValidityTypeProxy> timeValidityProperty();

    ObjectProperty<Date> expiryProperty();

    /**
     * getTradeableExchangeMarkets on the destination lists the markets an order routed there may
     * use. For example, BEST allows only AU and ASX_ALGO only ASX.
     */
    ObjectProperty<OrderDestinationTypeProxy> destinationProperty();

    ObjectProperty<OrderStyleTypeProxy> orderStyleProperty();

    ObjectProperty<String> statusProperty();

    /** Null while open, else COMPLETION_FILLED, COMPLETION_CANCELLED or COMPLETION_EXPIRED */
    ObjectProperty<String> completionTypeProperty();

    ObjectProperty<ExchangeMarket> venueProperty();

    ObjectProperty<String> marketOrderNumberProperty();

    ObjectProperty<String> placerProperty();

    ObjectProperty<String> takenByProperty();

    ObjectProperty<Date> placedTimestampProperty();

    ListProperty<OrderLegProxy> legsProperty();

    /** One per leg, sent with a new order */
    ListProperty<OrderLegBrokerageBeanProxy> brokerageProperty();
}
