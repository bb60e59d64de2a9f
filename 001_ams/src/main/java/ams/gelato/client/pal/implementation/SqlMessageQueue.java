/*
 * Keeps a first-in, first-out queue of byte-array messages as rows of the amspmq table, one queue
 * per qid, ordered by the seq column. Every method opens the database, does its work and closes it
 * again, so no connection is held between calls. All methods lock on the databasePath object, so
 * only instances sharing that same String object exclude one another.
 */
package ams.gelato.client.pal.implementation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.Mailbox;

final class SqlMessageQueue implements Mailbox {
	private String databasePath;
	private long queueId;
	private String queueWhere;
	private String[] queueArgs;

	public SqlMessageQueue(String databasePath, long queueId) {
		this.databasePath = databasePath;
		this.queueId = queueId;

		// queueArgs feeds the parameterised query in peek, and queueWhere feeds the query() calls
		// in get, pop and remove.
		queueArgs = new String[] { Long.toString(this.queueId) };
		queueWhere = "qid=" + Long.toString(this.queueId);
	}

	@Override
	public final void add(byte[] data) {
		SQLiteDatabase db = null;

		synchronized (databasePath) {
			try {
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READWRITE);

				ContentValues values = new ContentValues();
				values.put("qid", queueId);
				values.put("message", data);

				// insertOrThrow raises an exception if the insert fails, and the finally block
				// still closes the database.
				db.insertOrThrow("amspmq", null, values);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	@Override
	public final int count() {
		int result = 0;
		SQLiteDatabase db = null;
		SQLiteStatement cntStmt = null;

		synchronized (databasePath) {
			try {
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READWRITE);

				cntStmt = db.compileStatement(
						"SELECT COUNT(*) FROM amspmq WHERE qid=?");
				cntStmt.bindLong(1, queueId);

				// A count beyond the int range would wrap when it is cast.
				result = (int) cntStmt.simpleQueryForLong();
			} finally {
				if (cntStmt != null) {
					cntStmt.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}

		return (result);
	}

	@Override
	public final byte[] get(int pos) {
		// A negative position returns null without opening the database.
		if (pos < 0) {
			return (null);
		}
		byte[] result = null;

		synchronized (databasePath) {
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READONLY);

				cursor = db.query("amspmq",
						MessageQueueSQLiteManager.messageColumns,
						queueWhere, null, null, null, "seq");

				// A position at or past the row count returns null; for example, with three queued
				// messages, get(3) returns null and get(0) returns the same message peek would.
				if (cursor.getCount() > pos) {
					cursor.moveToPosition(pos);
					// Column 1 holds the message blob, and column 0 is read as the seq value in
					// pop and remove.
					result = cursor.getBlob(1);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}

		return (result);
	}

	@Override
	public final byte[] pop() {
		synchronized (databasePath) {
			byte[] result = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READWRITE);

				// Reading the oldest row and deleting it happen in one transaction, so a failure
				// between them leaves the message queued.
				db.beginTransaction();

				try {
					cursor = db.query("amspmq",
							MessageQueueSQLiteManager.messageColumns,
							queueWhere, null, null, null, "seq");

					// -1 marks an empty queue, so nothing is deleted and null is returned.
					long id = -1L;

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						id = cursor.getLong(0);
						result = cursor.getBlob(1);
					}

					// The cursor is closed before the delete, and set to null so the finally block
					// does not close it a second time.
					cursor.close();
					cursor = null;

					if (id >= 0L) {
						db.delete("amspmq", "seq=" + id, null);
					}

					db.setTransactionSuccessful();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					db.endTransaction();
				}
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return (result);
		}
	}

	@Override
	public final byte[] peek() {
		byte[] result = null;

		synchronized (databasePath) {
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READONLY);

				// LIMIT 1 fetches only the oldest message, unlike get, which reads every row in
				// the queue.
				cursor = db.rawQuery("SELECT seq,message FROM amspmq "
						+ "WHERE qid=? " + "ORDER BY seq LIMIT 1",
						queueArgs);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					result = cursor.getBlob(1);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}

		return (result);
	}

	/**
	 * Deletes the oldest message without returning it, using the same transaction steps as pop; on
	 * an empty queue it does nothing.
	 */
	@Override
	public final void remove() {
		synchronized (databasePath) {
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READWRITE);

				db.beginTransaction();

				try {
					cursor = db.query("amspmq",
							MessageQueueSQLiteManager.messageColumns,
							queueWhere, null, null, null, "seq");

					long id = -1L;

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						id = cursor.getLong(0);
					}

					cursor.close();
					cursor = null;

					if (id >= 0L) {
						db.delete("amspmq", "seq=" + id, null);
					}

					db.setTransactionSuccessful();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					db.endTransaction();
				}
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
