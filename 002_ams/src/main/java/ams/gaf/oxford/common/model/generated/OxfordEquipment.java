package ams.gaf.oxford.common.model.generated;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;
import ams.gelato.types.Guid;

import aw.cello.core.model.interfaces.Reflective;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Class representing a model object.
 */
public class OxfordEquipment extends CelloDtoBase implements Reflective
{
	// Private member ID.
	private static final long _dtoId = 100000008L;

	/**
	 * Public copy of the Dto ID. It should always hold the value of the _dtoId.
	 */
	public static long ID = _dtoId;

	public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();


	// Protected member variables.
	protected String _code = null;  
	/**
	 * Defaults to an empty Guid rather than null, because the building ID is serialised without a
	 * null flag.
	 */
	protected Guid _buildingId = new Guid ();  		

	// Public methods, constructors etc.
	public OxfordEquipment() 
	{
	}

	/**
	 * Copy Constructor
	 */
	public OxfordEquipment(OxfordEquipment oOxfordEquipment)
	{
		copy(oOxfordEquipment);
	}

	// Overloaded constructor initialising all properties  
	public OxfordEquipment(String code, Guid buildingId, CelloDtoBase oCelloDtoBase)
	{
		super(oCelloDtoBase);  
		_code = code;  
		_buildingId = buildingId;  
		
	}

	// Override of the Clone method.
	public Object clone() 
	{
		OxfordEquipment clone = new OxfordEquipment();
		clone.copy(this);
		return clone;
	}

	// Hard-copies all properties from passed in object to this object.
	public void copy(OxfordEquipment oOxfordEquipment) 
	{
		if (oOxfordEquipment != null)
		{
			_code = oOxfordEquipment._code;  
			// The Guid instance is shared between both objects, not duplicated.
			_buildingId = oOxfordEquipment._buildingId;  
			super.copy(oOxfordEquipment);
		}
	}
	
	// Synchronises all properties from passed in object to this object, but doesn't copy references etc.

	public void syncTo(OxfordEquipment oOxfordEquipment)
	{
		if (oOxfordEquipment != null)
		{
			setCode(oOxfordEquipment.getCode());
			setBuildingId(oOxfordEquipment.getBuildingId());
			super.syncTo(oOxfordEquipment);
		}
	}

	// Property setters/getters
	public String getCode()
	{
		return(_code);
	}

	public void setCode(String code)
	{
		_code = code;
	}  

	public Guid getBuildingId()
	{
		return(_buildingId);
	}

	public void setBuildingId(Guid buildingId)
	{
		_buildingId = buildingId;
	}  

	/**
	 * Required method for Gelato. The implementing class overrides this function providing a Dto ID
	 * to uniquely identify this type of Dto.
	 */
	public long getDTOId()
	{
		return(_dtoId);
	}

	/**
	 * Returns the serialized object as a byte array.
	 */
	public byte[] toByteArray() throws Exception
	{
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream); 
		serialize(bw);
		return(memStream.toByteArray());
	}

	/**
	 * Top-level serialise method. It creates the circular reference context and
	 * then passes it on to the method that does the writing.
	 */
	public void serialize(BinaryWriter bw) throws Exception
	{

		SerializationContext c = new SerializationContext();
		serialize(bw, c);
	}

	/**
	 * Writes all the properties to the stream, or only the reference index if this
	 * object was already written in the given context.
	 */
	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception
	{
		// If this object was already written, only its index and the Dto ID are emitted as a
		// back-reference.
		if (c.contains(this, OxfordEquipment.class))
		{
			bw.write(c.indexOf(this, OxfordEquipment.class));
			bw.writeLong(_dtoId);
			return;
		}

		// First occurrence of this object:
		bw.writeInt(c.add(this, OxfordEquipment.class));
		byte[] header = new byte[1];

		bw.writeLong(_dtoId); 
		// Set a header bit for each non-null nullable field.
		if (_code != null)
		{
			// Only the code is flagged in the header. The building ID has no flag bit and is
			// always written as a Guid.
			header[0] |= (byte)0x01; 
			
		}

		// Wire order is index, Dto ID, header, optional code, building ID, then the base part. The
		// reading method must read these in the same order.
		bw.write(header);
		if (_code != null)
		{
			bw.write(_code);
		}

		bw.writeGuid(_buildingId);
		super.serialize(bw, c);
		
	}

	/**
	 * Deserialises an object from a byte array.
	 */
	public ISerializable deserialize(byte[] array) throws Exception
	{
		// Initialise our streams.
		ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);

		// Pass the reader off to the object that is doing the work.
		ISerializable oReturn = deserialize(br);

		// Release our streams.
		br.close();
		memStream.close();

		// Return our deserialised object.
		return(oReturn);
	}

	/**
	 * Top-level deserialise method. It creates the circular reference context, calls the
	 * method that does the reading and then resolves the owed references.
	 */
	public ISerializable deserialize(BinaryReader br) throws Exception
	{
		DeserializationContext c = new DeserializationContext();
		RefInt index = new RefInt(0);
		OxfordEquipment oOxfordEquipment = (OxfordEquipment)deserialize(br, index, c);
		c.FulfilOwedReferences();
		DeserializationReplacementCache.removeMap (c);
		return(oOxfordEquipment);
	}

	/** The latter deserialise method. It does the real work.
	 */
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	
	{
		index.setValue(br.readInt());
		OxfordEquipment tmp;
		if (c.containsIndex(index.getValue(), OxfordEquipment.class))
		{
			br.readLong();
			tmp = (OxfordEquipment)c.objectAt(index.getValue(), getClass());
		}
		else
		{
			// An index below the highest one reached has already been deserialised elsewhere. The
			// Dto ID is consumed and null is returned.
			if (c.getHighestReached() > index.getValue())
			{
				// This and its children are already deserialised elsewhere
				br.readLong();
				return null;
			}

			c.setHighest(index.getValue());

			br.readLong();
			
			byte[] header = new byte[1]; 
			br.read(header, 0, 1);
			String oCode;
			Guid oBuildingId;
			oCode = null;
			if ((header[0] & (byte)0x01) > 0)
			{
				oCode = br.readString();
			}

			oBuildingId = br.readGuid();
			// The base deserialise call overwrites the shared index, so this object's own index is
			// saved first for registration.
			RefInt savedIndex = index.clone (); 
			CelloDtoBase oCelloDtoBase;
			oCelloDtoBase = (CelloDtoBase)(new CelloDtoBase()).deserialize(br, index, c);

			OxfordEquipment oOxfordEquipment;
			oOxfordEquipment = new OxfordEquipment(oCode, oBuildingId, oCelloDtoBase);
			// The copy, not the constructor-built instance, is what gets registered and returned.
			OxfordEquipment oOxfordEquipment1 = new OxfordEquipment(oOxfordEquipment);
			c.add (oOxfordEquipment1, savedIndex);
			// This records the object as the replacement for the base object, with no null check
			// on the base object.
			DeserializationReplacementCache.replaceObject (c, oCelloDtoBase,oOxfordEquipment1);


			Class<?> __oCelloDtoBaseType;
			Constructor<?> ctor;
			
			tmp = null;
			// Without a class name there is no extended-type lookup, and the plain object is
			// returned.
			if (oOxfordEquipment1 != null && oOxfordEquipment1.getClassName () != null)
			{
				// A missing class or constructor falls back to the plain object. Exceptions from
				// the constructor, or a non-OxfordEquipment type, propagate.
				try { __oCelloDtoBaseType = Class.forName ("aw.extended.model." +  oOxfordEquipment1.getClassName ()); } catch (ClassNotFoundException e) { __oCelloDtoBaseType = null; }
				if (__oCelloDtoBaseType != null) 
				{
					ctor = null;
					try
					{
						ctor = __oCelloDtoBaseType.getConstructor (OxfordEquipment.class);
					}
					catch (Exception e)
					{
					}
					if (ctor != null) 
					{
						tmp = (OxfordEquipment) ctor.newInstance (oOxfordEquipment1);
					}
				}
			}

			if (tmp != null) 
			{
				// References recorded for the plain object are redirected to the extended
				// instance.
				DeserializationReplacementCache.replaceObject (c,  oOxfordEquipment1, tmp);
			}
			else 
			{
				tmp = oOxfordEquipment1;
			}

		}
		return(tmp);
	}

	
	
	@Override
	public void setRef(Object child, int fieldIndex) {
	}

	public  void setRef (Object child, int fieldIndex, int arrayIndex)
	{
	}


	public Object createObservableList ()
	{
		return new ObservableList ();
	}
	
	/** This section of methods was required to implement Cello's Reflective interface
	 * These methods wrap the class's properties.
	 */
	public Boolean hasProperty (String name)
	{
		// Names are case-sensitive. Unknown names go to the base class, and a null name throws
		// NullPointerException.
		return name.equals ("Code") ? Boolean.TRUE : name.equals ("BuildingId") ? Boolean.TRUE : super.hasProperty (name);
	}

	public Object getProperty (String name) throws RuntimeException

	{
		return name.equals ("Code") ? getCode () : name.equals ("BuildingId") ? getBuildingId () : super.getProperty (name);
	}
	
	public void setProperty (String name, Object value) throws RuntimeException
	
	{
		if (name.equals ("Code"))
		{
			// Wrong value types throw ClassCastException.
			setCode ((String)value);
		}
		else if (name.equals ("BuildingId"))
		{
			setBuildingId ((Guid)value);
		}
		else
		{
			super.setProperty (name, value);
		}
	}

	public void setIndexedProperty (String name, int index, Object value) throws RuntimeException

	{
		if (name.equals ("Code"))
		{
			// Neither own property is indexed, so indexed access to them always throws.
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else if (name.equals ("BuildingId"))
		{
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else
		{
			super.setIndexedProperty (name, index, value);
		}
	}

	public Object getIndexedProperty (String name, int index) throws RuntimeException

	{
		if (name.equals ("Code"))
		{
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else if (name.equals ("BuildingId"))
		{
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else
		{
			return super.getIndexedProperty (name, index);
		}
	}	

}
