package unnamed;

import ams.gelato.client.IConfiguration;
import ams.gelato.client.ILogger;

import java.io.File;
import java.util.HashMap;

/**
 * Logger factory.
 */
public final class LoggerFactory
{
	/**
	 * Configured loggers.
	 */
	private static HashMap loggers = new HashMap();

	/**
	 * Configured log writers.
	 */
	private static HashMap fileWriters = new HashMap();

	/**
	 * Get the logger with the given name, creating and caching it from the configuration if needed.
	 * @param name The logger name.
	 * @return The logger.
	 */
	public static synchronized ILogger getLogger(String name)
	{
		// The method is synchronized because the static maps are shared. Only the first call for a
		// name reads the configuration; later calls return the cached logger.
		ILogger result;

		if (!loggers.containsKey(name))
		{
			// Obtain the configuration of the logger.
			IConfiguration config = ServiceLocator.instance.getConfigManager().getConfiguration();
			// Names under "ams.gelato." use the "system" logger entry and never fall back to "*".
			// Other names try their own entry first, then "*".
			boolean system = name.startsWith("ams.gelato.");
			HashMap loggerConfig = config.getElement("loggers\\logger", system ? "system" : name);
			if ((loggerConfig == null) && !system)
			{
				loggerConfig = config.getElement("loggers\\logger", "*");
			}

			String appender = null;
			// Without a logger entry, the level stays VERBOSE and the appender defaults below.
			int level = LeveledLogger.VERBOSE;
			if (loggerConfig != null)
			{
				appender = (String)loggerConfig.get("appender");
				level = parseLevel((String)loggerConfig.get("level"));
			}

			// Obtain the configuration of the appender (logging output).
			if (appender == null)
			{
				appender = system ? "system" : "application";
			}

			HashMap appenderConfig = config.getElement("loggers\\appender", appender);
			if (appenderConfig != null)
			{
				String type = (String)appenderConfig.get("type");
				// A missing appender type means the system logger.
				if (type == null) type = "system";

				// Determine the type of output.
				if (type.equals("file"))
				{
					String path = (String)appenderConfig.get("path");
					if (path == null) path = "application.log.txt";
					
					// Determine the max file size and backups...
					String size = (String)appenderConfig.get("maximumFileSize");
					String backups = (String)appenderConfig.get("maxSizeRollBackups");

					// The size defaults to 1024 * 1024 = 1,048,576 bytes and the backups to 1.
					// Values outside int range are truncated by the cast.
					result = createFileLogger(
						path,
						name,
						level,
						(int)NumberParser.parseLong(size, (long) 1024 * (long) 1024 /* 1M */),
						(int)NumberParser.parseLong(backups, (long) 1)
					);
				}
				else if (type.equals("system"))
				{
					result = ServiceLocator.instance.getLogger(name);
				}
				else
				{
					result = ServiceLocator.instance.getLogger(name);
					result.error("Unknown logger specified for " + name + ": '" + type + "'.  Using default (system) logger.");
				}
			}
			else
			{
				// Without an appender entry, the system logger is used below.
				result = null;
			}

			// Record the logger.
			if (result == null)
			{
				result = ServiceLocator.instance.getLogger(name);
			}
			loggers.put(name, result);
		}
		else
		{
			result = (ILogger)loggers.get(name);
		}

		return result;
	}
	
	/**
	 * A relative path is tried against the document, application and root folders in that order,
	 * and the first that does not throw is used. If all three throw, the path stays relative to
	 * the working directory.
	 */
	private static ILogger createFileLogger(String filename, String name, int level, int maxSize, int maxBackups)
	{
		File f = new File(filename);
		
		// If the filename is not an absolute filename, we create an absolute
		// path based on either the document folder or the application folder...
		if (!f.isAbsolute())
		{
			StorageLocator fs = ServiceLocator.instance.getStorageLocator();
			try
			{
				// First, try the document folder...
				f = new File(fs.getDocumentFolder(), f.toString());
			}
			catch (Exception e1)
			{
				try
				{
					// (Fallback) Retry with the application folder...
					f = new File(fs.getApplicationFolder(), f.toString());
				}
				catch (Exception e2)
				{
					try
					{
						// (Fallback) Retry with the root folder...
						f = new File(fs.getRootFolder(), f.toString());
					}
					catch (Exception e3)
					{
						// (Last resort): use the default name as specified by
						// the calling code...
						f = new File(filename);
					}
				}
			}
		}
		
		// Writers are keyed by the resolved file, so loggers on one path share one writer and its
		// lock. The first caller's size and backup settings apply.
		if (!fileWriters.containsKey(f))
		{
			// Create a new writer...
			fileWriters.put(f, new RollingFileWriter(f, maxSize, maxBackups));
		}
		return new LeveledLogger((LogWriter)fileWriters.get(f), name, level);
	}

	/**
	 * Parse a log level name.
	 * @param level The level name (may be null).
	 * @return The level; verbose if missing or not recognized.
	 */
	private static int parseLevel(String level)
	{
		// Case and surrounding whitespace are ignored. The name "warning" is matched, not "warn".
		// Null or unrecognized names give VERBOSE.
		int result = LeveledLogger.VERBOSE;
		if (level != null)
		{
			String value = level.trim().toLowerCase();
			if (!value.equals("verbose"))
			{
				if (value.equals("info"))
				{
					result = LeveledLogger.INFO;
				}
				else if (value.equals("debug"))
				{
					result = LeveledLogger.DEBUG;
				}
				else if (value.equals("warning"))
				{
					result = LeveledLogger.WARN;
				}
				else if (value.equals("error"))
				{
					result = LeveledLogger.ERROR;
				}
				else if (value.equals("fatal"))
				{
					result = LeveledLogger.FATAL;
				}
			}
		}
		return result;
	}
}
