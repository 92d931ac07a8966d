/*
 * An admin fee scale the order pad can offer: its admin fee code and its description.
 */
package au.com.bravitro.trademax.client.domain.orderpad;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ObjectProperty;

public interface OrderPadAdminFeeScaleProxy extends EntityProxy {

    ObjectProperty<String> adminFeeCodeProperty();

    ObjectProperty<String> descriptionProperty();
}
