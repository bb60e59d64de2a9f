/*
 * Holds a user's type, code, name and building on top of CelloDtoBase, and converts it to and from
 * the same binary form as the other generated DTOs. serialize writes the reference index, the DTO
 * id, a presence header, the strings that are set, the building as a nested DTO in the same
 * context, and then the CelloDtoBase data. deserialize reads these back in that order. If the
 * building is an object whose read is still under way, an owed reference is recorded, and setRef
 * fills it in after the whole read. The base part is read as a standalone CelloDtoBase and then
 * replaced by the User built around it.
 */
package ams.gaf.oxford.common.model.generated;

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

public class User extends CelloDtoBase implements Reflective
{
	public User()
	{
	}

	public User(User oUser)
	{
		this.copy(oUser);
	}

	protected String _type = null;
	protected String _code = null;
	protected String _name = null;
	/**
	 * The only object-valued field, and so the only one that setRef can fill in later, through
	 * field index 0.
	 */
	protected OxfordBuilding _buildingInfo;
	public User(String type, String code, String name, OxfordBuilding buildingInfo, CelloDtoBase oCelloDtoBase)
	{
		// The base part is copied from an already read CelloDtoBase, which is how deserialize
		// joins the base data to the User fields.
		super(oCelloDtoBase);
		_type = type;
		_code = code;
		_name = name;
		_buildingInfo = buildingInfo;
	}

	@Override
	public Object clone()
	{
		User clone = new User();
		clone.copy(this);
		return clone;
	}

	/**
	 * Shallow copy: the building object is shared with the source, not cloned; a null source is
	 * ignored.
	 */
	public void copy(User oUser)
	{
		if (oUser != null)
		{
			this._type = oUser._type;
			this._code = oUser._code;
			this._name = oUser._name;
			this._buildingInfo = oUser._buildingInfo;
			super.copy(oUser);
		}
	}

	/**
	 * Copies from the argument through the setters, so subclass overrides of them run, then lets
	 * the base class sync its own state.
	 */
	public void syncTo(User oUser)
	{
		if (oUser != null)
		{
			this.setType(oUser.getType());
			this.setCode(oUser.getCode());
			this.setName(oUser.getName());
			this.setBuildingInfo(oUser.getBuildingInfo());
			super.syncTo(oUser);
		}
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public String getCode()
	{
		return _code;
	}

	public void setCode(String code)
	{
		_code = code;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public OxfordBuilding getBuildingInfo()
	{
		return _buildingInfo;
	}

	public void setBuildingInfo(OxfordBuilding buildingInfo)
	{
		_buildingInfo = buildingInfo;
	}

	/**
	 * Written after the index so the reader knows which class the following bytes belong to.
	 */
	private static final long _dtoId = 100000002;
	public static long ID = _dtoId;
	public static Hashtable<String,Field> Extensions = new Hashtable<String,Field>();

	public long getDTOId()
	{
		return User._dtoId;
	}

	public byte[] toByteArray() throws Exception
	{
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);
		this.serialize(bw);
		return memStream.toByteArray();
	}

	public void serialize(BinaryWriter bw) throws Exception
	{
		SerializationContext c = new SerializationContext();
		this.serialize(bw, c);
	}

	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception
	{
		if (c.contains(this, User.class))
		{
			bw.write(c.indexOf(this, User.class)); bw.writeLong(User._dtoId);
		}

		else
		{
			bw.writeInt(c.add(this, User.class));
			byte[] header = new byte[1];
			bw.writeLong(User._dtoId);

			// Bits 1, 2, 4 and 8 mark type, code, name and building; for example, with type and
			// name set and code and building null, the header is 5 and only the type and name
			// strings follow.
			if (_type != null)
				header[0] |= 1;
			if (_code != null)
				header[0] |= 2;
			if (_name != null)
				header[0] |= 4;
			if (_buildingInfo != null)
				header[0] |= 8;
			// header contains codes for optional fields
			bw.write(header);

			if (_type != null)
				bw.write(_type);
			if (_code != null)
				bw.write(_code);
			if (_name != null)
				bw.write(_name);
			// The building is written with the same context, so a building already written earlier
			// in this stream appears only as its index and id.
			if (_buildingInfo != null)
				_buildingInfo.serialize(bw, c);
			// Base-class data goes last, matching the order deserialize reads it in.
			super.serialize(bw, c);
		}
	}

	public ISerializable deserialize(byte[] array) throws Exception
	{
		ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);
		ISerializable oReturn = this.deserialize(br);
		br.close();
		memStream.close();
		return oReturn;
	}

	public ISerializable deserialize(BinaryReader br) throws Exception
	{
		DeserializationContext c = new DeserializationContext();
		RefInt index = new RefInt(0); // temporary var
		User oUser = (User)this.deserialize(br, index, c);
		c.FulfilOwedReferences();
		//Now it's time to remove the replacements
		DeserializationReplacementCache.removeMap(c);
		return oUser;
	}

	@Override
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
		User tmp;
		index.setValue(br.readInt());
		if (c.containsIndex(index.getValue(), User.class))
		{
			br.readLong();
			tmp = (User)c.objectAt(index.getValue(), this.getClass());
		}
		else
		{
			// If we know the object isn't there
			if (c.getHighestReached() > index.getValue())
			{
				br.readLong();
				tmp = null;
			}
			else
			{
				c.setHighest(index.getValue());
				br.readLong();
				byte[] header = new byte[1];
				br.read(header, 0, 1);

				String oType = null;
				if ((header[0] & 1) > 0)
				{
					oType = br.readString();
				}
				String oCode = null;
				if ((header[0] & 2) > 0)
				{
					oCode = br.readString();
				}
				String oName = null;
				if ((header[0] & 4) > 0)
				{
					oName = br.readString();
				}
				OxfordBuilding oBuildingInfo = null;
				if ((header[0] & 8) > 0)
				{
					// We may encounter an internal reference, provide for this
					RefInt childIndex = new RefInt(0);
					// The child's index and DTO id are peeked and the stream is reset, because the
					// child's own deserialize reads them again; the id chooses which class
					// SerializableMapper creates.
					br.mark(100);
					br.readInt(); // UNUSED
					long nextID = br.readLong();
					br.reset();
					ISerializable oSerializable = SerializableMapper.getInstance().createDTO(nextID);
					// A null result means the building is an object whose read has not finished
					// yet.
					oBuildingInfo = (OxfordBuilding)oSerializable.deserialize(br, childIndex, c);
					// We were unable to deserialize this child, set a unique identifier, as well as this pieces class
					if (oBuildingInfo == null)
					{
						// Records that field 0 of the User at this index is owed the object at
						// childIndex; the 0 matches the case handled in setRef.
						c.addOwedReference(index.getValue(), childIndex.getValue(), 0, User.class, OxfordBuilding.class);
					}
				}
				CelloDtoBase oCelloDtoBase = new CelloDtoBase();
				// The base read below may move index on, so the User's own index is kept for
				// registration.
				RefInt savedIndex = index.clone(); // we'll need this shortly
				// Reads the base-class part of the stream into a standalone CelloDtoBase, which
				// the User constructor then copies.
				oCelloDtoBase = (CelloDtoBase)oCelloDtoBase.deserialize(br, index, c);
				User oUser = new User(oType, oCode, oName, oBuildingInfo, oCelloDtoBase);
				User tmpUser = new User(oUser);
				// The registered object is a copy keyed by the User's own index, not by any index
				// the base read reached.
				c.add(tmpUser, savedIndex);
				// Anything that resolves the standalone base object is redirected to the User that
				// now contains its data.
				if (oCelloDtoBase != null)
					DeserializationReplacementCache.replaceObject(c, oCelloDtoBase, tmpUser);
				//Retrieve replacement extended object
				//If needed, create the extended object
				tmp = null;
				//get the FQName for the Extended object
				if (tmpUser != null && tmpUser.getClassName() != null)
				{
					//instantiate type if set (or use the same object otherwise)
					Class<?> __oCelloDtoBaseType = null;
					// Looked up only under aw.extended.model; a missing class or a missing User
					// constructor keeps tmpUser as the result.
					try { __oCelloDtoBaseType = Class.forName("aw.extended.model." + tmpUser.getClassName()); } catch (ClassNotFoundException e) { }
					if (__oCelloDtoBaseType != null)
					{
						Constructor<?> ctor = null;
						try
						{
							ctor = __oCelloDtoBaseType.getConstructor(User.class);
						}
						catch (Exception ex)
						{
							// no copy constructor: keep the base object
							ctor = null;
						}
						if (ctor != null)
							tmp = (User)ctor.newInstance(tmpUser);
					}
				}
				// A subclass instance, if built, becomes the replacement for tmpUser in the cache.
				if (tmp != null)
					DeserializationReplacementCache.replaceObject(c, tmpUser, tmp);
				else
					tmp = tmpUser;
			}
		}
		return tmp;
	}

	public void setRef(Object child, int fieldIndex)
	{
		// Field index 0 is the building, as recorded in deserialize; the value is set both on this
		// object and on its replacement, since callers may hold either one.
		switch (fieldIndex)
		{
			case 0:
				this._buildingInfo = (OxfordBuilding)child;
				((User)DeserializationReplacementCache.getReplacement(this)).setBuildingInfo((OxfordBuilding)child);
				break;
		}
	}

	public void setRef(Object child, int fieldIndex, int arrayIndex)
	{
	}

	public Object createObservableList()
	{
		return new ObservableList<Object>();
	}

	public Boolean hasProperty(String name)
	{
		// Names are matched case-sensitively; any other name falls through to CelloDtoBase.
		return name.equals("Type") ? Boolean.TRUE : name.equals("Code") ? Boolean.TRUE : name.equals("Name") ? Boolean.TRUE : name.equals("BuildingInfo") ? Boolean.TRUE : super.hasProperty(name);
	}

	public Object getProperty(String name) throws RuntimeException
	{
		return name.equals("Type") ? this.getType() : name.equals("Code") ? this.getCode() : name.equals("Name") ? this.getName() : name.equals("BuildingInfo") ? this.getBuildingInfo() : super.getProperty(name);
	}

	public void setProperty(String name, Object value) throws RuntimeException
	{
		if (name.equals("Type"))
		{
			this.setType((String)value);
		}
		else
		{
			if (name.equals("Code"))
			{
				this.setCode((String)value);
			}
			else
			{
				if (name.equals("Name"))
				{
					this.setName((String)value);
				}
				else
				{
					if (name.equals("BuildingInfo"))
					{
						this.setBuildingInfo((OxfordBuilding)value);
					}
					else
					{
						super.setProperty(name, value);
					}
				}
			}
		}
	}

	/**
	 * All four of User's own properties are scalar, so indexed access to them throws; other names
	 * go to the base class.
	 */
	public void setIndexedProperty(String name, int index, Object value) throws RuntimeException
	{
		if (name.equals("Type"))
		{
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		}
		else
		{
			if (name.equals("Code"))
			{
				throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
			}
			else
			{
				if (name.equals("Name"))
				{
					throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
				}
				else
				{
					if (name.equals("BuildingInfo"))
					{
						throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
					}
					else
					{
						super.setIndexedProperty(name, index, value);
					}
				}
			}
		}
	}

	/**
	 * Same rule as setIndexedProperty: the four User properties throw, and other names are
	 * delegated.
	 */
	public Object getIndexedProperty(String name, int index) throws RuntimeException
	{
		if (name.equals("Type"))
		{
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		}
		else
		{
			if (name.equals("Code"))
			{
				throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
			}
			else
			{
				if (name.equals("Name"))
				{
					throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
				}
				else
				{
					if (name.equals("BuildingInfo"))
					{
						throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
					}
					else
					{
						return super.getIndexedProperty(name, index);
					}
				}
			}
		}
	}

}
