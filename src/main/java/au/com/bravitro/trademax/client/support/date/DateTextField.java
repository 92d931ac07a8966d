package au.com.bravitro.trademax.client.support.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

/**
 * A text field holding a date: text that is a whole date in the format (dd/MM/yyyy unless set)
 * sets the date value, other text sets null; setting the value, or leaving the field, rewrites the
 * text.
 */
public class DateTextField extends TextField {

    private final ObjectProperty<Date> dateValue = new SimpleObjectProperty<>();
    private SimpleDateFormat dateFormat;
    private boolean updating;

    public DateTextField() {
        setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        textProperty().addListener((o, old, text) -> {
            if (!updating) {
                updating = true;
                dateValue.set(parse(text.trim()));
                updating = false;
            }
        });
        dateValue.addListener((o, old, date) -> writeText(date));
        focusedProperty().addListener((o, old, focused) -> {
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

    public void setDateFormat(SimpleDateFormat dateFormat) {
        dateFormat.setLenient(false);
        this.dateFormat = dateFormat;
    }

    private void writeText(Date date) {
        if (!updating) {
            updating = true;
            setText(date == null ? "" : dateFormat.format(date));
            updating = false;
        }
    }

    /** Null unless the whole text is a date with a four-digit year. */
    private Date parse(String text) {
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(text, position);
        return date != null && position.getIndex() == text.length() && dateFormat.getCalendar().get(Calendar.YEAR) >= 1900 ? date : null;
    }
}
