/*
 * The brokerage terms for one order leg, matched to it by instrument id. They cover the brokerage
 * class, code and value, the admin fee code, the GST and stamp duty types and a minimum brokerage.
 */
package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.BrokerageValueTypeProxy;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;

/**
 * The brokerage of one order leg.
 */
public interface OrderLegBrokerageBeanProxy extends EntityProxy {

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<String> brokerageClassProperty();

    ObjectProperty<String> gstTypeProperty();

    ObjectProperty<String> stampDutyTypeProperty();

    ObjectProperty<BigDecimal> brokerageValueProperty();

    /**
     * Says how to read brokerageValue, as a dollar amount or as a percentage.
     */
    ObjectProperty<BrokerageValueTypeProxy> brokerageValueTypeProperty();

    ObjectProperty<String> brokerageCodeProperty();

    ObjectProperty<String> adminFeeCodeProperty();

    ObjectProperty<BigDecimal> minimumBrokerageProperty();

    ObjectProperty<Boolean> priceAveragedProperty();
}
