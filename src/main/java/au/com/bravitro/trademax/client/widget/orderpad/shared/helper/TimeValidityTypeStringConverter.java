/*
 * Converts time validities to display names by ordinal, and parses them back by a case-insensitive
 * name search.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.orders.Order;

import javafx.util.StringConverter;

/**
 * Display names of time validities.
 */
public class TimeValidityTypeStringConverter extends StringConverter<Order.TimeValidityType> {

    /**
     * Read by ordinal, so the names follow the order of the enum's constants.
     */
    private static final String[] NAMES = {"Immediate or Cancel", "Fill or Kill", "Good for Day", "Good til Cancelled", "Date"};

    @Override
    public String toString(Order.TimeValidityType validity) {
        return validity == null ? "" : NAMES[validity.ordinal()];
    }

    @Override
    public Order.TimeValidityType fromString(String text) {
        // For example "good for day" parses to the validity shown as Good for Day; null or any
        // other text gives null.
        for (Order.TimeValidityType validity : Order.TimeValidityType.values()) {
            if (toString(validity).equalsIgnoreCase(text)) {
                return validity;
            }
        }
        return null;
    }
}
