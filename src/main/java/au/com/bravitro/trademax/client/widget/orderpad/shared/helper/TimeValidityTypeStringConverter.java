package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.orders.Order;

import javafx.util.StringConverter;

/**
 * Display names of time validities; text converts back by name, ignoring case.
 */
public class TimeValidityTypeStringConverter extends StringConverter<Order.TimeValidityType> {

    @Override
    public String toString(Order.TimeValidityType validity) {
        if (validity == null) {
            return "";
        }
        switch (validity) {
            case IMMEDIATE_OR_CANCEL:
                return "Immediate or Cancel";
            case FILL_OR_KILL:
                return "Fill or Kill";
            case GOOD_FOR_DAY:
                return "Good for Day";
            case GOOD_TIL_CANCEL:
                return "Good til Cancelled";
            case DATE:
                return "Date";
            default:
                return validity.name();
        }
    }

    @Override
    public Order.TimeValidityType fromString(String text) {
        if (text == null) {
            return null;
        }
        for (Order.TimeValidityType validity : Order.TimeValidityType.values()) {
            if (toString(validity).equalsIgnoreCase(text.trim()) || validity.name().equalsIgnoreCase(text.trim())) {
                return validity;
            }
        }
        return null;
    }
}
