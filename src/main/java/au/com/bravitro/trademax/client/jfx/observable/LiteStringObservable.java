package au.com.bravitro.trademax.client.jfx.observable;

import javafx.beans.value.ObservableStringValue;

/**
 * A light observable String, see {@link LiteObjectObservable}.
 */
public class LiteStringObservable extends LiteObjectObservable<String> implements ObservableStringValue {

    public LiteStringObservable() {
    }
}
