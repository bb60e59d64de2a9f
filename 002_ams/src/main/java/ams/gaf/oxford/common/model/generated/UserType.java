package ams.gaf.oxford.common.model.generated;

import ams.gelato.dto.RefInt;

import aw.cello.foundation.extensibility.fields.Field;

public class UserType extends aw.cello.foundation.extensibility.ExtensibleObject
{
	/* Constants - Entities */
	public static final String UTCLEANER				 				= "UTCLEANER";
	public static final String UTSECURITY				 				= "UTSECURITY";
	
	private static final long _dtoId = 100000005L;
	/**
	 * Mutable, but serialization and getDTOId use _dtoId, so changing ID does not change what is
	 * written.
	 */
	public static long ID = _dtoId;
	public static java.util.Hashtable<String, Field> Extensions = new java.util.Hashtable<String, Field>();
	
	public UserType()
	{
		super();
	}
		
	public UserType(UserType oUserType)
	{
		this.copy(oUserType);
	}
	
	public UserType(ams.gelato.types.Guid id, String Code)
	{
		_id = id;
		_Code = Code;
	}
	
	/** 
	 * Clone this object
	 * @return A UserType clone.
	 */
	public Object clone()
	{
		UserType clone = new UserType();
		clone.copy(this);
		return clone;
	}
	
	/**
	 * Copies the fields of the given object into this one.
	 * @param oUserType UserType, object to copy.
	 */
	public void copy(UserType oUserType)
	{
		if(oUserType != null)
		{
			// Direct assignment, so both objects share the same Guid and String instances.
			_id = oUserType._id;
			_Code = oUserType._Code;
			

			
			super.copy(oUserType);
		}
	}
	
	/**
	 * Sync data. Performs a shallow copy.
	 * @param oUserType UserType, object to sync.
	 */
	public void syncTo(UserType oUserType)
	{
		if(oUserType != null)
		{
			// Goes through the setters, so subclass overrides apply, unlike copy.
			this.setId(oUserType.getId());
			this.setCode(oUserType.getCode());
			

			
			super.syncTo(oUserType);
		}
	}
	
	/**
	 * Id defaults to a new Guid and is always written. Code defaults to null.
	 */
	protected ams.gelato.types.Guid _id = new ams.gelato.types.Guid();
	/**
	 * Gets Id
	 * From type Guid
	 * @return Guid
	 */
	public ams.gelato.types.Guid getId()
	{
		return _id;
	}
	/**
	 * Sets Id
	 * From type Guid
	 * @param value Guid to set
	 */
	public void setId(ams.gelato.types.Guid value)
	{
		_id = value;
	}

	
	protected String _Code;
	/**
	 * Gets Code
	 * From type String
	 * @return String
	 */
	public String getCode()
	{
		return _Code;
	}
	/**
	 * Sets Code
	 * From type String
	 * @param value String to set
	 */
	public void setCode(String value)
	{
		_Code = value;
	}

	

	public long getDTOId()
	{
		return _dtoId;
	}
	
	/** 
	 * Serialize this object to byte array.
	 * @return A byte array that representes this object in binary.
	 */
	public byte[] toByteArray() throws Exception
	{
		java.io.ByteArrayOutputStream	memStream 	= new java.io.ByteArrayOutputStream();
		ams.gelato.dto.BinaryWriter 	bw 			= new ams.gelato.dto.BinaryWriter(memStream);
		
		this.serialize(bw);
		
		return memStream.toByteArray();
	}
	
	/** 
	 * Serialize this object to BinaryWriter.
	 * @param BinaryWriter bw The binary writer in use.
	 * @return void
	 */
	public void serialize(ams.gelato.dto.BinaryWriter bw) throws Exception
	{
		ams.gelato.dto.SerializationContext c = new ams.gelato.dto.SerializationContext();
		serialize(bw, c);
	}
	
	/** 
	 * Serialize this object to BinaryWriter with the given SerializationContext.
	 * @param BinaryWriter bw The binary writer in use.
	 * @param SerializationContext c The serialize context in use.
	 * @return void
	 */
	public void serialize(ams.gelato.dto.BinaryWriter bw, ams.gelato.dto.SerializationContext c) throws Exception
	{
		// A repeat occurrence in the same context writes only its index and the DTO id, with no
		// header or fields. The reader at 241–246 expects the same pair.
		if( c.contains(this, UserType.class))
		{
			//We already serialized once. Simply write its id
			bw.write(c.indexOf(this, UserType.class));
			bw.writeLong(_dtoId);
		}
		else
		{
			//First time we serialize this. Add it to the context
			bw.writeInt( c.add(this, UserType.class) );
			
			byte[] header = new byte[1];
	
			// get dto id
			bw.writeLong(_dtoId);
			
			
			// Bit 0x1 records whether Code follows. A null Code is left out of the stream and
			// reads back as null.
			if(_Code != null)	header[0] |= 0x1;
	
	
			// The order is header, Id, then Code. Deserialize reads in this exact order, so both
			// sides must change together.
			bw.write(header);
	
			
			bw.writeGuid(_id);
			
			if(_Code != null)
			{
				bw.write(_Code);
			}
			
	
			// Base-class fields come after this type's own fields, matching the call to
			// super.deserialize at 283.
			super.serialize(bw, c);
	
		}
		
	}

	/** 
	 * Deserializes an object from byte array.
	 * @param [byte[] array] Binary representation.
	 * @return [UserType] The deserialized object.
	 */
	public ams.gelato.dto.ISerializable deserialize(byte[] array) throws Exception
	{
		java.io.ByteArrayInputStream	memStream = new java.io.ByteArrayInputStream(array);
		ams.gelato.dto.BinaryReader 	br 		= new ams.gelato.dto.BinaryReader(memStream);
		
		ams.gelato.dto.ISerializable oReturn = this.deserialize(br);
		
		br.close(); //This won't have any effect - since it's a memory stream
		memStream.close();
		
		return oReturn;
	}
	
	/** 
	 * Deserialize an object from BinaryReader.
	 * @param  [Binary Reader br] The 'Binary Reader' to be deserialized.
	 * @return [The deserialized object.]
	 */
	public ams.gelato.dto.ISerializable deserialize(ams.gelato.dto.BinaryReader br) throws Exception
	{
		ams.gelato.dto.DeserializationContext c = new ams.gelato.dto.DeserializationContext();
		ams.gelato.dto.RefInt index 			= new ams.gelato.dto.RefInt(0);
		
		UserType oUserType = (UserType)this.deserialize(br, index, c);
		
		// Runs only after the whole graph is read, so forward references can be resolved. The
		// replacement map for this context is then dropped.
		c.FulfilOwedReferences();
		ams.gelato.dto.DeserializationReplacementCache.removeMap(c);
		return oUserType;
	}
	
	/** 
	 * Deserialize an object from BinaryReader using the given index and context.
	 * @param  [BinaryReader br] The 'BinaryReader' to be deserialized.
	 * @return [The deserialized object.]
	 */
	public ams.gelato.dto.ISerializable deserialize(ams.gelato.dto.BinaryReader br, ams.gelato.dto.RefInt index, ams.gelato.dto.DeserializationContext c) throws Exception
	{
		UserType tmp = null;
		
		index.setValue(br.readInt());
		if( c.containsIndex(index.getValue(), UserType.class))
		{
			// It was deserialized already, simply find that object and return it
			br.readLong(); //Skip DTO ID
			tmp = (UserType) c.objectAt(index.getValue(), this.getClass());
		}
		else if(c.getHighestReached() > index.getValue() )
		{
			//We already parsed this object, if it was in the same hierarchy, we would have returned earlier.
			//So this must be a diff hierarchy. So, we should only return a reference
			// Skip DTO ID
			br.readLong();
			// An index below the highest reached that is not in the context returns null with no
			// fields read. Callers must accept null.
			tmp = null;
		}
		else
		{
			//Register it now to avoid loops
			c.setHighest(index.getValue());
			
			//Not deserialized yet - create a new one and interpret the bytes 
			
			br.readLong(); //Skip DTO ID
			
			byte[] header = new byte[1];
			
			br.read(header, 0, 1);

			
			ams.gelato.types.Guid oId;
			//Need to completely read header FIRST
			oId = br.readGuid(); 

			
			String oCode = null;
			// Q. Is the flag set ? =>
			if( (header[0] & 0x1) > 0 )
				oCode = new String(br.readString()); // accesses the stream
			

			// Saved before the base call because index is passed to super.deserialize and may be
			// changed there. Registration at 287 must use this object's own index.
			RefInt savedIndex = index.clone();
			UserType oUserType = new UserType(oId, oCode);
			super.deserialize(br, index, c, oUserType);

			//Return Custom if one exists
			UserType newUserType = new UserType(oUserType);
			// The copy is registered before any custom subclass is built. If one is built,
			// replaceObject swaps it in at 312.
			c.add(newUserType, savedIndex);
			
			UserType oReturn = null;
			if(newUserType != null && newUserType.getClassName() != null)
			{
				java.lang.reflect.Constructor xCommConstructor = null;
				Class<?> xType = null;
				// A missing class or a missing constructor taking UserType is ignored, and
				// newUserType is returned. An exception thrown by the constructor itself is not
				// caught.
				try { xType = Class.forName("aw.extended.model." + newUserType.getClassName()); } catch (ClassNotFoundException e) { }
				if(xType != null)
				{
					try{
					xCommConstructor = xType.getConstructor(UserType.class);
					}catch(Exception ex) {}
					
					if(xCommConstructor != null)
					{
						oReturn = (UserType)xCommConstructor.newInstance(newUserType);
					}
				}
			}
			
			//Now replace in the cache, since we had something to return
			if(oReturn != null)
			{
				//A custom object was created and newUserType is already registered - replace the reference
				ams.gelato.dto.DeserializationReplacementCache.replaceObject(c, newUserType, oReturn);
				tmp = oReturn;
			}
			else
			{
				tmp = newUserType;
			}
		}
		
		return tmp;
	}
	
    ///<summary>Sets a reference in a one-to-many or one-to-one relationship; this type has none.</summary>
	public void setRef(Object target, int pid)
	{
	}
	
	
	
    ///<summary>Sets a reference to an indexed property in a one-to-many relationship; this type has none.</summary>
	public void setRef(Object target, int pid, int index)
	{
	} 

    public Object createObservableList()
    {
        return new aw.cello.foundation.workflow.mvvm.ObservableList();
    }	

	
    /// <summary>
    /// Does this object have the requested property?
    /// </summary>
    @Override
	public Boolean hasProperty(String name)
	{
        // A null name throws NullPointerException before any lookup.
        return	name.equals("Id") ? Boolean.TRUE :
				name.equals("Code") ? Boolean.TRUE :

				//Base then
				super.hasProperty(name);
	}
    
    /// <summary>
    /// Gets the requested property.
    /// </summary>
	@Override
    public Object getProperty(String name) throws RuntimeException
    {
    	return	name.equals("Id") ? getId() :
				name.equals("Code") ? getCode() :

				//Base then
				super.getProperty(name);

    }
	
    /// <summary>
    /// Sets the requested property.
    /// </summary>
	@Override
    public void setProperty(String name, Object value) throws RuntimeException
    {
    	// A value of the wrong type throws ClassCastException.
    	if(name.equals("Id")) setId((ams.gelato.types.Guid)value);
		else if(name.equals("Code")) setCode((String)value);

		//Base then
		else super.setProperty(name, value);
	}
	
    /// <summary>
    /// Sets the requested indexed property.
    /// </summary>
	@Override
    public void setIndexedProperty(String name, int index, Object value) throws RuntimeException
    { 
      	// Id and Code are scalar, so indexed access to them always throws.
      	if(name.equals("Id")) throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		else if(name.equals("Code")) throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));

		//Base then
		else super.setIndexedProperty(name, index, value);
	}
	
    /// <summary>
    /// Gets the requested indexed property.
    /// </summary>
	@Override
    public Object getIndexedProperty(String name, int i) throws RuntimeException
    {
    	if(name.equals("Id")) throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		else if(name.equals("Code")) throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));

		//Base then
		else return super.getIndexedProperty(name, i);
	}
	
	
}
