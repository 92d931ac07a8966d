/*
 * A brokerage scale the order pad can offer: its code, its description and the scale type used to
 * pick out the scales of an account's kind.
 */
package au.com.bravitro.trademax.client.domain.orderpad;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.OrderPadBrokerageScaleTypeProxy;

import javafx.beans.property.ObjectProperty;

public interface OrderPadBrokerageScaleProxy extends EntityProxy {

    ObjectProperty<String> brokerageCodeProperty();

    ObjectProperty<String> descriptionProperty();

    ObjectProperty<OrderPadBrokerageScaleTypeProxy> scaleTypeProperty();
}
