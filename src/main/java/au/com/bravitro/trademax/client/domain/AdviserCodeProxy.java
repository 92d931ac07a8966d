/*
 * An adviser code: its AdviserCodeIdProxy identifier and a description, each as an observable
 * property with a plain getter.
 */
package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ObjectProperty;

public interface AdviserCodeProxy extends EntityProxy {

    ObjectProperty<AdviserCodeIdProxy> adviserCodeIdProperty();
    AdviserCodeIdProxy getAdviserCodeId();

    ObjectProperty<String> descriptionProperty();
    String getDescription();
}
