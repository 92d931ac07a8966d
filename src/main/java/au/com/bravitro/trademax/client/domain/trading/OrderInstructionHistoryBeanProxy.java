/*
 * An order instruction history row: the order legs it covers, plus the instrument id and security
 * code, each held in a JavaFX property.
 */
package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

public interface OrderInstructionHistoryBeanProxy extends EntityProxy {

    ListProperty<OrderLegProxy> legsProperty();

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<String> securityCodeProperty();
}
