/*
 * A SimpleObjectProperty under another name, with no members of its own.
 */
package au.com.bravitro.trademax.client.jfx.property;

import javafx.beans.property.SimpleObjectProperty;

public class LiteObjectProperty<T> extends SimpleObjectProperty<T> {
}
