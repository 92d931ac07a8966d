/*
 * One RoaHistory entry with its order legs, instrument id and security code. It has no getters, so
 * every value is read and set through its property.
 */
package au.com.bravitro.trademax.client.domain.advice;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

public interface RoaHistoryBeanProxy extends EntityProxy {

    ListProperty<OrderLegProxy> legsProperty();

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<String> securityCodeProperty();
}
