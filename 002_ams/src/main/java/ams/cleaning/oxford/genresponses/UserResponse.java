/*
 * Carries a User alongside inherited Response data, and writes itself to and reads itself from a
 * binary stream keyed by a type id. Serialization shares a context that gives each object an
 * index, so an object already written is emitted again only as a back-reference. Deserialization
 * reads a header byte, hands the User to whatever DTO its peeked id maps to, then reads the base
 * Response. Forward references it cannot resolve yet are queued and patched through setRef once
 * the whole graph is read. It also exposes User through the name-based property accessors and
 * delegates every other name to Response.
 */
package ams.cleaning.oxford.genresponses;

import ams.gaf.oxford.common.model.generated.User;
import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializableMapper;
import ams.gelato.dto.SerializationContext;

import aw.cello.core.model.interfaces.Reflective;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class UserResponse extends Response implements Reflective
{
	/**
	 * Type id written after every index; readers peek it to choose which DTO class to instantiate.
	 */
	private static final long _dtoId = 120000000L;
	public static long ID = _dtoId;
	
	@Override
	public long getDTOId()
	{
		return _dtoId;
	}

	public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();
	
	protected User _user;

	public UserResponse() {}
	
	public UserResponse(
		User user,
		Response oResponse
	)
	{
		super(oResponse);
		
		_user = user;
	}
	
	public Object clone()
	{
		UserResponse oUserResponse = new UserResponse();
		oUserResponse.copy(this);
		
		return oUserResponse;
	}
	
	public UserResponse(UserResponse oUserResponse)
	{
		copy(oUserResponse);
	}
	
	/**
	 * Shallow: the User reference is shared, not duplicated, and a null source leaves this object
	 * unchanged.
	 */
	public void copy(UserResponse oUserResponse)
	{
		if (oUserResponse != null)
		{
			_user = oUserResponse._user;

			super.copy(oUserResponse);
		}
	}
	
	/**
	 * Goes through the setter rather than the field, unlike copy, so a setter override in a
	 * subclass takes effect.
	 */
	public void syncTo(UserResponse oUserResponse)
	{
		if (oUserResponse != null)
		{
			setUser(oUserResponse.getUser());
			super.syncTo(oUserResponse);
		}
	}
	
	public User getUser()
	{
		return _user;
	}
	
	public void setUser(User user)
	{
		_user = user;
	}
	

	public byte[] toByteArray()
		throws Exception
	{
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);
			
		serialize(bw);
		
		return memStream.toByteArray();
	}
	
	public void serialize(
		BinaryWriter bw
	)
		throws Exception
	{
		SerializationContext c = new SerializationContext();
		serialize(bw, c);
	}
	
	public void serialize(
		BinaryWriter bw,
		SerializationContext c
	)
		throws Exception
	{
		// Already written in this context, so emit only its index and type id; each object's
		// fields are written once.
		if
		(
			c.contains(this, UserResponse.class)
		)
		{
			bw.write(c.indexOf(this, UserResponse.class));
			bw.writeLong(_dtoId);
		}
		else
		{
			// First visit: register to get an index, then write the id and a one-byte header whose
			// bit 0x1 marks a present User; the reader checks that bit to know whether User bytes
			// follow.
			bw.writeInt(c.add(this, UserResponse.class));
			{
				byte[] header = new byte[1];
				
				bw.writeLong(_dtoId);
				
				if (_user != null) { header[0] |= 0x1; }
				
				bw.write(header);
			}
			
			// Child fields
			if (_user != null) { _user.serialize(bw, c); }
		
			// Base fields come after the child because the reader reads User before Response, so
			// the two must stay in step.
			super.serialize(bw, c);
		}
	}
	
	public ISerializable deserialize(byte[] array)
		throws Exception
	{
		ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);
	
		ISerializable oReturn = deserialize(br);

		br.close();
		memStream.close();

		return oReturn;
	}
	
	/**
	 * Entry point for a whole graph: owed references can only be filled after every object is
	 * read, and the replacement map must outlive that step because setRef looks replacements up in
	 * it.
	 */
	public ISerializable deserialize(BinaryReader br)
		throws Exception
	{
		DeserializationContext c = new DeserializationContext();
	
		RefInt index = new RefInt(0);
		UserResponse oUserResponse = (UserResponse)deserialize(br, index, c);
		
		c.FulfilOwedReferences();
		
		// Finished with the cache
		DeserializationReplacementCache.removeMap(c);
		
		return oUserResponse;
	}
	
	public ISerializable deserialize(
		BinaryReader br,
		RefInt index,
		DeserializationContext c
	)
		throws Exception
	{
		UserResponse tmp = null;
		UserResponse oUserResponse1 = null;
		UserResponse oUserResponse = null;
		User oUser = null;
		Response oResponse = null;
		byte[] header = null;
		
		// The index comes first and decides whether this is a back-reference, an object still
		// being read, or a fresh object.
		index.setValue(br.readInt());
	
		if (c.containsIndex(index.getValue(), UserResponse.class))
		{
			br.readLong();
			tmp = (UserResponse)c.objectAt(index.getValue(), getClass());
		}
		else if (c.getHighestReached() > index.getValue())
		{
			// Index below the highest started but not yet registered: the object is still being
			// read further up the stack, so return null and let the caller queue an owed
			// reference.
			br.readLong();
			tmp = null;
		}
		else
		{
			c.setHighest(index.getValue());
			
			br.readLong();
			
			header = new byte[1];
			br.read(header, 0, 1);
		
			oUser = null;
			
			if ((header[0] & 0x1) > 0)
			{
				RefInt childIndex = new RefInt(0);
				
				// Peek the child's index and type id (12 bytes, well inside the mark limit of
				// 100), then rewind so the child's own deserialize reads its index itself.
				br.mark(100);
				
				br.readInt();
				long nextID = br.readLong();

				br.reset();
				
				ISerializable oSerializable = SerializableMapper.getInstance().createDTO(nextID);
				oUser = (User)(oSerializable.deserialize(br, childIndex, c));

				// A null child is a forward reference; field 0 is queued here and later filled
				// through setRef.
				if (oUser == null)
				{
					c.addOwedReference
					(
						index.getValue(),
						childIndex.getValue(),
						0,
						UserResponse.class,
						User.class
					);
				}
			}
			
			// For replacing refs to oResponse
			RefInt savedIndex = index.clone();

			// Base objects
			oResponse = (Response)(new Response().deserialize(br, index, c));
			
			// Create the new object
			oUserResponse = new UserResponse(oUser, oResponse);

			// Non-replacement object, to store for later, and be used in marshalling
			oUserResponse1 = new UserResponse(oUserResponse);
			// Registered under the index saved before reading Response, because the base call
			// overwrote index with its own value.
			c.add(oUserResponse1, savedIndex);
			
			// Anything that already points to the base Response is redirected to this full object.
			if (oResponse != null) { DeserializationReplacementCache.replaceObject(c, oResponse, oUserResponse1); }

			tmp = null;
			// If the stream named a class that is a UserResponse subclass with a constructor
			// taking a UserResponse, that instance replaces the copy; a missing class or
			// constructor silently falls back to the copy.
			if (oUserResponse1.getClassName() != null)
			{
			    Class<?> replacementClass = null;
			    try { replacementClass = Class.forName(oUserResponse1.getClassName(), false, UserResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }
			    if (replacementClass != null && UserResponse.class.isAssignableFrom(replacementClass))
			    {
                    // Look for a c'tor taking us as an arg
			        Constructor<?> ctor = null;
			        try {
			            ctor = replacementClass.getConstructor(UserResponse.class);
			        } catch (Exception ex) {}

                    if (ctor != null) {
                        // If we've found the c'tor, instance the object!
                        tmp = (UserResponse)ctor.newInstance(oUserResponse1);
                    }
                }
			}
			if (tmp != null)
            {
                // Save the actual replacement object
                DeserializationReplacementCache.replaceObject(c, oUserResponse1, tmp);
            }
			else
            {
                // Return the copy made for the replacement cache
                tmp = oUserResponse1;
            }
		}
		
		// Null only for an object still being read; the caller must then record an owed reference.
		return tmp;
	}
	
	/**
	 * Called when owed references are fulfilled; only field 0 (User) exists, so other indices are
	 * ignored, and the replacement object gets the same User so both views agree.
	 */
	public void setRef(Object child, int fieldIndex) {
		switch (fieldIndex) {
		case 0:
			_user = (User)child;
			
			// And place in the replacement cache
			((UserResponse)DeserializationReplacementCache.getReplacement(this)).setUser((User)child);
			
			break;
		}
	}
	
	public void setRef(Object child, int fieldIndex, int arrayIndex) {}
		
	public Object createObservableList()
	{
		return new ObservableList<Object>();
	}

	/**
	 * Name matching is exact and case-sensitive, and a null name throws from equals.
	 */
	public Boolean hasProperty(String name) {
		if (name.equals("User")) {
			return true;
		}
		return super.hasProperty(name);
	}
	
	public Object getProperty(String name) throws RuntimeException {
		if (name.equals("User")) {
			return getUser();
		}
		return super.getProperty(name);
	}

	public void setProperty(String name, Object value) throws RuntimeException {
		if (name.equals("User")) {
			setUser((User)value);
		} else {
			super.setProperty(name, value);
		}
	}

	/**
	 * User holds a single value, so indexed access to it always throws; other names go to
	 * Response.
	 */
	public void setIndexedProperty(String name, int index, Object value) {
		if (name.equals("User")) {
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		} else {
			super.setIndexedProperty(name, index, value);
		}
	}

	public Object getIndexedProperty(String name, int index) throws RuntimeException {
		if (name.equals("User")) {
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		}
		return super.getIndexedProperty(name, index);
	}
	
	
}
