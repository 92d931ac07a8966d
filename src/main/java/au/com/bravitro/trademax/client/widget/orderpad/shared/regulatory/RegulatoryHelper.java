package au.com.bravitro.trademax.client.widget.orderpad.shared.regulatory;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.RegulatoryDataProxy;
import au.com.bravitro.trademax.client.domain.types.CapacityOfParticipantTypeProxy;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/**
 * Keeps the four regulatory controls (capacity of participant, directed wholesale, order origin,
 * intermediary id) and the regulatory data property in step both ways. A new data value (e.g.
 * the account's regulatory defaults) is shown in the controls; a user edit is written into the
 * data, creating it (AGENCY capacity unless chosen) when there is none.
 */
public class RegulatoryHelper {

    private final ObjectProperty<CapacityOfParticipantTypeProxy> capacityOfParticipant;
    private final BooleanProperty directedWholesale;
    private final StringProperty orderOrigin;
    private final StringProperty intermediaryId;
    private final Property<RegulatoryDataProxy> regulatoryData;

    private boolean updating;

    public RegulatoryHelper(ObjectProperty<CapacityOfParticipantTypeProxy> capacityOfParticipant,
            BooleanProperty directedWholesale, StringProperty orderOrigin, StringProperty intermediaryId,
            Property<RegulatoryDataProxy> regulatoryData) {
        this.capacityOfParticipant = capacityOfParticipant;
        this.directedWholesale = directedWholesale;
        this.orderOrigin = orderOrigin;
        this.intermediaryId = intermediaryId;
        this.regulatoryData = regulatoryData;

        regulatoryData.addListener((observable, oldValue, newValue) -> showData(newValue));
        ChangeListener<Object> editListener = (observable, oldValue, newValue) -> storeEdit();
        capacityOfParticipant.addListener(editListener);
        directedWholesale.addListener(editListener);
        orderOrigin.addListener(editListener);
        intermediaryId.addListener(editListener);
        showData(regulatoryData.getValue());
    }

    /**
     * Drops the data and resets the controls.
     */
    public void clear() {
        if (regulatoryData.getValue() == null) {
            showData(null);
        } else {
            regulatoryData.setValue(null);
        }
    }

    private void showData(RegulatoryDataProxy data) {
        updating = true;
        try {
            if (data == null) {
                capacityOfParticipant.set(CapacityOfParticipantTypeProxy.AGENCY);
                directedWholesale.set(false);
                orderOrigin.set("");
                intermediaryId.set("");
            } else {
                capacityOfParticipant.set(data.capacityOfParticipantProperty().getValue());
                Boolean wholesale = data.directedWholesaleProperty().getValue();
                directedWholesale.set(wholesale != null && wholesale);
                orderOrigin.set(nullToEmpty(data.orderOriginProperty().getValue()));
                intermediaryId.set(nullToEmpty(data.intermediaryIdProperty().getValue()));
            }
        } finally {
            updating = false;
        }
    }

    private void storeEdit() {
        if (updating) {
            return;
        }
        RegulatoryDataProxy data = regulatoryData.getValue();
        boolean created = data == null;
        if (created) {
            data = EntityProxy.createProxy(RegulatoryDataProxy.class);
        }
        CapacityOfParticipantTypeProxy capacity = capacityOfParticipant.get();
        data.capacityOfParticipantProperty().setValue(capacity != null ? capacity : CapacityOfParticipantTypeProxy.AGENCY);
        data.directedWholesaleProperty().setValue(directedWholesale.get());
        data.orderOriginProperty().setValue(emptyToNull(orderOrigin.get()));
        data.intermediaryIdProperty().setValue(emptyToNull(intermediaryId.get()));
        if (created) {
            updating = true;
            try {
                regulatoryData.setValue(data);
            } finally {
                updating = false;
            }
        }
    }

    private static String nullToEmpty(String text) {
        return text != null ? text : "";
    }

    private static String emptyToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
