/*
 * Abstract base for extension fields: it holds a field name and the name of the class the field
 * belongs to, and leaves to subclasses the field's type and the creation of FieldValue objects
 * from raw values or base values.
 */
package aw.cello.foundation.extensibility.fields;

import aw.cello.foundation.extensibility.values.FieldValue;

public abstract class Field {

	
	public Field( String name ) {
		_name = name;
	}
	
	public abstract FieldValue createFieldValue( Object value ) throws Exception;
	
	public abstract Class<?> getFieldType();
	
	public abstract FieldValue createFieldValueFromBase( FieldValue baseValue );
	
	protected String _fieldOf;
	public String getFieldOf() {
		return _fieldOf;
	}
	public void setFieldOf( String fieldOf ) {
		_fieldOf = fieldOf;
	}

	protected String _name;
	public String getName() {
		return _name;
	}
	public void setName( String name ) {
		_name = name;
	}
	
	protected Class<?> _fieldType; 
	
}
