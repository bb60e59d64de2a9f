package ams.gelato.types;

import ams.gelato.TimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTime {

    /**
     * SimpleDateFormat keeps mutable parse state, so these shared formatters are always used
     * inside synchronized blocks. _dateFormat uses the default zone; _utcFormat is set to GMT
     * below.
     */
    private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final SimpleDateFormat _utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    protected long _time;

    static {
        _utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Constructs a new DateTime object from ticks value.
     * @param ticks .NET Ticks (.NET time) value. Interpreted as UTC date.
     */
    public DateTime(final long ticks) {
    	_time = TimeHelper.getUnixTime(ticks);
    }
    
    /**
     * The unused flag only separates this Unix-millisecond constructor from the public ticks
     * constructor, which also takes a long.
     */
    private DateTime(final long time, final boolean dummy) {
    	_time = time;
    }
    
    public DateTime(final Date date) {
        _time = date.getTime();
    }

    public DateTime(final Calendar calendar) {
        _time =  calendar.getTime().getTime();
    }

    public DateTime() {
        _time = 0;
    }

    public Date getDate() {
        return new Date(_time);
    }

    public Calendar getCalendar() {
    	final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(_time));
        return cal;
    }
    
    public long getTime() {
    	return _time;	
    }
    
    /**
     * Gets a value that represents the number of ticks that represent the date and time of this instance (.NET time).
     */
    public long getTicks() {
    	// A time of 0 (the default constructor) is treated as unset and gives 0 ticks instead of
    	// converting the epoch.
    	return _time != 0 ? TimeHelper.getNetTime(_time) : 0;
    }

    /**
     * Parses a dateTime in the yyyy-MM-dd'T'HH:mm:ss.SSSZ format.
     * @throws ParseException if s does not match that format.
     */
    public static DateTime parse(String s) throws ParseException {
        synchronized (_dateFormat) {
            return new DateTime(_dateFormat.parse(s).getTime(), false);
        }
    }

    /**
     * The caller's formatter is not locked here; the caller must not share it across threads.
     */
    public static DateTime parse(SimpleDateFormat sf, String s) throws ParseException {
        return new DateTime(sf.parse(s).getTime(), false);
    }

    /**
     * Creates DateTime to represent current time.
     */
    public static DateTime now() {
        return new DateTime(System.currentTimeMillis(), false);
    }

    /**
     * An exact DateTime is compared directly. Any other value is cast to DateTimeOffset, so other
     * types, including DateTime subclasses, throw ClassCastException, and null throws
     * NullPointerException.
     */
    public int compareTo(final Object value) {
        return value.getClass().equals(DateTime.class)?
                getDate().compareTo(((DateTime)value).getDate())
                : getDate().compareTo(((DateTimeOffset)value).getDate());
    }
        
    @Override
    public String toString() {
        synchronized (_dateFormat) {
            return _dateFormat.format(getDate());
        }
    }
    
    /**
     * Converts date to string representation using UTC time.
     */
    public String toUTCString() {
        final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(_time);
        synchronized (_utcFormat) {
            return _utcFormat.format(cal.getTime());
        }
    }

    public TimeSpan subtract(final DateTime other) {
        // Negative when other is later than this instance.
        return new TimeSpan(TimeHelper.getNetTicksFromMillis(_time - other._time));
    }

    public TimeSpan getTimeOfDay() {
        synchronized (_timeFormat) {
            // Works by formatting the local time of day and parsing it back, e.g. "14:05:09.250".
            return TimeSpan.parse(_timeFormat.format(getDate()));
        }
    }
}
