/*
 * Gives shared order pad code access to one pad's controls for brokerage type, brokerage value or
 * scale, admin fee, minimum brokerage, validity, order style and settlement currency, plus the
 * pad's root node.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.types.BrokerageType;
import au.com.bravitro.trademax.client.orders.Order;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * The controls BrokerageHelper fills from the server's defaults; the dirty flags mark the user's edits.
 */
public interface BrokerageView {

    ComboBox<BrokerageType> getBrokerageType();

    TextField getBrokerageValue();

    ComboBox<OrderPadBrokerageScaleProxy> getBrokerageValueList();

    ComboBox<OrderPadAdminFeeScaleProxy> getAdminFee();

    TextField getMinBrokerage();

    ComboBox<Order.TimeValidityType> getValidity();

    ComboBox<Order.OrderStyleType> getOrderOperation();

    ComboBox<String> getSettlementCurrencyCode();

    Node asNode();

    /**
     * Dirty state is tracked separately for the brokerage fields, time validity and order style,
     * each with its own clear method, so one group can be reset without losing the user's edits in
     * the others.
     */
    boolean areBrokerageFieldsDirty();

    void clearBrokerageDirty();

    boolean isTimeValidityDirty();

    void clearValidityDirty();

    boolean isOrderStyleDirty();

    void clearOrderStyleDirty();
}
