package unnamed;

import ams.gelato.client.IConfiguration;

import java.io.File;

/** Settings: the framework's own (Gelato.config) or those of a given file. */
public interface ConnectionProvider
{
	IConfiguration getConfiguration();
	IConfiguration loadConfiguration(File file);
}
