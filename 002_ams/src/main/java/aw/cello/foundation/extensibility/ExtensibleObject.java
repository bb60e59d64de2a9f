/*
 * Provides an abstract base for model objects that carries identity and audit data (id, creator,
 * modifier, their dates, version, deleted flag, external id, class name) plus a map of named
 * extension field values. Dates and GUIDs each keep a cached object beside a raw backing form,
 * either a tick pair or a string, and the getters rebuild the cached object from that form.
 * serialize writes a fixed-order binary record that the four-argument deserialize reads back,
 * field by field, into a target object, while subclasses supply the abstract deserialize entry
 * points. copy and the copy constructor duplicate state between instances, and the string-keyed
 * property methods expose a fixed set of names.
 */
package aw.cello.foundation.extensibility;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;
import ams.gelato.types.TimeSpan;

import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.extensibility.values.FieldValue;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must implement both abstract deserialize overloads; the one-argument
 * deserialize(BinaryReader) delegates to the three-argument form.
 */
public abstract class ExtensibleObject implements ISerializable {
		/**
		 * Always 0 at this level.
		 */
		public long getDTOId() {
			return 0L;
		}

		/**
		 * Stays null until getExtensionValues, setExtensionValues or copy assigns it, so
		 * getExtensionValuesInMemory can return null.
		 */
		private HashMap<String, FieldValue> _extensionValues = null;
		protected String _className;
		
		public String getClassName() { return _className; }
		public void setClassName(String name) { _className = name; }
		
		/**
		 * Shares the _className field with getClassName and setClassName, so setting either name
		 * overwrites the other.
		 */
		public String getSpecializationClass() { return _className; }
		public void setSpecializationClass(String value) { _className = value; }
		
		public String _externalId;
		public String getExternalId() {
			return _externalId;
		}
		public void setExternalId(String id) {
			_externalId = id;
		}
		
		public Boolean _wasPruned = false;
		public Boolean getWasPruned() { return _wasPruned; }
		public void setWasPruned(Boolean pruned) { _wasPruned = pruned; }
		
		/**
		 * Cached date, backed by its ticks and offset ticks; the getter rebuilds the cached date
		 * from those longs when the cache is null.
		 */
		DateTimeOffset _createdDate;
		private long _createdDate_DTTicks;
		private long _createdDate_OSTicks;
		public DateTimeOffset getCreatedDate() {
			// Zero date ticks yield DateTimeOffset(0, 0) and the offset ticks are ignored, so
			// after setCreatedDate(null) the getter returns a zero date rather than null.
			if (_createdDate == null) {
				if (_createdDate_DTTicks == 0)
					_createdDate = new DateTimeOffset(0, 0);
				else
					_createdDate = new DateTimeOffset(_createdDate_DTTicks, _createdDate_OSTicks);
			}
			return _createdDate;
		}
		/**
		 * Null clears both tick fields to 0 and the cache to null, which makes the next get return
		 * the zero date.
		 */
		public void setCreatedDate(DateTimeOffset date) {
			if (date != null) {
				_createdDate_DTTicks = date.getTicks();
				_createdDate_OSTicks = date.getOffset().getTicks();
			}
			else {
				_createdDate_DTTicks = 0; _createdDate_OSTicks = 0;
			}
			_createdDate = date;
		}
		
		DateTimeOffset _modifiedDate;
		private long _modifiedDate_DTTicks;
		private long _modifiedDate_OSTicks;
		
		/**
		 * Same lazy rebuild as getCreatedDate, including the zero-date result after a null set.
		 */
		public DateTimeOffset getModifiedDate() {
			if (_modifiedDate == null) {
				if (_modifiedDate_DTTicks == 0)
					_modifiedDate = new DateTimeOffset(0, 0);
				else
					_modifiedDate = new DateTimeOffset(_modifiedDate_DTTicks, _modifiedDate_OSTicks);
			}
			return _modifiedDate;
		}
		
		public void setModifiedDate(DateTimeOffset date) {
			if (date != null) {
				_modifiedDate_DTTicks = date.getTicks();
				_modifiedDate_OSTicks = date.getOffset().getTicks();
			}
			else {
				_modifiedDate_DTTicks = 0; _modifiedDate_OSTicks = 0;
			}
			_modifiedDate = date;
		}
		
		protected Boolean _isDeleted = false;
		public Boolean getIsDeleted() {
			return _isDeleted;
		}
		public void setIsDeleted(Boolean deleted) {
			_isDeleted = deleted;
		}
		
		/**
		 * A fresh random id is created per instance; _id_DBString is initialised after it because
		 * field initialisers run in textual order.
		 */
		protected Guid _id = Guid.newGuid();
			protected String _id_DBString = _id.toString();
			public Guid getId() {
				// Whenever the string is non-null, the id is reparsed on every call, so each call
				// returns a new Guid instance; after setId(null) the string is null and the getter
				// returns null.
				if (_id_DBString != null)
					_id = new Guid(_id_DBString);
				
				return _id;
			}
			public void setId(Guid id) {
				if (id != null)
					_id_DBString = id.toString();
				else
					_id_DBString = null;
				
				_id = id;
			}
		
		/**
		 * Starts as the empty GUID with its string form kept alongside.
		 */
		protected Guid _createdBy = Guid.empty();
			protected String _createdBy_DBString = _createdBy.toString();
						
			public Guid getCreatedBy() {
				// Reparses only when the cached value is null or empty, so a non-empty cached GUID
				// is returned as is; after setCreatedBy(null) both forms are null and null is
				// returned.
				if (_createdBy == null || _createdBy.equals(Guid.empty()))
					if (_createdBy_DBString != null)
						_createdBy = new Guid(_createdBy_DBString);
				
				return _createdBy;
			}
			public void setCreatedBy(Guid by) {
				if (by != null)
					_createdBy_DBString = by.toString();
				else
					_createdBy_DBString = null;
				
				_createdBy = by;
			}
		
		protected Guid _modifiedBy = Guid.empty();
			protected String _modifiedBy_DBString = _modifiedBy.toString();
			
			/**
			 * Same rule as getCreatedBy: the string form is consulted only when the cached value
			 * is null or empty.
			 */
			public Guid getModifiedBy() {
				if (_modifiedBy == null || _modifiedBy.equals(Guid.empty()))
					if (_modifiedBy_DBString != null)
						_modifiedBy = new Guid(_modifiedBy_DBString);
				
				return _modifiedBy;
			}
			
			public void setModifiedBy(Guid by) {
				if (by != null)
					_modifiedBy_DBString = by.toString();
				else
					_modifiedBy_DBString = null;
				
				_modifiedBy = by;
			}
		
		protected int _version;
		public int getVersion() {
			return _version;
		}
		public void setVersion(int version) {
			_version = version;
		}
		
		public HashMap<String, FieldValue> getExtensionValuesInMemory() { return _extensionValues; }
		
		
		/**
		 * On first call this allocates the map; the local list is null, so no entries are added
		 * and the map starts empty.
		 */
		public HashMap<String, FieldValue> getExtensionValues() {
			if (_extensionValues == null) {
					_extensionValues = new HashMap<String, FieldValue>();
					List<FieldValue> extensionValues = null;
					if (extensionValues != null)
						for (FieldValue val : extensionValues)
						{
							Field field = val.getField();
							if (field != null)
							{
								FieldValue extensionFieldValue =
									field.createFieldValueFromBase(val);
								_extensionValues.put(val.getExtensionFieldName(), extensionFieldValue);
							}
						}
			}

			return _extensionValues;
		}
		
		public void setExtensionValues(HashMap<String, FieldValue> values) {
			_extensionValues = values;
		}
		//
		// Constructor
		//
		public ExtensibleObject() { }
		/**
		 * this() runs first and creates a random id, which setId then replaces with the other
		 * object's id.
		 */
		public ExtensibleObject (ExtensibleObject other) {
			this();
			
					if (other != null) {
						setId(other.getId());
						// The new HashMap holds the same FieldValue references as the source map,
						// not clones, unlike copy.
						setExtensionValues(new HashMap<String, FieldValue>(other.getExtensionValues()));
						setSpecializationClass(other.getSpecializationClass());
						setModifiedDate(other.getModifiedDate());
						setCreatedDate(other.getCreatedDate());
						setModifiedBy(other.getModifiedBy());
						setCreatedBy(other.getCreatedBy());
						setVersion(other.getVersion());
						setIsDeleted(other.getIsDeleted());
						setExternalId(other.getExternalId());
					}
		}
		//
		// Public Members
		//
		public void SetDeleted() {
			setIsDeleted(true);
			setModifiedDate(DateTimeOffset.now());
		}
		/***** Serialization Methods ********/
			public abstract ISerializable deserialize(byte[] data) throws Exception;
			
			public abstract ISerializable deserialize(BinaryReader r, RefInt index, DeserializationContext c) throws Exception;
			
			public byte[] toByteArray() throws Exception { return null; }
					
			public void setRef(Object child, int id) { }
					
			public void setRef(Object child, int id, int prop) { }
		
			public Object createObservableList() {
				return new ObservableList<>();
			}
			
			public void serialize(BinaryWriter w) throws Exception {
				serialize(w, new SerializationContext());
			}
			
			/**
			 * The record order is: class-name flag and name, created ticks and offset ticks,
			 * creator GUID, modified ticks and offset ticks, modifier GUID, version, deleted byte,
			 * external-id flag byte and string, entry count, sorted entries, and a trailing int.
			 */
			public void serialize(BinaryWriter w, SerializationContext c) throws Exception {
				
				if (getClassName() != null)
				{
					w.writeBoolean(true);
					w.writeString(getClassName());
				}
				else
				{
					w.writeBoolean(false);
				}
				// The getter call fills the cached date from its ticks, so the next line never
				// dereferences a null cache through a null date.
				getCreatedDate();
				w.write(_createdDate.getTicks());
				w.write(_createdDate.getOffset().getTicks());
				
				getCreatedBy();
				w.write(_createdBy.toByteArray());
				
				getModifiedDate();
				w.write(_modifiedDate.getTicks());
				w.write(_modifiedDate.getOffset().getTicks());
				
				getModifiedBy();
				w.write(_modifiedBy.toByteArray());
				
				w.write(_version);
				w.writeByte(_isDeleted ? 1 : 0);
				w.writeByte(_externalId != null ? 1 : 0);
				if (_externalId != null)
				{
					w.write(_externalId);
				}
				// This makes sure the map exists, so size() works even before any extension value
				// was set.
				getExtensionValues();
				w.write(_extensionValues.size());
				Object[] keyList = _extensionValues.keySet().toArray();
				
				// Sorting makes the entry order independent of HashMap iteration; keys {"b","a"}
				// are always written as "a" then "b".
				Arrays.sort(keyList);

				for (int i = 0; i < keyList.length; i++) {
					String key = (String)keyList[i];
					w.write(key);
					FieldValue value = _extensionValues.get(key);
					// A missing FieldValue or a null value writes only the false marker, with no
					// type name or body.
					if (value == null || value.getValue() == null) {
						w.write(false);
					}
					else {
						w.write(true);
						
						// The field's type name precedes the value body.
						w.write(value.getField().getFieldOf());
						
						value.serialize(w, c);
					}
				}
				// the trailing value that deserialize reads
				w.writeInt(0);
			}
			
			/**
			 * Starts at index 0 with a fresh context and hands off to the subclass's
			 * three-argument deserialize.
			 */
			public ISerializable deserialize(BinaryReader r) throws Exception {
				RefInt index = new RefInt(0);
				return (ExtensibleObject) deserialize(r, index, new DeserializationContext());
			}
			
			/**
			 * Reads the record in the exact order serialize writes it, assigning each value to the
			 * given object rather than to this.
			 */
			public void deserialize(BinaryReader r, RefInt index,
					DeserializationContext c, ExtensibleObject extensibleObject) throws Exception {
				
				Boolean isSpecialization = r.readBoolean();
				if (isSpecialization) {
					extensibleObject.setSpecializationClass(r.readString());	
				}
				
				 // The second long becomes the offset as a TimeSpan, mirroring the offset ticks
				 // written by serialize.
				 extensibleObject.setCreatedDate(new DateTimeOffset(r.readLong(), new TimeSpan(r.readLong())));
				 // Each GUID is read as a fixed 16 bytes.
				 extensibleObject.setCreatedBy(new Guid(r.readByteArray(16)));
				 
				 extensibleObject.setModifiedDate(new DateTimeOffset(r.readLong(), new TimeSpan(r.readLong())));
				 extensibleObject.setModifiedBy(new Guid(r.readByteArray(16)));
				 
				 extensibleObject.setVersion(r.readInt());
				 // Only a byte equal to 1 means deleted; any other value reads as not deleted.
				 extensibleObject.setIsDeleted(r.readByte() == 1);
				 if (r.readByte() == 1) {
					 extensibleObject.setExternalId(r.readString());
				 }
				int valueCount = r.readInt();
				
				for (int i = 0; i < valueCount; i++)
				{
					String key = r.readString();
					
					Boolean hasValue = r.readBoolean();
					// Entries written with a false marker are skipped and add nothing to the
					// object.
					if (hasValue == true) {
						index = deserializeField(r, index, c, extensibleObject, key);
					}
				}
				
				// trailing value is read and discarded
				r.readInt();
		
			}


			// Reads the extension type name and instantiates that type; failures are ignored.
			private static RefInt deserializeField(BinaryReader r, RefInt index,
					DeserializationContext c, ExtensibleObject extensibleObject, String key) throws Exception {
				
				// The name read here is appended to the aw.extended.model package, and the class's
				// public no-argument constructor is invoked; the instance is not kept, and index
				// is returned unchanged.
				String extensionOf = r.readString();

				try {
					Class<?> __oCelloDtoBaseType = Class.forName("aw.extended.model." + extensionOf); 
	    			Constructor<?> ctor = __oCelloDtoBaseType.getConstructor();
	    			ctor.newInstance();
				} catch (Exception e) {}
				return index;
			}

			private Object getItemForValue(Object domain, String value) {
				return null;
			}
			
			/**
			 * Names match case-sensitively, and unknown names, including "This", are silently
			 * ignored; a value of the wrong type throws ClassCastException from the cast.
			 */
			public void setProperty(String name, Object value) throws RuntimeException
			{
				if( name.equals("Id")){
					setId((Guid)value);
				}else if( name.equals("ExternalId")){
					setExternalId((String)value);
				}else if( name.equals("CreatedBy")){
					setCreatedBy((Guid)value);
				}else if( name.equals("CreatedDate")){
					setCreatedDate((DateTimeOffset)value);
				}else if( name.equals("IsDeleted")){
					setIsDeleted((Boolean)value);
				}else if( name.equals("ModifiedBy")){
					setModifiedBy((Guid)value);
				}else if( name.equals("ModifiedDate")){
					setModifiedDate((DateTimeOffset)value);
				}
			}
			/**
			 * "This" returns the object itself; any unrecognised name returns null.
			 */
			public Object getProperty( String name ) throws RuntimeException{
				Object retVal = null;
				retVal = this;
				if( name.equals("Id")){
				retVal = getId();
				}
				else if( name.equals("This")){
				retVal = this;
				}
				else if( name.equals("ExternalId")){
				retVal = getExternalId();
				}
				else if( name.equals("CreatedBy")){
				retVal = getCreatedBy();
				}
				else if( name.equals("CreatedDate")){
				retVal = getCreatedDate();
				}
				else if( name.equals("IsDeleted")){
				retVal = getIsDeleted();
				}
				else if( name.equals("ModifiedBy")){
				retVal = getModifiedBy();
				}
				else if( name.equals("ModifiedDate")){
				retVal = getModifiedDate();
				}
				else {
				retVal = null;
				}
				
				return retVal;
			}
			/**
			 * Accepts the same eight names that getProperty resolves.
			 */
			public Boolean hasProperty(String name){
				if( name.equals("Id")){
				return true;
				}
				else if( name.equals("This")){
				return true;
				}
				else if( name.equals("ExternalId")){
				return true;
				}
				else if( name.equals("CreatedBy")){
				return true;
				}
				else if( name.equals("CreatedDate")){
				return true;
				}
				else if( name.equals("IsDeleted")){
				return true;
				}
				else if( name.equals("ModifiedBy")){
				return true;
				}
				else if( name.equals("ModifiedDate")){
				return true;
				}
				
				return false;
			}
			public void setIndexedProperty(String name, int index, Object value) throws RuntimeException {
				
			}
			public Object getIndexedProperty(String name, int index) throws RuntimeException {
				return null;
			}

			/**
			 * copy reads from its argument into this object, so syncTo overwrites this instance's
			 * state with newInstance's.
			 */
			public void syncTo(ExtensibleObject newInstance) {
				copy(newInstance);
			}

			/**
			 * Audit fields, with both caches and backing forms, the version, external id and class
			 * name are taken from other; the id and _wasPruned are not copied.
			 */
			public void copy(ExtensibleObject other) {
				_createdDate = other._createdDate;
				_createdDate_DTTicks = other._createdDate_DTTicks;
				_createdDate_OSTicks = other._createdDate_OSTicks;
				_modifiedDate = other._modifiedDate;
				_modifiedDate_DTTicks = other._modifiedDate_DTTicks;
				_modifiedDate_OSTicks = other._modifiedDate_OSTicks;
				_isDeleted = other._isDeleted;
				_modifiedBy = other._modifiedBy;
				_modifiedBy_DBString = other._modifiedBy_DBString;
				_createdBy = other._createdBy;
				_createdBy_DBString = other._createdBy_DBString;
				_version = other._version;
				setExternalId(other.getExternalId());
				
				setClassName(other.getClassName());
				setSpecializationClass(other.getSpecializationClass());
				
				if (other != null)
				{
					
					HashMap<String, FieldValue> remote = other.getExtensionValues();
					if (remote != null)
					{
						HashMap<String, FieldValue> local = new HashMap<String, FieldValue>(remote.size());
						for (String key : remote.keySet())
						{
							FieldValue value = null;
							try {
								value = remote.get(key);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Entries with a null FieldValue or a null value are dropped and the
							// rest are cloned; a source with keys a=null and b=5 yields a map
							// holding only b.
							if (value != null && value.getValue() != null)
								local.put(key, (FieldValue)value.clone());
						}
						setExtensionValues(local);
					}
					else
					{
						setExtensionValues(new HashMap<String, FieldValue>(0));
					}
				}
				else
				{
					setExtensionValues(new HashMap<String, FieldValue>(0));
				}
			}

			/**
			 * Equality rests only on the id, compared with Guid.equals, because getId may return a
			 * new Guid instance on each call.
			 */
			@Override
			public boolean equals(Object obj) {
				if (!(obj instanceof ExtensibleObject))
					return false;
				
				return this.getId().equals(((ExtensibleObject)obj).getId());
			}

			@Override
			public int hashCode() {
				// Hashes the same id that equals compares, so equal objects share a hash code.
				return getId().hashCode();
			}

			
}
