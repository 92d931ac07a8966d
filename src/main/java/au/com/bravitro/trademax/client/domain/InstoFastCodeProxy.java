package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

/**
 * An institutional fast code: a short code standing for an account, its placers and an
 * intermediary id.
 */
public interface InstoFastCodeProxy extends EntityProxy {

    ObjectProperty<String> fastCodeProperty();
    String getFastCode();

    ObjectProperty<String> descriptionProperty();
    String getDescription();

    ObjectProperty<String> intermediaryIdProperty();
    String getIntermediaryId();

    ObjectProperty<AccountIdProxy> accountIdProperty();
    AccountIdProxy getAccountId();

    ListProperty<InstoFastCodeOrderPlacerProxy> orderPlacersProperty();
    List<InstoFastCodeOrderPlacerProxy> getOrderPlacers();
}
