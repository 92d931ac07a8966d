/*
 * A SimpleStringProperty under another name, with no members of its own.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import javafx.beans.property.SimpleStringProperty;

public class LiteStringObservable extends SimpleStringProperty {
}
