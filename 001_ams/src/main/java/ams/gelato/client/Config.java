package ams.gelato.client;

/** Build/run switches of the core. */
public final class Config
{
	private Config()
	{
	}

	/** Debug output is on when the settings' Gelato/debugMode is true. */
	public static boolean isDebugEnabled()
	{
		return ConnectionParameters.isDebugMode();
	}
}
