package ams.gaf.oxford.common.model.generated;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;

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
public class OxfordDeficiency extends CelloDtoBase implements Reflective
{
	// Private member ID.
	private static final long _dtoId = 100000003L;

	/**
	 * Public copy of the Dto ID. It should always hold the value of the _dtoId.
	 */
	public static long ID = _dtoId;

	public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();


	// Protected member variables.
	protected String _name = null;  
	protected Integer _order;  
	protected Integer _fileIndex;  		

	// Public methods, constructors etc.
	public OxfordDeficiency() 
	{
	}

	/**
	 * Copy Constructor
	 */
	public OxfordDeficiency(OxfordDeficiency oOxfordDeficiency)
	{
		// copy ignores null, so a null argument leaves every field unset.
		copy(oOxfordDeficiency);
	}

	// Overloaded constructor initialising all properties  
	public OxfordDeficiency(Integer order, String name, Integer fileIndex, CelloDtoBase oCelloDtoBase)
	{
		super(oCelloDtoBase);  
		_order = order;  
		_name = name;  
		_fileIndex = fileIndex;  
		
	}

	// Override of the Clone method.
	public Object clone() 
	{
		OxfordDeficiency clone = new OxfordDeficiency();
		clone.copy(this);
		return clone;
	}

	// Hard-copies all properties from passed in object to this object.
	public void copy(OxfordDeficiency oOxfordDeficiency) 
	{
		if (oOxfordDeficiency != null)
		{
			_order = oOxfordDeficiency._order;  
			_name = oOxfordDeficiency._name;  
			_fileIndex = oOxfordDeficiency._fileIndex;  
			super.copy(oOxfordDeficiency);
		}
	}
	
	// Synchronises all properties from passed in object to this object, but doesn't copy references etc.

	public void syncTo(OxfordDeficiency oOxfordDeficiency)
	{
		if (oOxfordDeficiency != null)
		{
			// Unlike copy, this goes through the setters, so any overriding setter runs.
			setOrder(oOxfordDeficiency.getOrder());
			setName(oOxfordDeficiency.getName());
			setFileIndex(oOxfordDeficiency.getFileIndex());
			super.syncTo(oOxfordDeficiency);
		}
	}

	// Property setters/getters
	public Integer getOrder()
	{
		return(_order);
	}

	public void setOrder(Integer order)
	{
		_order = order;
	}  

	public String getName()
	{
		return(_name);
	}

	public void setName(String name)
	{
		_name = name;
	}  

	public Integer getFileIndex()
	{
		return(_fileIndex);
	}

	public void setFileIndex(Integer fileIndex)
	{
		_fileIndex = fileIndex;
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
		// If this object was already written in this context, only its index and the Dto ID go
		// out, so shared or circular references become back-references instead of repeated data.
		if (c.contains(this, OxfordDeficiency.class))
		{
			bw.write(c.indexOf(this, OxfordDeficiency.class));
			bw.writeLong(_dtoId);
			return;
		}

		// First occurrence of this object:
		bw.writeInt(c.add(this, OxfordDeficiency.class));
		byte[] header = new byte[1];

		bw.writeLong(_dtoId); 
		// Set a header bit for each non-null nullable field.
		if (_name != null)
		{
			// Bit 0x01 flags that a name string follows. A null name gives header 0x00 and no
			// string bytes; "A" gives header 0x01 followed by the string.
			header[0] |= (byte)0x01; 
			
		}

		// Wire order is index, Dto ID, header, order, optional name, file index, then the base
		// part. The reading method must consume fields in exactly this order.
		bw.write(header);
		bw.write(_order);
		if (_name != null)
		{
			bw.write(_name);
		}

		bw.write(_fileIndex);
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
		OxfordDeficiency oOxfordDeficiency = (OxfordDeficiency)deserialize(br, index, c);
		c.FulfilOwedReferences();
		// This runs only after owed references have been fulfilled, so that step can still use the
		// replacements recorded for this context.
		DeserializationReplacementCache.removeMap (c);
		return(oOxfordDeficiency);
	}

	/** The latter deserialise method. It does the real work.
	 */
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	
	{
		index.setValue(br.readInt());
		OxfordDeficiency tmp;
		if (c.containsIndex(index.getValue(), OxfordDeficiency.class))
		{
			br.readLong();
			tmp = (OxfordDeficiency)c.objectAt(index.getValue(), getClass());
		}
		else
		{
			// An index below the highest one already reached belongs to an object handled
			// elsewhere in this stream. Only its Dto ID is consumed, and null is returned.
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
			Integer oOrder;
			String oName;
			Integer oFileIndex;
			oOrder = br.readInt();
			oName = null;
			if ((header[0] & (byte)0x01) > 0)
			{
				oName = br.readString();
			}

			oFileIndex = br.readInt();
			// The base deserialise call reads its own index into the shared RefInt, so this
			// object's index is kept aside for registering it below.
			RefInt savedIndex = index.clone (); 
			CelloDtoBase oCelloDtoBase;
			oCelloDtoBase = (CelloDtoBase)(new CelloDtoBase()).deserialize(br, index, c);

			OxfordDeficiency oOxfordDeficiency;
			oOxfordDeficiency = new OxfordDeficiency(oOrder, oName, oFileIndex, oCelloDtoBase);
			// The object that is registered and returned is this copy, not the instance built by
			// the constructor above.
			OxfordDeficiency oOxfordDeficiency1 = new OxfordDeficiency(oOxfordDeficiency);
			c.add (oOxfordDeficiency1, savedIndex);
			if (oCelloDtoBase != null)
			{
				// In this context's replacement cache, this object is recorded as the replacement
				// for the deserialised base object.
				DeserializationReplacementCache.replaceObject (c, oCelloDtoBase,oOxfordDeficiency1);
			}

			Class<?> __oCelloDtoBaseType;
			Constructor<?> ctor;
			
			tmp = null;
			// With no class name, no extended type is looked up and the plain object is returned.
			if (oOxfordDeficiency1 != null && oOxfordDeficiency1.getClassName () != null)
			{
				// A missing class or missing constructor is ignored and falls back to the plain
				// object. Exceptions thrown by the constructor itself, or a ClassCastException
				// from a type that is not an OxfordDeficiency, still propagate to the caller.
				try { __oCelloDtoBaseType = Class.forName ("aw.extended.model." +  oOxfordDeficiency1.getClassName ()); } catch (ClassNotFoundException e) { __oCelloDtoBaseType = null; }
				if (__oCelloDtoBaseType != null) 
				{
					ctor = null;
					try
					{
						ctor = __oCelloDtoBaseType.getConstructor (OxfordDeficiency.class);
					}
					catch (Exception e)
					{
					}
					if (ctor != null) 
					{
						tmp = (OxfordDeficiency) ctor.newInstance (oOxfordDeficiency1);
					}
				}
			}

			if (tmp != null) 
			{
				// References recorded for the plain object are redirected to the extended
				// instance.
				DeserializationReplacementCache.replaceObject (c,  oOxfordDeficiency1, tmp);
			}
			else 
			{
				tmp = oOxfordDeficiency1;
			}

		}
		return(tmp);
	}
	
	/** Reflective reference hooks; this type has no reference fields to set.
	 */
	public  void setRef (Object child, int fieldIndex)
	{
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
		// Names are case-sensitive, and any other name is delegated to the base class. A null name
		// throws NullPointerException.
		return name.equals ("Order") ? Boolean.TRUE : name.equals ("Name") ? Boolean.TRUE : name.equals ("FileIndex") ? Boolean.TRUE : super.hasProperty (name);
	}

	public Object getProperty (String name) throws RuntimeException

	{
		return name.equals ("Order") ? getOrder () : name.equals ("Name") ? getName () : name.equals ("FileIndex") ? getFileIndex () : super.getProperty (name);
	}
	
	public void setProperty (String name, Object value) throws RuntimeException
	
	{
		if (name.equals ("Order"))
		{
			// A value of the wrong type throws ClassCastException. Null is accepted.
			setOrder ((Integer)value);
		}
		else if (name.equals ("Name"))
		{
			setName ((String)value);
		}
		else if (name.equals ("FileIndex"))
		{
			setFileIndex ((Integer)value);
		}
		else
		{
			super.setProperty (name, value);
		}
	}

	public void setIndexedProperty (String name, int index, Object value) throws RuntimeException

	{
		if (name.equals ("Order"))
		{
			// None of this type's own properties is indexed, so indexed access to them always
			// throws.
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else if (name.equals ("Name"))
		{
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else if (name.equals ("FileIndex"))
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
		if (name.equals ("Order"))
		{
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else if (name.equals ("Name"))
		{
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else if (name.equals ("FileIndex"))
		{
			throw new RuntimeException (new Exception (String.format ("Not indexed property: %s", name)));
		}
		else
		{
			return super.getIndexedProperty (name, index);
		}
	}


}
