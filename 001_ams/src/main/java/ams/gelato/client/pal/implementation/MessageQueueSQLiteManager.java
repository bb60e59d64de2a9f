package ams.gelato.client.pal.implementation;

import ams.gelato.client.ILogger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.LoggerFactory;
import unnamed.Mailbox;
import unnamed.MessageQueueManager;

//--------------------------------------------------------
// Manages storage of message queues in 2 sqlite databases.
//--------------------------------------------------------

final class MessageQueueSQLiteManager implements MessageQueueManager
{
	/**
	 * Every operation opens the database file by path and closes it again; no connection is kept
	 * between calls.
	 */
	private static ILogger logger = LoggerFactory.getLogger("ams.gelato.pal.implementation.MessageQueueSQLiteManager");

	public static final String queueCountQuery   = "SELECT COUNT(*) FROM amspmq WHERE qid=?";
	public static final String queueHeadQuery    = "SELECT seq,message FROM amspmq WHERE qid=? ORDER BY seq LIMIT 1";
	public static final String[] messageColumns  = {"seq","message"};


   //------------------------------------------------------------
	// First, we search here for a particular queue id by its name.
	// If it does not exist in the database, it will be created.
	// It is provided to our MQ implementation because it makes sense
	// to normally cache the registered queues to avoid repetitive
	// acquisition of the qid.
	//------------------------------------------------------------

	private static long getOrCreateQueueId(String path, String qname, boolean forDelete)
	{
		// Returns the stored qid, or the qid of a newly inserted name row. Returns -1 only when
		// forDelete is true and the name is absent. Callers serialize this lookup-then-insert,
		// because amspmqn.name has no UNIQUE constraint to stop a second row.
		SQLiteDatabase db = null;
		Cursor c          = null;
		long qid          = -1;

		try
		{
   		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
   		c  = db.rawQuery("SELECT qid FROM amspmqn WHERE name=?", new String[] {qname});

   		if (c.getCount() <= 0)
   		{
   			if (!forDelete)
   			{
   				ContentValues v = new ContentValues();
      			v.put("name", qname);
      			// insertOrThrow returns the new rowid, which is the qid because qid is INTEGER
      			// PRIMARY KEY. It throws instead of returning -1, so -1 keeps meaning "not found".
      			qid = db.insertOrThrow("amspmqn", null, v);
   			}
   			// else: there is no such thing which can be deleted; qid remains -1
   		}
   		else
   		{
  			   c.moveToFirst();
  			   qid = c.getLong(0);
  		   }
		}
		finally
		{
			if (c != null) c.close();
			if (db != null) db.close();
		}

		return qid;
	}

	private static String getDatabasePath(boolean isPersistent)
	{
	   File dir;

		try
		{
		   if (isPersistent)
				dir = PlatformFactory.instance.getStorageLocator().getPersistentDirectory();
		   else
				dir = PlatformFactory.instance.getStorageLocator().getPrivateDirectory();
		}
		catch (Exception e)
		{
		   logger.error("Cannot find a " + (isPersistent ? "persistent" : "non-persistent") +
		   		" location for MQ storage on this device.",e);
			return null;
		}
		// If the directory cannot be made, the failure shows up when openOrCreateDatabase opens
		// the file; it then returns null.
		if (!dir.exists()) dir.mkdirs();
	   // Both stores share this file name, so only the directory tells them apart.
	   return new File(dir, "amspmq.db").getAbsolutePath();
	}


	//------------------
	// Open the database
    //------------------

	private static String openOrCreateDatabase(boolean isPersistent)
	{
		String path = null;
		SQLiteDatabase db = null;

		try
		{
   		path = getDatabasePath(isPersistent);
   		if (path == null)
   			return null;
   		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);

   		// create the schema if it is missing, otherwise compact the database

   		Cursor c = null;
   		int count = 0;
   		try
   		{
      		// Only amspmq is checked. A file that has amspmq but not amspmqn is taken as already
      		// initialised.
      		c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='amspmq'", new String[0]);
   		   count = c.getCount();
      		c.close();
      		if (count == 0)
   		   {
      		   db.execSQL("CREATE TABLE 'amspmqn' ('qid' INTEGER PRIMARY KEY NOT NULL, 'name' TEXT);");
      		   db.execSQL("CREATE TABLE 'amspmq' ('seq' INTEGER PRIMARY KEY NOT NULL, 'qid' INTEGER NOT NULL, 'message' BLOB);");
      		   db.execSQL("CREATE INDEX 'amspmq_qid' ON 'amspmq' (qid);");
   		   }
      		else
      		{
      			// VACUUM rebuilds the whole file to reclaim space left by deleted messages. It
      			// runs on every open of an existing store, so its cost grows with the store size.
      			db.execSQL("VACUUM;"); 			   
      		}
      		logger.info((isPersistent ? "Globally persistent" : "Private") + " MQ storage is successfully set to '" + path + "'");
   		}
   		finally
   		{
   			if (c != null) c.close();
   		}
		}
   	catch (SQLiteException e)
   	{
   		logger.warn("database '" + path + "' cannot be created or is corrupted", e);
   		return null;
   	}
   	finally
   	{
   		// Close the database
   		if (db != null) db.close();
   	}

   	// A null return leaves the store unavailable: getQueue and clearQueue throw until init
   	// retries.
   	return path;
	}


	//------------------
	// Data
	//------------------

	private Map privateQueues    = new HashMap();
	private Map persistentQueues = new HashMap();

	private String persistentPath = null;
	private String privatePath    = null;


	//------------------
	// Methods
	//------------------

	@Override
	public final Mailbox getQueue(boolean isPersistent, String queueName) throws Exception
	{
      // Determine a database path and a map of queues.
      // We put this because it is the same stuff for both
      // operations that follow.

      Map queues;
      String path;
      if (isPersistent)
      {
      	if (persistentPath == null)
            throw new Exception("Storage is not available.");
         else
         {
            path   = persistentPath;
      	   queues = persistentQueues;
         }
      }
      else
      {
         if (privatePath == null)
            throw new Exception("Storage is not available.");
         else
         {
            path   = privatePath;
            queues = privateQueues;
         }
      }

      // Now the main part of the operation: either retrieve
      // it from the queue map or create and register it there.

      try
      {
         // There is one lock per map, so persistent and private queues resolve independently.
         // Holding the lock across getOrCreateQueueId stops two callers from inserting the same
         // name twice.
         synchronized (queues)
         {
   			SqlMessageQueue q = (SqlMessageQueue) queues.get(queueName);

   			if (q == null)
   			{
   				// The qid is fixed in the queue object, so each name is resolved once per manager
   				// instance.
   				long qid = getOrCreateQueueId(path, queueName, false);
      			q = new SqlMessageQueue(path, qid);
      			queues.put(queueName, q);
   			}

   			return q;
      	}
      }
      catch (SQLiteException e)
      {
         throw new Exception("Storage is not accessible or is corrupted", e);
      }
	}

	public final void initialize()
	{
		// Create databases
		persistentPath = openOrCreateDatabase(true);
		// Each path can stay null independently. A retry through init reopens both stores, which
		// vacuums the one that already worked again.
		privatePath    = openOrCreateDatabase(false);
	}

	@Override
	public final void init()
	{
		// Retry opening a storage that was not available before
		if (persistentPath == null || privatePath == null)
			initialize();
	}

	@Override
	public final void clearQueue(boolean isPersistent, String queueName) throws Exception
	{
		// Determine the database path
		String path;
		if (isPersistent)
		{
			if (persistentPath == null)
			   throw new Exception("Storage is not available.");
			path = persistentPath;
		}
		else
		{
			if (privatePath == null)
			   throw new Exception("Storage is not available.");
			path = privatePath;
		}

		// Now put everything into a protected region
		SQLiteDatabase db = null;
		try
		{
			// forDelete keeps a clear of an unknown queue from creating its name row. The name row
			// stays after a clear, so a cached queue's qid remains valid.
			long qid = getOrCreateQueueId(path, queueName, true);
			if (qid >= 0)
			{
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL("DELETE FROM amspmq WHERE qid=?", new String[] {Long.toString(qid)});
			}
		}
      catch (SQLiteException e)
      {
         throw new Exception("Storage is not accessible or is corrupted", e);
      }
      finally
      {
	      if (db != null) db.close();
      }
   }
}
