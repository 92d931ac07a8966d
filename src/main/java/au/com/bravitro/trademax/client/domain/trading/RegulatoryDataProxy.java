/*
 * The regulatory fields of an order: the capacity the participant acts in, whether it is directed
 * wholesale, the order origin and an intermediary id.
 */
package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.types.CapacityOfParticipantTypeProxy;

import javafx.beans.property.ObjectProperty;

public interface RegulatoryDataProxy extends EntityProxy {

    ObjectProperty<CapacityOfParticipantTypeProxy> capacityOfParticipantProperty();

    ObjectProperty<Boolean> directedWholesaleProperty();

    ObjectProperty<String> orderOriginProperty();

    ObjectProperty<String> intermediaryIdProperty();
}
