package unnamed;

/** The one registry of the platform's services; PlatformFactory.register() fills it. */
public final class ServiceLocator
{
	public static PlatformApi instance = null;

	private ServiceLocator()
	{
	}
}
