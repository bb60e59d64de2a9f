package ams.gelato.types;

/**
 * Gelato TimeSpan value type.
 * Roughly equivalent to .Net TimeSpan
 *
 */
public class TimeSpan {
    /**
     * One tick is 100 ns: 10,000 ticks per ms and 864,000,000,000 ticks per day.
     */
    static final long MILLISECONDINTICKS = 10 * 1000, SECONDINTICKS = MILLISECONDINTICKS * 1000, MINUTEINTICKS = SECONDINTICKS * 60, HOURINTICKS = MINUTEINTICKS * 60,
            DAYINTICKS = HOURINTICKS * 24;

    private long _offsetTicks = 0;

    /**
     * Creates an empty TimeSpan object, offset by 0 ticks.
     */
    public TimeSpan() {

    }

    /**
     * Creates a TimeSpan object.
     * @param hour The hour of the offset.
     * @param min The minute of the offset.
     * @param sec The second of the offset.
     */
    public TimeSpan(final int hour, final int min, final int sec) {
        // The long literals widen the arithmetic before it can overflow int. For example, 1h 2m 3s
        // is 3723 s, or 37,230,000,000 ticks.
        _offsetTicks = (((((hour * 60L) + min) * 60L) + sec) * SECONDINTICKS);
    }

    /**
     * Creates a TimeSpan object.
     * @param days The day of the offset.
     * @param hour The hour of the offset.
     * @param min The minute of the offset.
     * @param sec The second of the offset.
     */
    public TimeSpan(final int days, final int hour, final int min, final int sec) {
        _offsetTicks = (((((((days * 24L) + hour) * 60L) + min) * 60L) + sec) * SECONDINTICKS);
    }

    /**
     * Creates a TimeSpan object.
     * @param days The day of the offset.
     * @param hour The hour of the offset.
     * @param min The minute of the offset.
     * @param sec The second of the offset.
     * @param ms The millisecond of the offset.
     */
    public TimeSpan(final int days, final int hour, final int min, final int sec, final int ms) {
        // Milliseconds are added before scaling. For example, 1 s 500 ms is 1500 ms, or 15,000,000
        // ticks.
        _offsetTicks = ((((((((days * 24L) + hour) * 60L) + min) * 60L) + sec) * 1000L + ms) * MILLISECONDINTICKS);
    }

    /**
     * Creates a TimeSpan object, with initial value an offset ticks.
     * @param ticks The offset in ticks.
     */
    public TimeSpan(final long ticks) {
        _offsetTicks = ticks;
    }

    /**
     * Factory method - creates an instance of a TimeSpan.
     * @param ms The number of ms to initialise the TimeSpan.
     * @return The created TimeSpan object.
     */
    public static TimeSpan fromMillis(final long ms) {
        return new TimeSpan(ms * TimeSpan.MILLISECONDINTICKS);
    }

    /**
     * Retrieve the day part of the offset.
     * @return the day part of the offset.
     */
    public int getDays() {
        // Integer division truncates toward zero, so negative spans give negative components. For
        // example, -90 minutes gives hours -1 and minutes -30.
        return (int)(_offsetTicks / DAYINTICKS);
    }

    /**
     * Retrieve the hour part of the offset.
     * @return the hour part of the offset.
     */
    public int getHours() {
        return (int)((_offsetTicks % DAYINTICKS) / HOURINTICKS);
    }

    /**
     * Retrieve the minute part of the offset.
     * @return the minute part of the offset.
     */
    public int getMinutes() {
        return (int)((_offsetTicks % HOURINTICKS) / MINUTEINTICKS);
    }

    /**
     * Retrieve the second part of the offset.
     * @return the second part of the offset.
     */
    public int getSeconds() {
        return (int)((_offsetTicks % MINUTEINTICKS) / SECONDINTICKS);
    }

    /**
     * Retrieve the Ms part of the offset.
     * @return the Ms part of the offset.
     */
    public int getMilliSeconds() {
        return (int)((_offsetTicks % SECONDINTICKS) / MILLISECONDINTICKS);
    }

    /**
     * Retrieve TimeSpan in Ticks
     * @return the ticks part of this timespan
     */
    public long getTicks() {
        return _offsetTicks;
    }

    /**
     * Get a string representing the timespan, formatted as Hours:Minutes:Seconds
     * @return a formatted displayable string representation of the time offset.
     */
    public String toTimeString() {

        // Days are left out, so a 25-hour span prints "01:00:00".
        return String.format("%02d:%02d:%02d", getHours(), getMinutes(), getSeconds());
    }

    /**
     * Get a string representing the timespan, formatted as Days Hours:Minutes:Seconds.ms
     * @return a formatted string representation of the time offset.
     */
    @Override
    public String toString() {

        return String.format("%d %02d:%02d:%02d.%03d", getDays(), getHours(), getMinutes(), getSeconds(), getMilliSeconds());

    }

    /**
     * Create a timespan from a string.
     * Currently only this formats are supported: 
     * [-][d.]hh:mm[:ss[.fff]]
     * [-][ddd]
     * @param src The source string to create the TimeSpan from.
     * @return The parsed TimeSpan.
     */
    public static TimeSpan parse(final String src) {
        // For example, "-1.02:30:15.250" parses as 1 day 02:30:15 and 250 ms, then negated. Bad
        // digits throw NumberFormatException, and a null src throws NullPointerException.
        int sign = 1, pos = 0, posColon, posDP;
        int days = 0, hours, minutes, seconds = 0, ms = 0;
        TimeSpan ts;
        String s = src.trim();

        if (s.startsWith("-")) {
            sign = -1;
            pos = 1;
        }

        if (s.contains(":")) {
            posColon = s.indexOf(":");
            posDP = s.indexOf(".");

            // A '.' counts as the day separator only if it comes before the first colon.
            if ((posDP < posColon) && posDP > 0) {
                days = Integer.parseInt(s.substring(pos, posDP));
                pos = posDP + 1;
            }

            hours = Integer.parseInt(s.substring(pos, posColon));

            // Minutes must be exactly two characters after the colon.
            minutes = Integer.parseInt(s.substring(posColon + 1, posColon + 3));
            pos = posColon + 3;
            posColon = s.indexOf(":", pos);

            if (posColon > 0) {
                seconds = Integer.parseInt(s.substring(posColon + 1, posColon + 3));

                posDP = s.indexOf(".", posColon);
                if (posDP > 0) {
                    ms = Integer.parseInt(s.substring(posDP + 1));
                }
            }

            ts = new TimeSpan(days, hours, minutes, seconds, ms);
            // The fields are parsed unsigned, so the sign is applied to the whole total.
            ts._offsetTicks *= sign;
        } else {
            // Without a colon, the whole text is a day count. For example, "-5" gives -5 days.
            days = Integer.parseInt(s.substring(pos)) * sign;

            ts = new TimeSpan(days, 0, 0, 0);
        }

        return ts;
    }
}
