package au.com.bravitro.trademax.client.widget;

import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

/**
 * State a widget keeps between shows: the chosen instrument and a set of named flags (for example
 * "orders-open-side-BUY").
 */
public class WidgetContext {

    private final ObjectProperty<InstrumentId> instrumentId = new SimpleObjectProperty<>(this, "instrumentId");
    private final ObservableSet<String> flags = FXCollections.observableSet();

    public ObjectProperty<InstrumentId> instrumentIdProperty() {
        return instrumentId;
    }

    public void setInstrumentId(InstrumentId instrumentId) {
        this.instrumentId.set(instrumentId);
    }

    public ObservableSet<String> getFlags() {
        return flags;
    }

    public void setFlag(String flag) {
        flags.add(flag);
    }

    public void removeFlag(String flag) {
        flags.remove(flag);
    }
}
