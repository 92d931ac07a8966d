package au.com.bravitro.trademax.client.support.converter;

import javafx.util.StringConverter;

/**
 * Shows an enum constant as its name with '_' replaced by ' ' (GOOD_TIL_CANCEL -> "GOOD TIL CANCEL").
 * Null shows as the null text given to the constructor ("" by default).
 */
public class EnumStringConverter<E extends Enum<E>> extends StringConverter<E> {

    private final String nullText;
    /** Learned from the first constant converted; fromString needs it to list the constants. */
    private Class<E> enumType;

    public EnumStringConverter() {
        this("");
    }

    public EnumStringConverter(String nullText) {
        this.nullText = nullText;
    }

    @Override
    public String toString(E value) {
        if (value == null) {
            return nullText;
        }
        enumType = value.getDeclaringClass();
        return value.name().replace('_', ' ');
    }

    /**
     * Matches the text against each constant's display text or name, ignoring case; null when none
     * matches (or when no constant has been converted yet).
     */
    @Override
    public E fromString(String text) {
        if (text == null || enumType == null) {
            return null;
        }
        String trimmed = text.trim();
        for (E constant : enumType.getEnumConstants()) {
            if (toString(constant).equalsIgnoreCase(trimmed) || constant.name().equalsIgnoreCase(trimmed)) {
                return constant;
            }
        }
        return null;
    }
}
