package au.com.bravitro.trademax.client.support.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

/**
 * A text field holding a date. Typing a complete date in the field's format sets the date value;
 * text that is empty or not a date sets it to null. Setting the date value rewrites the text.
 * On focus loss a valid date is rewritten in the canonical format.
 */
public class DateTextField extends TextField {

    private final ObjectProperty<Date> dateValue = new SimpleObjectProperty<Date>(this, "dateValue");
    private SimpleDateFormat dateFormat = newFormat("dd/MM/yyyy");
    private boolean updating;

    public DateTextField() {
        textProperty().addListener((observable, oldText, newText) -> {
            if (!updating) {
                updating = true;
                try {
                    dateValue.set(parse(newText));
                } finally {
                    updating = false;
                }
            }
        });
        dateValue.addListener((observable, oldDate, newDate) -> {
            if (!updating) {
                writeText(newDate);
            }
        });
        focusedProperty().addListener((observable, wasFocused, focused) -> {
            if (!focused && dateValue.get() != null) {
                writeText(dateValue.get());
            }
        });
    }

    public ObjectProperty<Date> dateValueProperty() {
        return dateValue;
    }

    public Date getDateValue() {
        return dateValue.get();
    }

    public void setDateValue(Date date) {
        dateValue.set(date);
    }

    /**
     * Changes the format used both ways; the text is rewritten from the current date.
     */
    public void setDateFormat(SimpleDateFormat dateFormat) {
        SimpleDateFormat copy = (SimpleDateFormat) dateFormat.clone();
        copy.setLenient(false);
        this.dateFormat = copy;
        if (dateValue.get() != null) {
            writeText(dateValue.get());
        }
    }

    private void writeText(Date date) {
        updating = true;
        try {
            setText(date == null ? "" : dateFormat.format(date));
        } finally {
            updating = false;
        }
    }

    private Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(trimmed, position);
        // The whole text must be a date ("01/02/2024x" is not one), and a year still being typed
        // ("01/02/20" is year 20) is not taken as a date either.
        if (date == null || position.getIndex() != trimmed.length()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) >= 1900 ? date : null;
    }

    private static SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format;
    }
}
