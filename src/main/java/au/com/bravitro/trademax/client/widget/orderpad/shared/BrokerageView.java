package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.types.BrokerageType;
import au.com.bravitro.trademax.client.orders.Order;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * The brokerage, validity and order style controls BrokerageHelper fills from the server's
 * defaults, with the dirty flags that keep user edits from being overwritten.
 */
public interface BrokerageView {

    ComboBox<BrokerageType> getBrokerageType();

    TextField getBrokerageValue();

    ComboBox<OrderPadBrokerageScaleProxy> getBrokerageValueList();

    ComboBox<OrderPadAdminFeeScaleProxy> getAdminFee();

    TextField getMinBrokerage();

    ComboBox<Order.TimeValidityType> getValidity();

    ComboBox<Order.OrderStyleType> getOrderOperation();

    /**
     * Null when the view has no settlement currency field.
     */
    ComboBox<String> getSettlementCurrencyCode();

    Node asNode();

    boolean areBrokerageFieldsDirty();

    void clearBrokerageDirty();

    boolean isTimeValidityDirty();

    void clearValidityDirty();

    boolean isOrderStyleDirty();

    void clearOrderStyleDirty();
}
