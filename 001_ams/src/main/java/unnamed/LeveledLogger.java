package unnamed;

import ams.gelato.client.ILogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An implementation of the ILogger abstraction that handles different
 * levels of logging output.
 */
public final class LeveledLogger implements ILogger
{
	/**
	 * Levels rise in severity. A logger set to level L emits only entries at L or above, so
	 * VERBOSE emits everything. INFO sits below DEBUG here, so a logger at DEBUG suppresses info
	 * entries.
	 */
	public static final int VERBOSE = 0;
	public static final int INFO = 1;
	public static final int DEBUG = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;
	public static final int FATAL = 5;
	
	/**
	 * SimpleDateFormat is not thread-safe, so every format call synchronizes on this shared
	 * instance. "kk" prints hours 1-24, so midnight shows as 24.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			
	/**
	 * The writer used, configured externally to the leveled logger.
	 */
	private LogWriter writer;
	
	/**
	 * The name of the logger (used both as the name of the logger and
	 * the leading text in the log entry).
	 */
	private String name;
	
	/**
	 * The fallback logger, in case of an unrecoverable exception.
	 */
	private ILogger fallback;
	

	/**
	 * The minimum level at which log entries are rendered and/or sent to the
	 * log writer.
	 */
	private int level;
	
	/** 
	 * Create a new instance of the LeveledLogger class.
	 * @param writer The writer that receives the log entries.
	 * @param name Name of the logger (used as the leading text for each log entry).
	 * @param level The level at which to log.
	 */
	public LeveledLogger(LogWriter writer, String name, int level)
	{
		// Store the writer.
		this.writer = writer;
		
		// Store the name, blow away the fallback, and store the level.
		this.name = name;
		// The fallback starts unset. Once log() fails, it is assigned, and from then on every call
		// at any level goes to it instead of the writer.
		this.fallback = null;
		this.level = level;
	}
	
	/**
	 * Outputs a log entry, including stack traces and exception information.
	 * @param level The log level (ERROR, WARN, etc...).
	 * @param message The text of the log entry.
	 * @param t An optional exception whose stack is formatted into the log entry.
	 */
	private void log(String level, String message, Throwable t)
	{
		// Any exception from formatting or from the writer ends up here.
		try
		{
			String d;
			synchronized (DATE_FORMAT)
			{
				d = DATE_FORMAT.format(new Date());
			}
			// With a throwable, the entry spans several lines: a header line holding the
			// throwable's message, then stack frames. Each cause adds a "caused by" line and
			// indents its frames two more spaces.
			if (t != null)
			{
				StringBuilder sb = new StringBuilder();

				// Add the log entry.
				sb.append(String.format("%s [%s] - %s %s: %s\r\n",
					d,
					level,
					this.name,
					message,
					t.getMessage()
				));
				
				// Add the trace, and then anything else...
				String indent = "";
				// Example: an exception with one cause gives its frames at 2 spaces, then "caused
				// by" at 2 spaces, then the cause's frames at 4 spaces.
				while (t != null)
				{
					indent += "  ";
					StackTraceElement[] traces = t.getStackTrace();
					for (StackTraceElement trace : traces)
					{
						sb.append(indent);
						sb.append(trace.toString());
						sb.append("\r\n");
					}
					t = t.getCause();
					if (t != null)
					{
						sb.append(indent);
						sb.append("caused by ");
						sb.append(t.getMessage());
						sb.append("\r\n");
					}
				}
				// The whole multi-line entry goes to the writer in one call, so the lines of one
				// entry stay together.
				this.writer.write(sb.toString());
			}
			else
			{
				// Just log the 'message'.
				this.writer.write(String.format("%s [%s] - %s %s\r\n",
					d,
					level,
					this.name,
					message
				));
				
			}
		}
		catch (Exception e)
		{
			// This is not recoverable, so we attempt to recover with a system
			// logger.
			this.fallback = ServiceLocator.instance.createLogger(this.name, this.level);
			// The fallback is assigned before this call, so later entries go to it even if this
			// report fails.
			this.fallback.error("Logging failed; reverting to default logger", e);
		}
	}
	
	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#debug(String)
	 */
	public void debug(String message)
	{
		// The level check comes before the fallback check, so the fallback receives only entries
		// this logger's level admits.
		if (this.level <= DEBUG)
		{
			if (this.fallback == null)
			{
				this.log("DEBUG", message, null);
			}
			else
			{
				this.fallback.debug(message);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#debug(String, Throwable)
	 */
	public void debug(String message, Throwable t)
	{
		if (this.level <= DEBUG)
		{
			if (this.fallback == null)
			{
				this.log("DEBUG", message, t);
			}
			else
			{
				this.fallback.debug(message, t);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#error(java.lang.String)
	 */
	public void error(String message)
	{
		if (this.level <= ERROR)
		{
			if (this.fallback == null)
			{
				this.log("ERROR", message, null);
			}
			else
			{
				this.fallback.error(message);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#error(java.lang.String, java.lang.Throwable)
	 */
	public void error(String message, Throwable t)
	{
		if (this.level <= ERROR)
		{
			if (this.fallback == null)
			{
				this.log("ERROR", message, t);
			}
			else
			{
				this.fallback.error(message, t);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#fatal(java.lang.String)
	 */
	public void fatal(String message)
	{
		if (this.level <= FATAL)
		{
			if (this.fallback == null)
			{
				this.log("FATAL", message, null);
			}
			else
			{
				this.fallback.fatal(message);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#fatal(java.lang.String, java.lang.Throwable)
	 */
	public void fatal(String message, Throwable t)
	{
		if (this.level <= FATAL)
		{
			if (this.fallback == null)
			{
				this.log("FATAL", message, t);
			}
			else
			{
				this.fallback.fatal(message, t);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#info(String)
	 */
	public void info(String message)
	{
		if (this.level <= INFO)
		{
			if (this.fallback == null)
			{
				// "INFO " is padded to five characters, like "WARN " and "VERB ", so the bracketed
				// level column keeps one width.
				this.log("INFO ", message, null);
			}
			else
			{
				this.fallback.info(message);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#info(String, Throwable)
	 */
	public void info(String message, Throwable t)
	{
		if (this.level <= INFO)
		{
			if (this.fallback == null)
			{
				this.log("INFO ", message, t);
			}
			else
			{
				this.fallback.info(message, t);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#verbose(String)
	 */
	public void verbose(String message)
	{
		if (this.level <= VERBOSE)
		{
			if (this.fallback == null)
			{
				this.log("VERB ", message, null);
			}
			else
			{
				this.fallback.verbose(message);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#verbose(String, Throwable)
	 */
	public void verbose(String message, Throwable t)
	{
		if (this.level <= VERBOSE)
		{
			if (this.fallback == null)
			{
				this.log("VERB ", message, t);
			}
			else
			{
				this.fallback.verbose(message, t);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#warn(String)
	 */
	public void warn(String message)
	{
		if (this.level <= WARN)
		{
			if (this.fallback == null)
			{
				this.log("WARN ", message, null);
			}
			else
			{
				this.fallback.warn(message);
			}
		}
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.client.ILogger#warn(String, Throwable)
	 */
	public void warn(String message, Throwable t)
	{
		if (this.level <= WARN)
		{
			if (this.fallback == null)
			{
				this.log("WARN ", message, t);
			}
			else
			{
				this.fallback.warn(message, t);
			}
		}
	}
}
