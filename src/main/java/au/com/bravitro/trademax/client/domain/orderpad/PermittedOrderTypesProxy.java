package au.com.bravitro.trademax.client.domain.orderpad;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ListProperty;

/**
 * The order types the user may place.
 */
public interface PermittedOrderTypesProxy extends EntityProxy {

    /** "DESTINATION:MARKET:ORDER_TYPE" triples, e.g. "ASX_TRADE:ASX:LIMIT" */
    ListProperty<String> entriesProperty();
}
