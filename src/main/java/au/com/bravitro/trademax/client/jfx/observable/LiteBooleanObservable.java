/*
 * A SimpleBooleanProperty under another name, with no members of its own.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import javafx.beans.property.SimpleBooleanProperty;

public class LiteBooleanObservable extends SimpleBooleanProperty {
}
