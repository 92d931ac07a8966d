/*
 * One leg of an order: the instrument, the side and the open or close position, the leg's ratio
 * and its price. MarketData.buildLeg fills most of these on a new proxy.
 */
package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.PositionTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;

/**
 * One leg of an order (a single-instrument order has one leg of ratio 1).
 */
public interface OrderLegProxy extends EntityProxy {

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<String> securityCodeProperty();

    ObjectProperty<Exchange> exchangeProperty();

    ObjectProperty<String> instrumentDescriptionProperty();

    ObjectProperty<Integer> ratioProperty();

    ObjectProperty<SideTypeProxy> sideProperty();

    ObjectProperty<PositionTypeProxy> positionProperty();

    ObjectProperty<BigDecimal> priceProperty();

    /**
     * MarketData.buildLeg does not set this, so it stays null on legs built there.
     */
    ObjectProperty<String> instrumentCodeSecurityCodeProperty();
}
