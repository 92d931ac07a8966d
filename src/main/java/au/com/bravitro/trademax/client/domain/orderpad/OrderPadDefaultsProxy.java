/*
 * Holds the values an order pad starts from, in groups for brokerage and fees, time validity and
 * order style, and settlement currencies. Every field is a JavaFX property of an EntityProxy, so
 * screens can bind to them directly.
 */
package au.com.bravitro.trademax.client.domain.orderpad;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.OrderPadBrokerageScaleTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderStyleTypeProxy;
import au.com.bravitro.trademax.client.domain.types.TimeValidityTypeProxy;

import java.math.BigDecimal;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

/**
 * The order pad defaults the server works out for an account, market, legs and side.
 */
public interface OrderPadDefaultsProxy extends EntityProxy {

    ObjectProperty<OrderPadBrokerageScaleTypeProxy> brokerageScaleTypeProperty();

    ObjectProperty<String> brokerageClassProperty();

    ObjectProperty<String> brokerageCodeProperty();

    ObjectProperty<BigDecimal> brokerageValueProperty();

    ObjectProperty<BigDecimal> minimumBrokerageProperty();

    ObjectProperty<String> adminFeeCodeProperty();

    ObjectProperty<String> gstTypeProperty();

    ObjectProperty<String> stampDutyTypeProperty();

    /** Never null */
    ObjectProperty<Boolean> supportsScaleProperty();

    /** Never null: whether the legs are options */
    ObjectProperty<Boolean> optionProperty();

    ObjectProperty<TimeValidityTypeProxy> timeValidityTypeProperty();

    ObjectProperty<OrderStyleTypeProxy> orderStyleProperty();

    /**
     * The currencies the order may settle in. It reads as an empty list, not null, when none were
     * sent, because EntityProxy builds list properties from an empty list.
     */
    ListProperty<String> settlementCurrencyCodesProperty();
}
