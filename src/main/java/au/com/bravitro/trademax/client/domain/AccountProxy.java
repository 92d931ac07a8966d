/*
 * An account: its id (number and source) held in AccountIdProxy, and its name, each as an
 * observable property.
 */
package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ObjectProperty;

public interface AccountProxy extends EntityProxy {

    ObjectProperty<AccountIdProxy> accountIdProperty();
    AccountIdProxy getAccountId();

    ObjectProperty<String> accountNameProperty();
    String getAccountName();
}
