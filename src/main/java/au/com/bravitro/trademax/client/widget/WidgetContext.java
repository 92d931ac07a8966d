/*
 * Holds a widget's chosen instrument id as an observable property, plus a set of string flags.
 * Listeners on instrumentIdProperty react to every setInstrumentId that changes the value. Because
 * flags is a set, adding a flag twice keeps one copy, and removing an absent flag does nothing.
 */
package au.com.bravitro.trademax.client.widget;

import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * What a widget keeps between shows: the chosen instrument and named flags.
 */
public class WidgetContext {

    private final ObjectProperty<InstrumentId> instrumentId = new SimpleObjectProperty<>();
    private final Set<String> flags = new HashSet<>();

    public ObjectProperty<InstrumentId> instrumentIdProperty() {
        return instrumentId;
    }

    public void setInstrumentId(InstrumentId instrumentId) {
        this.instrumentId.set(instrumentId);
    }

    /**
     * Returns the live set, so changes made through it change this context.
     */
    public Set<String> getFlags() {
        return flags;
    }

    public void setFlag(String flag) {
        flags.add(flag);
    }

    public void removeFlag(String flag) {
        flags.remove(flag);
    }
}
