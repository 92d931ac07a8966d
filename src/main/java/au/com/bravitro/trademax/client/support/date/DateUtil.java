package au.com.bravitro.trademax.client.support.date;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /** Midnight at the start of the date's day, in the default time zone. */
    public static Date startOfDay(Date date) {
        return Date.from(LocalDate.ofInstant(date.toInstant(), ZoneId.systemDefault()).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
