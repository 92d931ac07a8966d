/*
 * Wraps an integer instrument id as a value, with equality and hashing on the number. Its
 * factories return null rather than an instance when no id is available.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import javafx.beans.value.ObservableValue;

/**
 * The id of an instrument, as a value.
 */
public final class InstrumentId {

    private final Integer id;

    private InstrumentId(Integer id) {
        this.id = id;
    }

    public static InstrumentId forId(Integer id) {
        // A null id gives a null InstrumentId, so callers must check the result.
        return id == null ? null : new InstrumentId(id);
    }

    public static InstrumentId fromProperty(ObservableValue<? extends Number> property) {
        if (property == null || property.getValue() == null) {
            return null;
        }
        // intValue truncates a wider or fractional Number; for example, a Long beyond int range
        // wraps around.
        return forId(property.getValue().intValue());
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InstrumentId && id.equals(((InstrumentId) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
