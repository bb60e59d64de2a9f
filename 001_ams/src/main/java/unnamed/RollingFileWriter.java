package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class RollingFileWriter implements LogWriter
{
	/**
	 * The file size at which to roll the log file.
	 */
	private int maxSize = 65536; // 64K default

	/**
	 * The number of backups (scrolled files) to keep (if any).
	 */
	private int maxBackups = 3;
	
	/**
	 * The log file to write to.
	 */
	private File file;
	
	/**
	 * Create a new instance of the RollingFileWriter class.
	 * @param logFile The log file to write to.
	 * @param maxSize The file size at which to roll the log file.
	 * @param maxBackups The number of backup positions.
	 */
	public RollingFileWriter(File logFile, int maxSize, int maxBackups)
	{
		// Store the logfile.
		this.file = logFile;
		this.maxSize = maxSize;
		this.maxBackups = maxBackups;
	}
	
	/**
	 * Rolls when the current length plus the incoming entry exceeds maxSize. Example with
	 * maxBackups 2: delete log.2, rename log.1 to log.2, then log to log.1; the next write creates
	 * a fresh log. With maxBackups 0, the log itself is deleted.
	 */
	private void rollIfNeeded(int increment)
	{
		if ((this.file.length() + increment) > this.maxSize)
		{
			// Find the name of the file in the highest backup position...
			File fMax = null;
			File f = null;
			for (int i = this.maxBackups; i >= 0; i--)
			{
				// Determine the name of the file we will operate on...
				if (i > 0)
				{
					// Backups are named "<path>.<index>".
					fMax = new File(this.file.getAbsolutePath() + "." + Integer.toString(i)); 
				}
				else
				{
					fMax = this.file;
				}
				
				// If it exists, either delete it, or rename it to the next number.
				if (fMax.exists())
				{
					if (f != null)
					{
						fMax.renameTo(f);
					}
					else
					{
						fMax.delete();
					}
				}
				
				// Now move us back...
				f = fMax;
			}
		}
	}

	/* (Non-Javadoc)
	 * @see unnamed.LogWriter#write(java.lang.String)
	 */
	public synchronized void write(String entry) throws IOException
	{
		// Roll the file first if this entry would exceed the size limit.
		this.rollIfNeeded(entry.length());
		
		// Open the file and write it out.
		FileOutputStream fos = null;
		BufferedOutputStream bf = null;
		try
		{
			// The file is opened in append mode for each entry, so no handle survives a roll, and
			// a rolled file is recreated on the next write.
			fos = new FileOutputStream(this.file, true /*append*/);
			bf = new BufferedOutputStream(fos);
			bf.write(entry.getBytes());
			bf.flush();
		}
		finally
		{
			try
			{
				if (bf != null) bf.close();
			}
			catch (IOException e) { /* Ignored. */ }
		}
	}
}
