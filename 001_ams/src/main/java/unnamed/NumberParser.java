package unnamed;

public final class NumberParser
{
	private NumberParser()
	{
	}

	/** @return the number in the text, or the default when the text is missing or not a number */
	public static long parseLong(String text, long defaultValue)
	{
		if (text == null)
			return defaultValue;
		try
		{
			return Long.parseLong(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
