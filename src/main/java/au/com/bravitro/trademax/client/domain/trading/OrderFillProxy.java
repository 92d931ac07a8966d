/*
 * One executed fill as sent for the fills history: its quantity and price, the account, side and
 * venue, and identifiers such as the trade slip, cross-reference and market order number. Every
 * value is read through its JavaFX property.
 */
package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;

import java.math.BigDecimal;
import java.util.Date;

import javafx.beans.property.ObjectProperty;

/**
 * A fill from the fills history.
 */
public interface OrderFillProxy extends EntityProxy {

    ObjectProperty<Long> idProperty();

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<BigDecimal> unitsProperty();

    /** Raw price in cents: 1234 is $12.34 */
    ObjectProperty<BigDecimal> priceProperty();

    ObjectProperty<String> accountNumberProperty();

    ObjectProperty<SideTypeProxy> sideProperty();

    /**
     * The market the fill executed on, as an ExchangeMarket constant.
     */
    ObjectProperty<ExchangeMarket> venueProperty();

    ObjectProperty<String> brokerProperty();

    ObjectProperty<Date> executionTimestampProperty();

    ObjectProperty<String> tradeSlipProperty();

    ObjectProperty<String> xrefProperty();

    ObjectProperty<String> marketOrderNumberProperty();

    /** The owner of the order */
    ObjectProperty<String> usernameProperty();
}
