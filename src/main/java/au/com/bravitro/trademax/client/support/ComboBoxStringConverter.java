package au.com.bravitro.trademax.client.support;

import javafx.util.StringConverter;

/**
 * A display-only converter: text is never converted back.
 */
public abstract class ComboBoxStringConverter<T> extends StringConverter<T> {

    @Override
    public T fromString(String text) {
        return null;
    }
}
