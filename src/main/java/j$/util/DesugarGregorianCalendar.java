/*
 * Converts a GregorianCalendar to a ZonedDateTime: its epoch milliseconds become an Instant, its
 * time zone is converted by b_2.e, and ZonedDateTime.o builds the result from the instant's
 * seconds and nanoseconds.
 */
package j$.util;

import j$.time.Instant;
import j$.time.ZonedDateTime;
import j$.time.b_2;
import j$.time.x;

import java.util.GregorianCalendar;
import java.util.Objects;

public final class DesugarGregorianCalendar {
    public static ZonedDateTime toZonedDateTime(GregorianCalendar gregorianCalendar) {
        Instant instantOfEpochMilli = Instant.ofEpochMilli(gregorianCalendar.getTimeInMillis());
        x zone = b_2.e(gregorianCalendar.getTimeZone());
        Objects.requireNonNull(instantOfEpochMilli, "instant");
        return ZonedDateTime.o(instantOfEpochMilli.getEpochSecond(), instantOfEpochMilli.nanos, zone);
    }
}
