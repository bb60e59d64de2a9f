package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending in the manager's plugin suffix. The suffix is read once, at
 * construction.
 */
final class PluginFileFilter implements FilenameFilter
{
	/**
	 * The manager that controls the filter.
	 */
	final PluginManager manager;
	
	/**
	 * The suffix used to filter the files.
	 */
	private final String suffix;

	PluginFileFilter(PluginManager manager)
	{
		this.manager = manager;
		this.suffix = manager.getPluginSuffix();
	}

	public final boolean accept(File dir, String name)
	{
		return name.endsWith(this.suffix);
	}
}
