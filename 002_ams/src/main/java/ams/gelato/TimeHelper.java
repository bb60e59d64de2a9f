package ams.gelato;

import java.util.Calendar;
import java.util.Date;

/**
 * Conversions between Java time (ms since 1970 UTC) and .NET ticks (100 ns since 0001-01-01 UTC).
 */
public final class TimeHelper
{
	public static final long EPOCH_TICKS = 621355968000000000L;
	public static final long TICKS_PER_MS = 10000L;

	private TimeHelper()
	{
	}

	public static long getNetTime(long millis)
	{
		return millis * TICKS_PER_MS + EPOCH_TICKS;
	}

	public static long getNetTime(Date date)
	{
		return getNetTime(date.getTime());
	}

	public static long getNetTime(Calendar calendar)
	{
		return getNetTime(calendar.getTimeInMillis());
	}

	public static long getUnixTime(long ticks)
	{
		return (ticks - EPOCH_TICKS) / TICKS_PER_MS;
	}

	public static Date getTimeFromNetTicks(long ticks)
	{
		return new Date(getUnixTime(ticks));
	}

	public static long getNetTicksFromMillis(long millis)
	{
		return millis * TICKS_PER_MS;
	}

	public static long getNetTicksNow()
	{
		return getNetTime(System.currentTimeMillis());
	}
}
