package au.com.bravitro.trademax.client.jfx.observable;

import javafx.beans.property.SimpleObjectProperty;

/**
 * An observable value of price data, set by its owner and read-only to the screens.
 */
public class LiteObjectObservable<T> extends SimpleObjectProperty<T> {
}
