/*
 * Keeps four regulatory controls and one regulatory data property in step with each other. A
 * change to the data property refills the controls through showData. A change to any control runs
 * storeEdit, which writes all four control values into the current data, or into a new proxy that
 * it then publishes. The updating flag is shared by both paths and stops the controls' own
 * listeners from writing back while showData fills them.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.regulatory;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.RegulatoryDataProxy;
import au.com.bravitro.trademax.client.domain.types.CapacityOfParticipantTypeProxy;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.FormatHelper;

import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/**
 * Keeps the regulatory controls and the regulatory data in step both ways: new data is shown, and a
 * user edit is written into the data, created (AGENCY capacity unless chosen) when there is none.
 */
public class RegulatoryHelper {

    private final ObjectProperty<CapacityOfParticipantTypeProxy> capacityOfParticipant;
    private final BooleanProperty directedWholesale;
    private final StringProperty orderOrigin;
    private final StringProperty intermediaryId;
    private final Property<RegulatoryDataProxy> regulatoryData;
    /**
     * True while the controls are being filled from the data or a new proxy is being published;
     * while it is set, storeEdit returns at once.
     */
    private boolean updating;

    public RegulatoryHelper(ObjectProperty<CapacityOfParticipantTypeProxy> capacityOfParticipant,
            BooleanProperty directedWholesale, StringProperty orderOrigin, StringProperty intermediaryId,
            Property<RegulatoryDataProxy> regulatoryData) {
        this.capacityOfParticipant = capacityOfParticipant;
        this.directedWholesale = directedWholesale;
        this.orderOrigin = orderOrigin;
        this.intermediaryId = intermediaryId;
        this.regulatoryData = regulatoryData;
        // Only replacing the data object fires this listener; storeEdit changes an existing proxy
        // in place, so editing a control never refills the controls.
        regulatoryData.addListener((observable, oldValue, data) -> showData(data));
        ChangeListener<Object> editListener = (observable, oldValue, newValue) -> storeEdit();
        capacityOfParticipant.addListener(editListener);
        directedWholesale.addListener(editListener);
        orderOrigin.addListener(editListener);
        intermediaryId.addListener(editListener);
        // Fills the controls from the data present at construction; when it is null they get
        // AGENCY, unchecked and empty texts.
        showData(regulatoryData.getValue());
    }

    /** Drops the data and resets the controls. */
    public void clear() {
        // Setting an already-null property to null fires no change, so in that case the controls
        // are reset directly.
        if (regulatoryData.getValue() == null) {
            showData(null);
        } else {
            regulatoryData.setValue(null);
        }
    }

    private void showData(RegulatoryDataProxy data) {
        updating = true;
        capacityOfParticipant.set(data == null ? CapacityOfParticipantTypeProxy.AGENCY : data.capacityOfParticipantProperty().getValue());
        // A null flag in the data shows as unchecked, and the null texts below show as empty
        // strings.
        directedWholesale.set(data != null && Boolean.TRUE.equals(data.directedWholesaleProperty().getValue()));
        orderOrigin.set(data == null ? "" : Objects.toString(data.orderOriginProperty().getValue(), ""));
        intermediaryId.set(data == null ? "" : Objects.toString(data.intermediaryIdProperty().getValue(), ""));
        updating = false;
    }

    private void storeEdit() {
        if (updating) {
            return;
        }
        RegulatoryDataProxy data = regulatoryData.getValue();
        // Example: with no data, typing X into the order origin creates a proxy holding the AGENCY
        // capacity that showData left, false, X, and the intermediary text as it stands.
        boolean created = data == null;
        if (created) {
            data = EntityProxy.createProxy(RegulatoryDataProxy.class);
        }
        CapacityOfParticipantTypeProxy capacity = capacityOfParticipant.get();
        data.capacityOfParticipantProperty().setValue(capacity != null ? capacity : CapacityOfParticipantTypeProxy.AGENCY);
        data.directedWholesaleProperty().setValue(directedWholesale.get());
        data.orderOriginProperty().setValue(FormatHelper.nullIfEmpty(orderOrigin.get()));
        data.intermediaryIdProperty().setValue(FormatHelper.nullIfEmpty(intermediaryId.get()));
        // The proxy is published only after all four values are in it, so the data listener
        // refills the controls from a complete record.
        if (created) {
            updating = true;
            regulatoryData.setValue(data);
            updating = false;
        }
    }
}
