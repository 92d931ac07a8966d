package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ObjectProperty;

/**
 * One placer allowed for an institutional fast code.
 */
public interface InstoFastCodeOrderPlacerProxy extends EntityProxy {

    ObjectProperty<String> orderPlacerProperty();
    String getOrderPlacer();

    /** The placer preselected when the fast code is chosen */
    ObjectProperty<Boolean> defaultProperty();
    boolean isDefault();
}
