package unnamed;

import ams.gelato.client.IConfiguration;

/** Settings read as text by a subclass (XmlParameterStore); the typed getters parse that text. */
public abstract class ParameterStore implements IConfiguration
{
	public boolean getParameter(String category, String parameter, boolean defaultValue)
	{
		String value = getParameter(category, parameter, (String) null);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public double getParameter(String category, String parameter, double defaultValue)
	{
		String value = getParameter(category, parameter, (String) null);
		try
		{
			return value == null ? defaultValue : Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public long getParameter(String category, String parameter, long defaultValue)
	{
		return NumberParser.parseLong(getParameter(category, parameter, (String) null), defaultValue);
	}
}
