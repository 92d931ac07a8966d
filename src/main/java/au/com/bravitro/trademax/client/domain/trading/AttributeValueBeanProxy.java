package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ObjectProperty;

/**
 * One algorithm parameter of an algo order.
 */
public interface AttributeValueBeanProxy extends EntityProxy {

    ObjectProperty<String> attributeProperty();

    ObjectProperty<String> valueProperty();
}
