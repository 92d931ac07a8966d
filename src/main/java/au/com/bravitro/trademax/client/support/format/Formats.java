/*
 * Shared display formats: a grouped two-decimal currency pattern, and a date-and-time text that
 * shows a null date as empty.
 */
package au.com.bravitro.trademax.client.support.format;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Formats {

    /** FX thread only: DecimalFormat is not thread safe. */
    public static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00");

    private Formats() {
    }

    public static String dateTime(Date date) {
        // Builds a new SimpleDateFormat on each call, since that class is not thread safe.
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
    }
}
