/*
 * Maps objects of one type to a single SQLite table through subclass callbacks. The subclass's
 * setupSchema runs from the constructor and registers the table name, columns, constructor columns
 * and indexes. Those registrations then drive the CREATE statements, the column lists and the
 * WHERE and ORDER BY clauses. Reads query the constructor columns in registered order and hand
 * each row to construct through a CursorReader. Writes have map fill a CursorWriter whose
 * ContentValues are keyed by column name. Each operation takes its own connection from Database,
 * returns it in a finally block, and wraps SQLite and mapping failures in GelatoException.
 */
package ams.gelato.client.db;

import ams.gelato.GelatoException;
import ams.gelato.types.DateTime;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * T is the mapped object type and TID its key type: Integer, Long and Guid keys are treated as
 * managed, a Void key class skips the automatic key column, and any other key class gets neither
 * flag.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public abstract class DaoBase<T,TID>
{
	// Called once from the constructor, before the key check, to register the table, columns and
	// indexes. It runs before the subclass's own field initializers, so it should rely only on
	// this class's registration methods.
	protected abstract void setupSchema();
	// Builds one object from the current row; reader position n is the nth property registered
	// with addConstructorPropertyName.
	protected abstract T construct(CursorReader cursor) throws Exception;
	// Writes the object's properties into the writer by property name; the writer turns them into
	// column names.
	protected abstract void map(T object, CursorWriter target) throws Exception;

	protected abstract TID getId(T object);
	// Receives the row id SQLite returned, and is called only after insert for Integer or Long
	// keys.
	protected abstract void setId(T object, long value);

	protected Class<?> _objectClass;
	protected Class<?> _objectIdClass;

	protected String _databaseFileName;

	// _managedPk is true for Integer, Long and Guid keys; _pkIsInt is true for Integer and Long,
	// and makes insert drop a non-positive key and write back the generated row id.
	protected boolean _managedPk;
	protected boolean _pkIsInt;

	private String _tableName;
	private String _pkColumnName;
	
	// Maps property name to bracketed column name; the type and constraint maps are keyed by that
	// bracketed column name, so all three share the same column keys.
	private HashMap<String, String> _nameMap;
	private HashMap<String, String> _typeMap;
	private HashMap<String, String> _constraintMap;
	// Columns read by queries, in the order construct expects them.
	private ArrayList<String> _constructorColumnList;
	// Each entry lists the property names of one composite index.
	private ArrayList<String[]> _indexes;
	
	// Lazy caches of the column arrays, set back to null whenever a column is defined.
	private String[] _explicitColumnList;
	private String[] _columnList;

	public DaoBase(String databaseFileName, Class<T> clazz, Class<TID> idClazz)
	{
		this._objectClass = clazz;
		this._objectIdClass = idClazz;
		
		this._databaseFileName = databaseFileName;
		
		this._nameMap = new HashMap<String, String>();
		this._typeMap = new HashMap<String, String>();
		this._constraintMap = new HashMap<String, String>();
		this._constructorColumnList = new ArrayList<String>();
		this._indexes = new ArrayList<String[]>();
		this._explicitColumnList = null;
		this._columnList = null;
		
		// The schema must be registered before ensureIdDefined looks for a primary key constraint.
		setupSchema();

		ensureIdDefined();

		// Integer and Long both count as integer keys that SQLite can assign on insert; Guid keys
		// are managed but supplied by the caller.
		if (idClazz.equals(Integer.class)) {
			_managedPk = true;
			_pkIsInt = true;
		} else if (idClazz.equals(Long.class)) {
			_managedPk = true;
			_pkIsInt = true;
		} else if (idClazz.equals(Guid.class)) {
			_managedPk = true;
			_pkIsInt = false;
		} else {
			_managedPk = false;
			_pkIsInt = false;
		}
	}
	
	// Wraps the name in brackets unless it already starts with one, e.g. Person becomes [Person]
	// while [Person] stays as is; index naming later strips the first and last character.
	protected void setTableName(String tableName)
	{
		this._tableName = !tableName.startsWith("[")
				? "[" + tableName + "]"
				: tableName
				;
	}
	
	// Looks the property up in the name map, so its column must already be defined; an unknown
	// property adds nothing, so later properties take its position.
	protected void addConstructorPropertyName(String propertyName)
	{
		String cn = this._nameMap.get(propertyName);
		if (cn != null) {
			this._constructorColumnList.add(cn);
		}
	}
	
	// The key column takes the SQL type of the key class, e.g. Guid gives GUID and Long gives
	// INTEGER.
	protected void addPkColumnDefinition(String propertyName)
	{
		String columnName = propertyName;
		
		if (!columnName.startsWith("[")) {
			columnName = "[" + columnName + "]";
		}
		_pkColumnName = columnName;
		
		this.addColumnDefinition(
				propertyName,
				_pkColumnName,
				this._objectIdClass,
				"PRIMARY KEY NOT NULL");
	}
	
	protected void addColumnDefinition(String propertyName, Class<?> clazz, boolean nullable) 
	{
		this.addColumnDefinition(
				propertyName,
				propertyName,
				clazz, 
				nullable
				? "NULL"
				: "NOT NULL");
	}
	
	// The default is quoted as text, e.g. 0 gives NOT NULL DEFAULT('0').
	protected void addColumnDefinition(String propertyName, Class<?> clazz, String defaultValue)
	{
		this.addColumnDefinition(
				propertyName, 
				propertyName,
				clazz, 
				"NOT NULL DEFAULT('" + defaultValue + "')");
	}
	
	// Defining a property again overwrites its entries; any constraint containing PRIMARY KEY, in
	// any letter case, makes this column the key used by getById, update and delete.
	protected void addColumnDefinition(String propertyName, String columnName, Class<?> clazz, String constraint)
	{
		if (!columnName.startsWith("[")) {
			columnName = "[" + columnName + "]";
		}
		if (constraint.toUpperCase().contains("PRIMARY KEY")) {
			_pkColumnName = columnName;
		}
		
		this._nameMap.put(propertyName, columnName);
		this._typeMap.put(columnName, dataTypeAsStringFromClass(clazz));
		this._constraintMap.put(columnName, constraint);
		
		// Clearing the caches makes the next getColumnList rebuild from the current definitions.
		this._explicitColumnList = null;
		this._columnList = null;
	}
	
	protected void addIndex(String[] propertyList)
	{
		this._indexes.add(propertyList);
	}
	
	// For any key class other than Void, adds an [_autoId] Long key column when no registered
	// constraint mentions PRIMARY KEY.
	private void ensureIdDefined()
	{
		if (!this._objectIdClass.equals(Void.class)) {
			boolean idExists = false;
			for (String cv : this._constraintMap.values()) {
				if (cv.toUpperCase().contains("PRIMARY KEY")) {
					idExists = true;
					break;
				}
			}
			
			if (!idExists) {
				this.addColumnDefinition("_autoId", "[_autoId]", Long.class, "PRIMARY KEY NOT NULL");
			}
		}
	}

	// Matching uses equals, so enums are the only types recognised through subclassing; any
	// unlisted class falls back to TEXT.
	protected static String dataTypeAsStringFromClass(Class<?> clazz)
	{
		return
				clazz.equals(Integer.class)       ? "INTEGER"   :
				clazz.equals(Long.class)          ? "INTEGER"   :
				clazz.equals(Short.class)         ? "INTEGER"   :
				clazz.equals(Byte.class)          ? "INTEGER"   :
				Enum.class.isAssignableFrom(clazz)? "INTEGER"   :
				clazz.equals(Character.class)     ? "TEXT"      :
				clazz.equals(CharSequence.class)  ? "TEXT"      :
				clazz.equals(String.class)        ? "TEXT"      :
				clazz.equals(Boolean.class)       ? "BOOLEAN"   :
				clazz.equals(Float.class)         ? "NUMERIC"   :
				clazz.equals(Double.class)        ? "NUMERIC"   :
				clazz.equals(byte[].class)        ? "BLOB"      :
				clazz.equals(Guid.class)          ? "GUID"      :
				clazz.equals(DateTime.class)      ? "DATETIME"  :
				clazz.equals(DateTimeOffset.class)? "DATETIME"  :
				/* default */                             "TEXT"
				;
	}

	// In single-table mode the query's columns are taken to be exactly the constructor columns in
	// order, so positions map straight through. Otherwise columns are matched by name, which
	// allows extra or reordered columns. The cursor is read from its current position to the end
	// and is not closed here.
	protected ArrayList<T> fromCursor(Cursor c, boolean singleTableMode) throws Exception
	{
		ArrayList<T> result = new ArrayList<T>();

		CursorReader cr;
		if (singleTableMode) {
			cr = new CursorReader(c, this._constructorColumnList.size());
		} else {
			cr = new CursorReader(c, this._constructorColumnList);
		}
		
		while (c.moveToNext())
		{
			result.add(construct(cr));
		}

		return result;
	}

	// Generic queries
	// ===============
	public ArrayList<T> getAll() throws GelatoException
	{
		// A null clause, null arguments and null sort return every row in whatever order SQLite
		// chooses.
		return getByCriteria(null, null, null);
	}

	public ArrayList<T> find(SearchCriteria search) throws GelatoException
	{
		String whereC = null;
		String[] whereArgs = null;
		if (search != null) {
			// Clause and arguments come from the same criterion list, so each ? lines up with one
			// non-null value.
			whereC = getWhereFromCriteria(search);
			whereArgs = getValuesFromCriteria(search);
		}

		return getByCriteria(whereC, whereArgs, null);
	}
	
	public ArrayList<T> find(SortCriteria sort) throws GelatoException
	{
		String sortC = null;
		if (sort != null) {
			sortC =getOrderFromCriteria(sort);
		}
		
		return getByCriteria(null, null, sortC);
	}
	
	public ArrayList<T> find(SearchCriteria search, SortCriteria sort) throws GelatoException
	{
		String whereC = null;
		String sortC = null;
		String[] whereArgs = null;
		
		if (search != null) {
			whereC = getWhereFromCriteria(search);
			whereArgs = getValuesFromCriteria(search);
		}
		
		if (sort != null) {
			sortC = getOrderFromCriteria(sort);
		}
		
		return getByCriteria(whereC, whereArgs, sortC);
	}
	
	// Runs the table statement first, then one statement per index; IF NOT EXISTS makes repeat
	// calls leave existing objects untouched.
	public void createSchema() throws GelatoException
	{
		SQLiteDatabase db = Database.getConnection(_databaseFileName);
		try {
			for (String sql : buildTableCreateQuery()) {
				db.execSQL(sql);
			}
		} finally {
			Database.disposeConnection(db);
		}
	}

	public T getById(TID id) throws GelatoException
	{
		T result = null;

		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try
		{
			try {
				// The key is bound in its string form, e.g. a Guid through toString; only the
				// first matching row is read.
				Cursor c = db.query(_tableName, getColumnList(), _pkColumnName + "=?", new String[] {id.toString()}, null, null, null);
				try {
					if (c.moveToNext())
					{
						// A positional reader fits because the query selected getColumnList, which
						// is in constructor order.
						CursorReader cr = new CursorReader(c, this._constructorColumnList.size());
						result = construct(cr);								
					}
				} finally {
					c.close();
				}
			}
			catch (SQLiteException e) {
				// SQLiteException is caught first so database errors get their own message;
				// construct failures fall through to the general case.
				throw new GelatoException("Cannot access database", e);
			}
			catch (Exception e) {
				throw new GelatoException("Object construction failed", e);
			}
		} finally {
			Database.disposeConnection(db);
		}

		return result;
	}
	
	public boolean contains(TID id) throws GelatoException
	{
		boolean result;
		
		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try
		{
			// Only whether a row exists matters; the row values are not read.
			Cursor c = db.query(_tableName, getColumnList(), _pkColumnName + "=?", new String[] {id.toString()}, null, null, null);
			result = c.moveToNext();
			c.close();
		}
		catch (SQLiteException e) {
			throw new GelatoException("Cannot access database", e);
		} finally {
			Database.disposeConnection(db);
		}

		return result;
	}
	
	// A null search queries with no WHERE clause, so the result is true for any non-empty table.
	public boolean containsAny(SearchCriteria search) throws GelatoException
	{
		boolean result;
		
		String whereC = null;
		String[] whereArgs = null;
		if (search != null) {
			whereC = getWhereFromCriteria(search);
			whereArgs = getValuesFromCriteria(search);
		}

		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try
		{
			Cursor c = db.query(_tableName, getColumnList(), whereC, whereArgs, null, null, null);
			result = c.moveToNext();
			c.close();
		}
		catch (SQLiteException e) {
			throw new GelatoException("Cannot access database", e);
		} finally {
			Database.disposeConnection(db);
		}

		return result;
	}

	// Simple data access queries
	// ==========================
	public void insert(T object) throws GelatoException
	{
		// Created through this so the inner writer belongs to this DAO; map fills it by property
		// name.
		CursorWriter cw = this.new CursorWriter(_nameMap);
		try {
			this.map(object, cw);
		}
		catch (Exception e) {
			throw new GelatoException("Object mapping failed", e);
		}
		
		// Let SQLite assign the key when no positive integer id is set
		if (this._pkIsInt && ((Number)getId(object)).longValue() <= 0) {
			cw._values.remove(_pkColumnName);
		}
		
		long id;
		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try
		{
			try {
				// insertOrThrow returns the new row id, which for an integer primary key is the
				// key value itself.
				id = db.insertOrThrow(_tableName, null, cw.getValues());
			}
			catch (SQLiteException e) {
				throw new GelatoException("Cannot access database", e);
			}
		} finally {
			Database.disposeConnection(db);
		}
		
		// Only integer keys are written back; a Guid key keeps the caller's value.
		if (this._pkIsInt) {
			this.setId(object, id);
		}
	}
	
	public void update(T object) throws GelatoException
	{
		CursorWriter cw = this.new CursorWriter(_nameMap);
		try
		{
			this.map(object, cw);
		} catch (Exception e) {
			throw new GelatoException("Object mapping failed", e);
		}
		
		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try
		{
			try {
				// Every mapped column is written, and the row is matched by the object's id in
				// string form; a missing row updates nothing and raises no error.
				db.update(_tableName, cw.getValues(), _pkColumnName + "=?", new String[] {getId(object).toString()});
			}
			catch (SQLiteException e) {
				throw new GelatoException("Cannot access database", e);
			}
		} finally {
			Database.disposeConnection(db);
		}
	}
	
	public void delete(T object) throws GelatoException
	{
		deleteById(getId(object));
	}
	
	public void deleteById(TID id) throws GelatoException
	{
		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try
		{
			try {
				// An id with no matching row deletes nothing and raises no error.
				db.delete(_tableName, _pkColumnName + "=?", new String[] {id.toString()});
			}
			catch (SQLiteException e) {
				throw new GelatoException("Cannot access database", e);
			}
		} finally {
			Database.disposeConnection(db);
		}
	}
	
	public void delete(SearchCriteria search) throws GelatoException
	{
		String whereC = null;
		String[] whereArgs = null;
		if (search != null) {
			whereC = getWhereFromCriteria(search);
			whereArgs = getValuesFromCriteria(search);
		}
		
		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try {
			// A null search passes a null WHERE clause, which deletes every row just as deleteAll
			// does.
			db.delete(_tableName, whereC, whereArgs);
		}
		catch (SQLiteException e) {
			throw new GelatoException("Cannot access database", e);
		} finally {
			Database.disposeConnection(db);
		}
	}

	public void deleteAll() throws GelatoException
	{
		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try {
			db.delete(_tableName, null, null);
		}
		catch (SQLiteException e) {
			throw new GelatoException("Cannot access database", e);
		} finally {
			Database.disposeConnection(db);
		}
	}

	protected ArrayList<T> getByCriteria(String where, String[] whereArgs, String sort) throws GelatoException
	{
		ArrayList<T> result = null;
		SQLiteDatabase db = Database.getConnection(this._databaseFileName);
		try {
			try {
				Cursor c = db.query(_tableName, getColumnList(),
							where,
							whereArgs,
							null, null,	sort);
				try {
					// Single-table mode fits because the query selected getColumnList in
					// constructor order.
					result = fromCursor(c, true);
				} finally {
					c.close();
				}
			}
			catch (SQLiteException e) {
				throw new GelatoException("Cannot access database", e);
			}
			catch (Exception e) {
				throw new GelatoException("Object construction failed", e);
			}
		} finally {
			Database.disposeConnection(db);
		}
		
		return result;
	}

	// Schema creation and management
	// ==============================
	protected ArrayList<String> buildTableCreateQuery()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(this._tableName);
		sql.append("(");
		
		boolean comma = false;
		// Column order follows HashMap iteration, not the order of definition; reads name their
		// columns explicitly, so this order does not affect them. Each entry looks like [id]
		// INTEGER PRIMARY KEY NOT NULL.
		for (String cn : this._typeMap.keySet()) {
			if (comma) {
				sql.append(",");
			}
			comma = true;
			
			sql.append(cn);
			sql.append(" ");
			sql.append(this._typeMap.get(cn));
			
			sql.append(" ");
			sql.append(this._constraintMap.get(cn));
		}
		
		sql.append(");");
		result.add(sql.toString());
		
		// Example: table [Person] with properties lastName and firstName gives CREATE INDEX IF NOT
		// EXISTS [index_Person_lastName_firstName] ON [Person]([lastName],[firstName]); the index
		// name uses property names and the column list uses mapped column names.
		for (String[] pnn : this._indexes) {
			sql.setLength(0);
			sql.append("CREATE INDEX IF NOT EXISTS [index_");
			sql.append(this._tableName.substring(1, this._tableName.length() - 1));
			
			for (String pn : pnn) {
				sql.append("_");
				sql.append(pn);
			}
			sql.append("] ON ");
			sql.append(this._tableName);
			sql.append("(");
			
			comma = false;
			for (String pn : pnn) {
				if (comma) {
					sql.append(",");
				}
				comma = true;
				
				sql.append(_nameMap.get(pn));
			}
			sql.append(");");
			
			result.add(sql.toString());
		}
		
		return result;
	}

	// DB Helpers
	// ==========
	protected String[] getColumnList()
	{
		// Built once from the constructor columns and then reused; callers get the shared array,
		// so they must not change it.
		if (this._columnList == null)
		{
			_columnList = new String[this._constructorColumnList.size()];
			int idx = 0;
			for (String cn : this._constructorColumnList) {
				_columnList[idx] = cn;
				idx++;
			}
		}

		return this._columnList;
	}
	
	// Same as getColumnList, but each name is qualified with the table, e.g. [Person].[name].
	protected String[] getExplicitColumnList()
	{
		if (this._explicitColumnList == null)
		{
			_explicitColumnList = new String[this._constructorColumnList.size()];
			int idx = 0;
			for (String cn : this._constructorColumnList) {
				_explicitColumnList[idx] = this._tableName + "." + cn;
				idx++;
			}
		}

		return this._explicitColumnList;
	}

	// The clause is cached on the criteria object, so once it is built, later changes to that
	// object's criterion list are not seen.
	protected String getWhereFromCriteria(SearchCriteria criteria)
	{
		if (criteria.whereClause == null) {
			StringBuilder result = new StringBuilder();
			boolean link = false;

			// Example: name EQUAL Ann and age GREATER 30 give [name]=? AND [age]>? with arguments
			// Ann and 30; name EQUAL null gives [name] IS NULL and adds no argument.
			for (SearchCriteria.SearchCriterion sc : criteria.criteria) {
				if (link) {
					result.append(" AND ");
				}
				link = true;

				result.append(this._nameMap.get(sc.propertyName));
				switch (sc.operation) {
				case SearchCriteria.EQUAL:
					if (sc.value == null) {
						result.append(" IS NULL");
					}
					else {
						result.append("=?");
					}
					break;
				case SearchCriteria.NOT_EQUAL:
					if (sc.value == null) {
						result.append(" IS NOT NULL");
					}
					else {
						result.append("<>?");
					}
					break;
				case SearchCriteria.LIKE:
					if (sc.value != null) {
						result.append(" LIKE ?");
					}
					break;
				case SearchCriteria.LESS:
					if (sc.value != null) {
						result.append("<?");
					}
					break;
				case SearchCriteria.LESS_OR_EQUAL:
					if (sc.value != null) {
						result.append("<=?");
					}
					break;
				case SearchCriteria.GREATER:
					if (sc.value != null) {
						result.append(">?");
					}
					break;
				case SearchCriteria.GREATER_OR_EQUAL:
					if (sc.value != null) {
						result.append(">=?");
					}
					break;
				}
			}

			criteria.whereClause = result.toString();
		}

		return criteria.whereClause;
	}

	// Collects the string form of each non-null value in criterion order, matching the ? marks
	// from getWhereFromCriteria; the result is cached on the criteria as well.
	protected String[] getValuesFromCriteria(SearchCriteria criteria)
	{
		if (criteria.argumentList == null) {
			ArrayList<String> result = new ArrayList<String>(criteria.criteria.size());

			for (SearchCriteria.SearchCriterion sc : criteria.criteria) {
				if (sc.value != null) {
					result.add(sc.value.toString());
				}
			}

			criteria.argumentList = new String[result.size()];
			criteria.argumentList = result.toArray(criteria.argumentList);
		}

		return criteria.argumentList;
	}
	
	// Example: lastName ascending then age descending gives [lastName] ASC,[age] DESC; cached like
	// the WHERE clause.
	protected String getOrderFromCriteria(SortCriteria criteria)
	{
		if (criteria.orderClause == null) {
			StringBuilder result = new StringBuilder();
			boolean comma = false;
			
			for (SortCriteria.SortCriterion sc : criteria.criteria) {
				if (comma)
					result.append(",");
				comma = true;

				result.append(_nameMap.get(sc.propertyName));
				result.append(sc.ascending ? " ASC" : " DESC");
			}
			
			criteria.orderClause = result.toString();
		}
		
		return criteria.orderClause;
	}

	// Collects values keyed by column name for insert and update; each put looks the property up
	// in the DAO's name map.
	public class CursorWriter
	{
		private HashMap<String, String> _nameMap;
		private ContentValues _values;
		
		public CursorWriter(HashMap<String,String> nameMap) {
			this._nameMap = nameMap;
			this._values = new ContentValues();
		}
		
		/**
		 * Clearing lets one writer be reused for another object.
		 */
		public void reset() {
			_values.clear();
		}
		
		public ContentValues getValues() {
			return _values;
		}

		public void put(String propertyName, int value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		public void put(String propertyName, long value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		public void put(String propertyName, short value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		public void put(String propertyName, byte value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		/**
		 * Character and CharSequence values are stored through toString.
		 */
		public void put(String propertyName, Character value) {
			_values.put(_nameMap.get(propertyName), value.toString());
		}
		public void put(String propertyName, CharSequence value) {
			_values.put(_nameMap.get(propertyName), value.toString());
		}
		public void put(String propertyName, String value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		public void put(String propertyName, boolean value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		public void put(String propertyName, float value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		public void put(String propertyName, double value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		public void put(String propertyName, byte[] value) {
			_values.put(_nameMap.get(propertyName), value);
		}
		/**
		 * Guids are stored as their string form and DateTime as its tick count, which getGuid and
		 * getDateTime read back.
		 */
		public void put(String propertyName, Guid value) {
			_values.put(_nameMap.get(propertyName), value.toString());
		}
		public void put(String propertyName, DateTime value) {
			_values.put(_nameMap.get(propertyName), value.getTicks());
		}
	}

	// Reads the current cursor row by constructor position; _columnIndices[pos] holds the cursor
	// column for position pos.
	public class CursorReader
	{
		private Cursor _cursor;
		private int[] _columnIndices;

		/**
		 * Example: cursor columns [b],[a] with constructor list [a],[b] give indices {1,0}; cursor
		 * columns missing from the list are ignored, and list entries missing from the cursor keep
		 * index 0.
		 */
		public CursorReader(Cursor c, ArrayList<String> constructorColumnList)
		{
			this._cursor = c;
			this._columnIndices = new int[constructorColumnList.size()];

			int pos;
			int idx = 0;
			for (String cn : c.getColumnNames()) {
				pos = constructorColumnList.indexOf(cn);
				if (pos >= 0) {
					this._columnIndices[pos] = idx;
				}
				idx++;
			}
		}
		
		/**
		 * Identity mapping, e.g. size 3 gives {0,1,2}, for cursors whose columns are the
		 * constructor columns in order.
		 */
		public CursorReader(Cursor c, int linearListSize)
		{
			this._cursor = c;
			this._columnIndices = new int[linearListSize];

			for(int idx = linearListSize - 1; idx >= 0; idx--) {
				this._columnIndices[idx] = idx;
			}
		}
		
		/**
		 * Each getter returns null for an SQL NULL rather than the cursor's default value.
		 */
		public Integer getInt(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getInt(_columnIndices[pos]);
		}
		public Long getLong(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getLong(_columnIndices[pos]);
		}
		public Short getShort(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getShort(_columnIndices[pos]);
		}
		/**
		 * Read as a short and narrowed to byte, so values outside -128 to 127 wrap around.
		 */
		public Byte getByte(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: (byte)_cursor.getShort(_columnIndices[pos]);
		}
		/**
		 * Only the first character of the stored text is returned.
		 */
		public Character getChar(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getString(_columnIndices[pos]).charAt(0);
		}
		public CharSequence getCharSequence(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getString(_columnIndices[pos]);
		}
		public String getString(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getString(_columnIndices[pos]);
		}
		/**
		 * Any non-zero integer reads as true, e.g. 2 gives true and 0 gives false.
		 */
		public Boolean getBoolean(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: (_cursor.getInt(_columnIndices[pos]) != 0
							? true
							: false);
		}
		public Float getFloat(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getFloat(_columnIndices[pos]);
		}
		public Double getDouble(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getDouble(_columnIndices[pos]);
		}
		public byte[] getBlob(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: _cursor.getBlob(_columnIndices[pos]);
		}
		public Guid getGuid(int pos) {
			return _cursor.isNull(_columnIndices[pos])
					? null
					: new Guid(_cursor.getString(_columnIndices[pos]));
		}
		public DateTime getDateTime(int pos) {
			return _cursor.isNull(_columnIndices[pos]) 
					? null
					: new DateTime(_cursor.getLong(_columnIndices[pos]));
		}
	}
}
