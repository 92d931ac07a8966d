/*
 * Holds a user's login name and display name, each readable through its property or its getter.
 */
package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ObjectProperty;

public interface UserProxy extends EntityProxy {

    ObjectProperty<String> usernameProperty();
    String getUsername();

    /** Display name */
    ObjectProperty<String> nameProperty();
    String getName();
}
