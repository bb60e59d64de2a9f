/*
 * Holds one stored value of an extension field: the raw object, a string form, a binary blob, the
 * id of a referenced object and the id of the object being extended. Each Guid is kept twice, as a
 * Guid and as its string, and the getters rebuild the Guid from the string when it is missing or
 * empty. setField copies the field's name and owning class name into the value, so those two
 * strings follow the field. Copies keep the source's id.
 */
package aw.cello.foundation.extensibility.values;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;
import ams.gelato.types.Guid;

import aw.cello.foundation.extensibility.fields.Field;

public class FieldValue {

	protected byte[] _blobData;
	public byte[] getBlobData() {
		return _blobData;
	}
	public void setBlobData( byte[] data ) {
		_blobData = data;
	}
	
	protected Guid _referencedObjectId;
	protected String _referencedObjectId_DBString;
	/**
	 * Rebuilds the Guid from its string form when the Guid is null or equals Guid.empty() and a
	 * string is present; otherwise returns the Guid as it stands, which may be null.
	 */
	public Guid getReferencedObjectId() {
		if ( ( _referencedObjectId == null 
				|| _referencedObjectId.equals( Guid.empty() ) ) 
			&& _referencedObjectId_DBString != null ) {
			_referencedObjectId = new Guid( _referencedObjectId_DBString );
		}
		return _referencedObjectId;
	}
	/**
	 * Keeps the string form in step with the Guid; passing null clears both.
	 */
	public void setReferencedObjectId( Guid objectId ) {
		if ( objectId != null ) {
			_referencedObjectId_DBString = objectId.toString();
		} else {
			_referencedObjectId_DBString = null;
		}
		_referencedObjectId = objectId;
	}

	public String getExtensionFieldName() {
		return _extensionFieldName;
	}
	public void setExtensionFieldName( String fieldName ) {
		_extensionFieldName = fieldName;
	}
	
	public String getSpecializationClassName() {
		return _specializationClassName;
	}
	public void setSpecializationClassName( String className ) {
		_specializationClassName = className;
	}
	
	public String getStringValue() {
		return _stringValue;
	}
	public void setStringValue( String value ) {
		_stringValue = value;
	}
	
	  /**
	   * Gets/Sets the value of the field
	   */
	public Object getValue() {
		return _value;
	}
	public void setValue( Object value ) {
		_value = value;
	}	  
	
	  /**
	   * Gets/Sets the field for the value
	   */
	public Field getField() {
		return _field; 
	}
	/**
	 * field must not be null, because its name and fieldOf are read at once; they overwrite any
	 * extension field name and class name set earlier.
	 */
	public void setField( Field field ) {
		_field = field;
		_extensionFieldName = field.getName();
		_specializationClassName = field.getFieldOf();
	}
	
	protected String _stringValue;
	protected Object _value;
	protected Field _field;
	
	protected String _extensionFieldName;
	protected String _specializationClassName;
	
	protected Guid _extendingObjectId;
	protected String _extendingObjectId_DBString;
	/**
	 * Same lazy rebuild from the string form as the referenced object id.
	 */
	public Guid getExtendingObjectId() {
		if ( ( _extendingObjectId == null 
				|| _extendingObjectId.equals( Guid.empty() ) ) 
			&& _extendingObjectId_DBString != null ) {
			_extendingObjectId = new Guid( _extendingObjectId_DBString );
		}
		return _extendingObjectId;
	}
	public void setExtendingObjectId( Guid objectId ) {
		if ( objectId != null ) {
			_extendingObjectId_DBString = objectId.toString();
		} else {
			_extendingObjectId_DBString = null;
		}
		_extendingObjectId = objectId;
	}
	
	protected Guid _id;
	protected String _id_DBString;
	/**
	 * Same rebuild; the copy constructor depends on it, since it sets only the string and leaves
	 * _id null.
	 */
	public Guid getId() {
		if ( ( _id == null || _id.equals( Guid.empty() ) ) && _id_DBString != null ) {
			_id = new Guid( _id_DBString );
		}
		return _id;
	}
	public void setId( Guid id ) {
		if ( id != null ) {
			_id_DBString = id.toString();
		} else {
			_id_DBString = null;
		}
		
		_id = id;
	}
	
	/**
	 * Each new value gets a fresh Guid as its id, stored in both forms.
	 */
	public FieldValue() {
		_id = Guid.newGuid();
		_id_DBString = _id.toString();
	}
	
	/**
	 * Copies the id string but not the Guid, so getId later parses a Guid equal to the source's
	 * and the copy shares the source's identity. The source must have a field set, because
	 * setField reads it. The blob array and the value object are shared with the source, not
	 * duplicated.
	 */
	public FieldValue( FieldValue copyFrom ) {
		_id_DBString = copyFrom._id_DBString;
		_id = null;
		
		setExtendingObjectId( copyFrom.getExtendingObjectId() );
		setField( copyFrom.getField() );
		setStringValue( copyFrom.getStringValue() );
		setValue( copyFrom.getValue() );
		setReferencedObjectId( copyFrom.getReferencedObjectId() );
		setBlobData( copyFrom.getBlobData() );
	}
	
	 /**
	   * Copy operator
	   * @param copyFrom (in) : Object to copy from
	   */
	public void copy( Object copyFrom ) {
		if ( copyFrom != null ) {
			FieldValue copyFromObject = (FieldValue) copyFrom;
			setField( copyFromObject.getField() );
		}
	}
	
	/**
	   * Clone operator
	   * 
	   * @return a copy of this object
	   */
	@Override
	public Object clone() {
	  // The result shares the source's id, blob array and value object.
	  FieldValue newValue = new FieldValue( this );
	  newValue.copy( this );
	  return newValue;
	}
	
	/**
	   * Instance.equals operator
	   * 
	   * @param compareTo The object to compare with
	   * @return true if this object is the same as the obj argument; false otherwise.
	   */
	@Override
	public boolean equals( Object compareTo ) {
		// Defers to Object.equals, so two values are equal only when they are the same instance,
		// even when a copy carries the same id.
		return super.equals( compareTo );
	}
	
	public void setRef( Object ref, int listIndex ) {
		// do nothing...
	}
	
	public void setRef( Object ref, int propIndex, int listIndex )
	{
	    // do nothing...
	}
	
	  // The serialization members below are no-ops.
	  public void serialize( BinaryWriter bw, SerializationContext c ) throws Exception {
	  }
	 
	  public void serialize( BinaryWriter bw ) throws Exception {
	  }
	  
	  public ISerializable deserialize( BinaryReader br ) throws Exception {
	    return null;
	  }
	  
	  public ISerializable deserialize( BinaryReader br, RefInt index, DeserializationContext c ) throws Exception {
	    return null;
	  }
	  
	  public ISerializable deserialize( byte[] array ) throws Exception {
	    return null;
	  }
	  
	  public byte[] toByteArray() throws Exception {
	    return null;
	  }
	  
	  /**
	    * Returns class reference token
	    */
	  public long getDTOId() {
	    // Returns 0 as the class token; ObservableCollection returns -1.
	    return 0;
	  }
}
