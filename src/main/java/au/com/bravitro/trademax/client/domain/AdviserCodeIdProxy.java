/*
 * Identifies an adviser code by its code string, exposed as an observable property.
 */
package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ObjectProperty;

public interface AdviserCodeIdProxy extends EntityProxy {

    ObjectProperty<String> codeProperty();
    String getCode();
}
