package ams.gelato.client.db;

import ams.gelato.GelatoException;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.HashMap;

/**
 * Provides basic access to SQLite databases.
 */
public class Database {
	
	private static String _defaultDatabaseFilename = null;
	private static HashMap<String, String> _aliases = new HashMap<String, String>();
	/**
	 * One entry per filename, holding the shared connection, the thread that owns it and a
	 * reference count. All access to the map goes through its own lock.
	 */
	private static HashMap<String, DbConnection> _connections = new HashMap<String, DbConnection>();
	
	/**
	 * Reference-counted wrapper around one open connection. It is also passed to openDatabase as
	 * that connection's error handler.
	 */
	static class DbConnection implements DatabaseErrorHandler {
		public SQLiteDatabase connection = null; 
		public Thread userThread;
		public int counter;
		
		public DbConnection(Thread t) {
			userThread = t;
			counter = 0;
		}

		@Override
		public void onCorruption(SQLiteDatabase dbObj) {
			
		}		
	};
	
	/**
	 * Returns the default database filename
	 */
	public static String getDefaultDatabaseFilename() {
		return _defaultDatabaseFilename;
	}
	
	/**
	 * Defines the default database filename
	 */
	public static void setDefaultDatabaseFilename(String filename) {
		_defaultDatabaseFilename = filename;
	}
	
	/**
	 * Resolves a database filename or alias to the full database filename
	 */
	public static String resolveDatabaseFilename(String dbNameOrAlias) {
		String result = _aliases.get(dbNameOrAlias);

		// A name with no alias is returned unchanged, so a plain filename acts as its own alias.
		if (result == null) result = dbNameOrAlias;
		
		return result;
	}

	/**
	 * Retrieves a full database filename defined for a given alias
	 */
	public static String getDatabaseFilename(String alias) {
		return _aliases.get(alias);
	}
	
	/**
	 * Defines a full database filename for a given alias
	 */
	public static void setDatabaseFilename(String alias, String filename) {
		_aliases.put(alias, filename);
	}
	
	/**
	 * Retrieves a SQLite connection object for the default application database. Do not forget to invoke disposeConnection 
	 * method upon the result of this call.
	 */
    public static SQLiteDatabase getDefaultDatabaseConnection() throws GelatoException
    {
        if (_defaultDatabaseFilename == null) throw new GelatoException("Default database filename is not defined");
        
        return getConnection(_defaultDatabaseFilename);
    }
    
	/**
	 * Retrieves a SQLite connection object for the given application database. Do not forget to invoke disposeConnection 
	 * method upon the result of this call. Multi-thread access to the same database connection is not supported.
	 */
	public static SQLiteDatabase getConnection(String databaseFilename) throws GelatoException {
		DbConnection dbc;
		
        // Lookup and insert happen under one lock, so two threads cannot both create an entry for
        // the same file.
        synchronized (_connections) {
        	dbc = _connections.get(databaseFilename);
        	if (dbc == null) {
        		dbc = new DbConnection(Thread.currentThread());
        		_connections.put(databaseFilename, dbc);
        	}
        }
        
    	// The first thread to ask for a file owns its entry until the count falls to zero and the
    	// entry is removed. Any other thread gets an exception.
    	if (!dbc.userThread.equals(Thread.currentThread()))
    		throw new GelatoException("Cross-thread database access detected");

    	// The database is opened on the first request only. Later calls on the same thread reuse
    	// it and only raise the count, so two getConnection calls need two disposeConnection calls
    	// before it closes.
    	if (dbc.connection == null) {
			try {
	    		dbc.connection = SQLiteDatabase.openDatabase(databaseFilename, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, dbc);
			} catch (SQLiteException e) {
				throw new GelatoException("Cannot open database", e);
			}
    	}
    	dbc.counter= dbc.counter+ 1;
    	
        return dbc.connection;
    }
    
    /**
	 * Disposes a SQLite connection object retrieved earlier by one of the getDefaultDatabaseConnection() or getConnection(String dbName) methods
     */
    public static void disposeConnection(SQLiteDatabase connection) throws GelatoException {
        // The entry is found by the connection's path, which must equal the filename given to
        // getConnection.
        String databaseFilename = connection.getPath();
        DbConnection dbc;
        
        synchronized (_connections) {
        	dbc = _connections.get(databaseFilename);
        }
        
        if (dbc != null) {
	        if (!dbc.connection.equals(connection))
	        		throw new GelatoException("Multiple database connections detected");

        	if (!dbc.userThread.equals(Thread.currentThread()))
        		throw new GelatoException("Cross-thread database access detected");
	        
	        dbc.counter--;
	        
			// On the last release, an open transaction is ended before closing. The entry is then
			// removed, so the next request, from any thread, starts a new entry.
			if (dbc.counter <= 0) {
	    		if (dbc.connection.inTransaction()) dbc.connection.endTransaction();
	    		if (dbc.connection.isOpen()) dbc.connection.close();
	    		
	    		synchronized (_connections) {
	    			_connections.remove(databaseFilename);
	    		}
			}
        } else {
        	// A connection not tracked here is still ended and closed.
        	if (connection.inTransaction()) connection.endTransaction();
    		if (connection.isOpen()) connection.close();
        }
    }
    
	/**
	 * Executes a given code section within a transaction
	 */
	public static void transaction(DbTransaction task) throws Exception {
		SQLiteDatabase db = getDefaultDatabaseConnection();
		// setTransactionSuccessful is reached only if the task returns normally. Otherwise
		// endTransaction in finally rolls back, and the reference is released either way.
		try {
			db.beginTransaction();
			task.run();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			disposeConnection(db);
		}
	}
}
