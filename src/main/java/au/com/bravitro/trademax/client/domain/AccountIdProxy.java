package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.AccountSourceProxy;

import javafx.beans.property.ObjectProperty;

/**
 * Identifies an account: its number and where it is held.
 */
public interface AccountIdProxy extends EntityProxy {

    ObjectProperty<String> accountNumberProperty();
    String getAccountNumber();

    ObjectProperty<AccountSourceProxy> accountSourceProperty();
    AccountSourceProxy getAccountSource();
}
