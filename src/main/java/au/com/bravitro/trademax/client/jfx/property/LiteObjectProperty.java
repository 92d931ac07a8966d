package au.com.bravitro.trademax.client.jfx.property;

import javafx.beans.property.SimpleObjectProperty;

/**
 * An object property for price data values; bindable like any ObjectProperty.
 */
public class LiteObjectProperty<T> extends SimpleObjectProperty<T> {

    public LiteObjectProperty() {
        super();
    }
}
