package ams.gelato.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeOffset {
    private DateTime _dateTime;
    private TimeSpan _offset;

    public DateTimeOffset() {
        this(0, new TimeSpan(0));
    }

    /**
     * Represents a point in time, typically expressed as a date and time of day, relative to Coordinated Universal Time (UTC).
     * @param dt Value that represents a date and time, typically expressed in local time.
     * @param ts Offset of local time from UTC.
     */
    public DateTimeOffset(final DateTime dt, final TimeSpan ts) {
        _dateTime = dt;
        _offset = ts;
    }

    /**
     * Represents a point in time, typically expressed as a date and time of day, relative to Coordinated Universal Time (UTC).
     * @param ticks Value that represents a date in local time.
     * @param ts Offset of local time from UTC.
     */
    public DateTimeOffset(final long ticks, final TimeSpan ts) {
        _dateTime = new DateTime(ticks);
        _offset = ts;
    }

    /**
     * Represents a point in time, typically expressed as a date and time of day, relative to Coordinated Universal Time (UTC).
     * @param ticks Value that represents a date in local time.
     * @param timespanTicks Number of ticks that local time differs from UTC.
     */
    public DateTimeOffset(final long ticks, final long timespanTicks) {
        _dateTime = new DateTime(ticks);
        _offset = new TimeSpan(timespanTicks);
    }

    /**
     * Constructs DateTimeOffset from current time.
     */
    public static DateTimeOffset now() {
        final DateTime now = DateTime.now();
        final Calendar cal = Calendar.getInstance();
        // The offset is taken for this very instant, so any DST in effect now is included.
        final long off = cal.getTimeZone().getOffset(now.getTime());
        return new DateTimeOffset(now, TimeSpan.fromMillis(off));
    }

    
    public static DateTimeOffset parse(SimpleDateFormat sf, String s) throws ParseException {
        final Date tmp = sf.parse(s);
        final Calendar cal = Calendar.getInstance();
        // dstBase is the DST offset at the current moment. After moving to the parsed date, the
        // time shifts by the difference. Example: parsed in summer (3,600,000) while now is winter
        // (0) adds 3,600,000 ms, one hour.
        int dstBase = cal.get(Calendar.DST_OFFSET);
        cal.setTime(tmp);
        cal.add(Calendar.MILLISECOND, cal.get(Calendar.DST_OFFSET) - dstBase);
        // The offset is computed for the adjusted instant, not the raw parsed one.
        final long off = cal.getTimeZone().getOffset(cal.getTime().getTime());

        // The offset in milliseconds is scaled to ticks by MILLISECONDINTICKS.
        return new DateTimeOffset(new DateTime(cal), new TimeSpan(TimeSpan.MILLISECONDINTICKS*off));
    }

    public long getTicks() {
        return _dateTime.getTicks();
    }

    public Date getDate() {
        return _dateTime.getDate();
    }

    public TimeSpan getOffset() {
        return _offset;
    }
}
