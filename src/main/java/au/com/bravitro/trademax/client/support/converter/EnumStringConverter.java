package au.com.bravitro.trademax.client.support.converter;

import au.com.bravitro.trademax.client.support.ComboBoxStringConverter;

/**
 * Shows a constant as its name with '_' as ' ' (GOOD_TIL_CANCEL: "GOOD TIL CANCEL"), null as the
 * given text ("" by default).
 */
public class EnumStringConverter<E extends Enum<E>> extends ComboBoxStringConverter<E> {

    private final String nullText;

    public EnumStringConverter() {
        this("");
    }

    public EnumStringConverter(String nullText) {
        this.nullText = nullText;
    }

    @Override
    public String toString(E value) {
        return value == null ? nullText : value.name().replace('_', ' ');
    }
}
