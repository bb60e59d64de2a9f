/*
 * Holds a location record made of a code string and a building Guid on top of the CelloDtoBase
 * fields, and moves it to and from a binary stream. Serialization writes, in order: an object
 * index, the DTO id, a one-byte null-mask header, this class's fields, and then the base fields.
 * Deserialization reads the same order, rebuilds the base, combines it into a new instance and
 * registers that instance in the context. It may then swap in an extended subclass found by class
 * name. Copying, syncing and the string-keyed Reflective accessors handle the two local fields
 * first and pass every other name or field to the base class.
 */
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

public class OxfordLocation extends CelloDtoBase implements Reflective {

  /**
  * DTO ID.
  */
  private static final long _dtoId = 100000000;
  /**
  * DTO Id
  */
  public static long ID = _dtoId;
  /**
  * Extensions
  */
  public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();



  /**
   * Null is allowed here; a null code clears header bit 0, and then no string is written for it.
   */
  protected String _code = null;
  /**
   * Starts as a fresh Guid rather than null, so a default-built location still has a Guid to
   * write, since the serializer writes this field with no header bit.
   */
  protected Guid _buildingId = new Guid();
  

  /** 
  *  Default Constructor for OxfordLocation
  * 
  */
  public OxfordLocation()
  {
  }

  public OxfordLocation(OxfordLocation oOxfordLocation)
  {
    // The base part is built by its default constructor first; a null argument leaves every field
    // at its default, because copy ignores null.
    copy(oOxfordLocation);
  }

  public OxfordLocation(String code,Guid buildingId,CelloDtoBase oCelloDtoBase )
  {
    // The base fields come from the CelloDtoBase that was deserialized separately, before the two
    // local fields are assigned.
    super(oCelloDtoBase);             

    _code = code;
    _buildingId = buildingId;
    
  }

  public Object clone()
  {
    OxfordLocation clone = new OxfordLocation();
    // The clone gets its fields by plain assignment in copy, so it holds the same Guid instance as
    // this object rather than a duplicate.
    clone.copy(this);
    return clone;
  }

  public void copy(OxfordLocation oOxfordLocation)
  {
    // Fields are assigned directly without the setters, which is why clone and the copy
    // constructor can use this before any other setup.
    if(oOxfordLocation != null)
    {
      _code = oOxfordLocation._code;
      _buildingId = oOxfordLocation._buildingId;
      super.copy(oOxfordLocation);
    }
  }
  
  public void syncTo(OxfordLocation oOxfordLocation)
  {
    if(oOxfordLocation != null)
    {
      // Values flow from the argument into this object through the setters, so setter overrides in
      // subclasses run, unlike in copy.
      setCode( oOxfordLocation.getCode() );
      setBuildingId( oOxfordLocation.getBuildingId() );
      super.syncTo(oOxfordLocation);
    }
  }
  
  /** 
  * Property: Code
  */
  public String getCode()
  {
    return _code;
  }
  
  public void setCode(String code)
  {
    _code = code;
    
  }
  
  /** 
  * Property: BuildingId
  */
  public Guid getBuildingId()
  {
    return _buildingId;
  }
  
  public void setBuildingId(Guid buildingId)
  {
    _buildingId = buildingId;
    
  }
  

  /** 
  *  Gets the Dto ID needed to serialize and deserialize 
  */
  public long getDTOId()
  {
    // Returns the private constant, not the public static ID, so reassigning ID does not change
    // the id that is written to the stream.
    return _dtoId;
  }

  /** 
  *  To Byte Array
  * 
  *  @return byte[]  bytes from serialization
  */
  public byte[] toByteArray() throws Exception
  {
    ByteArrayOutputStream memStream = new ByteArrayOutputStream();
    BinaryWriter bw = new BinaryWriter(memStream);
    // The one-argument serialize starts a new SerializationContext, so each call produces a
    // standalone graph with its own object indexes.
    serialize(bw);
    return memStream.toByteArray();
  }

  /** 
  *  Serialize
  * 
  *  @param bw the BinaryWriter to serialize
  */
  public void serialize(BinaryWriter bw) throws Exception
  {

    SerializationContext c = new SerializationContext();
    serialize(bw, c);
  }

  /** 
  *  Serialize
  * 
  *  @param bw the BinaryWriter to serialize
  */
  public void serialize(BinaryWriter bw, SerializationContext c) throws Exception
  {

    // An object the context has already recorded is written only as its index plus DTO id, so an
    // object reached twice in one graph is written in full just once.
    if (c.contains(this, OxfordLocation.class))
    {
      bw.write( c.indexOf(this, OxfordLocation.class) );
      bw.writeLong(_dtoId);
    }
    else
    {
      // The index that the context assigns comes first, so the reader can later recognise
      // back-references to this object.
      bw.writeInt(c.add(this, OxfordLocation.class));

      byte[] header = new byte[1];

      bw.writeLong(_dtoId);

      // For example, code "A1" gives header 0x01 followed by the string, while a null code gives
      // 0x00 and no string; the Guid is written in both cases.
      if (_code != null) header[0] |= (1<<0);

      //Write Header
      bw.write(header);

      if (_code != null)
        {
          bw.write(_code);
        }
        bw.writeGuid(_buildingId);
      // Base fields come after the local ones; the deserializer reads them in that same order.
      super.serialize(bw, c);
    }
  }

  /** 
  *  Deserialize
  * 
  *  @return ISerializable class deserialized
  */
  public ISerializable deserialize(byte[] array) throws Exception
  {
    ByteArrayInputStream memStream = new ByteArrayInputStream(array);
    BinaryReader br = new BinaryReader(memStream);
    ISerializable oReturn = deserialize(br);
    br.close();
    memStream.close();
    return oReturn;
  }

  /** 
  *  Deserialize
  * 
  *  @param br BinaryReader
  *  @return ISerializable class deserialized
  */
  public ISerializable deserialize(BinaryReader br) throws Exception
  {
    DeserializationContext c = new DeserializationContext();

    RefInt index = new RefInt(0);
    
    OxfordLocation oOxfordLocation  = (OxfordLocation)deserialize(br,
  index, c);

    // Once the whole graph is read, references that the context recorded as owed are filled in,
    // and then the replacement map kept for this context is dropped.
    c.FulfilOwedReferences();

    DeserializationReplacementCache.removeMap(c);
    return oOxfordLocation;
  }

  /** 
  *  Deserialize
  * 
  *  @param br BinaryReader
  *  @return ISerializable class deserialized
  */
  public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
  {
    OxfordLocation tmp = null;
    // The caller's RefInt is overwritten with the index of the object being read.
    index.setValue(br.readInt());

    // A known index means this object was already built earlier in the stream, so only the DTO id
    // is consumed and the existing instance is returned.
    if (c.containsIndex(index.getValue(), OxfordLocation.class))
    {
      //ID
      br.readLong();
      //Return referenced object

      tmp = (OxfordLocation) c.objectAt(index.getValue(), this.getClass());
    }
    else if (c.getHighestReached() > index.getValue())
    {

      // An index below the highest one reached that has no OxfordLocation entry consumes only its
      // DTO id and yields null.
      br.readLong();
      tmp = null;
    }
    else
    {
      c.setHighest(index.getValue());

      //ID
      br.readLong();

      //Get Header
      byte[] header = new byte[1];
      br.read(header, 0, 1);
      //Code
      String oCode = null;
      // Mirrors the writer: the string is present only when bit 0 was set.
      if ((header[0] & (1 << 0)) > 0)
      {
        oCode = br.readString();
      }
      // Read unconditionally, matching the writer, which always writes the Guid.
      Guid oBuildingId = br.readGuid();

      //Keep the index of this object before the base reads further
      RefInt savedIndex = index.clone();
	  				
      //CELLO BASE 
      CelloDtoBase oCelloDtoBase = (CelloDtoBase)new CelloDtoBase().deserialize(br,index, c);


      //CHAIN TO SUPER 
      OxfordLocation oOxfordLocation =
          new OxfordLocation(oCode,oBuildingId,oCelloDtoBase);

      //Item deserialization complete

      OxfordLocation oOxfordLocation1 = new OxfordLocation(oOxfordLocation);
      // The copy, not the intermediate instance, is registered under the saved index, so later
      // back-references resolve to it.
      c.add(oOxfordLocation1, savedIndex);

      //Replace references to the base object
      if (oCelloDtoBase != null)
      {
        // Anything already recorded against the bare base object is redirected to the combined
        // location.
        DeserializationReplacementCache.replaceObject(c,oCelloDtoBase,oOxfordLocation1);
      }
      
      tmp = null;
      //Try to get the extended class by name
      if (oOxfordLocation1 != null && oOxfordLocation1.getClassName() != null)
      {
        Class<?> extendedClass = null;
        // The class name comes from the base fields. A missing class is silently ignored, and a
        // class with no public constructor taking OxfordLocation is skipped by the catch below, so
        // either case falls back to the plain copy.
        try { extendedClass = Class.forName("aw.extended.model." + (oOxfordLocation1.getClassName())); } catch (ClassNotFoundException e) { }

        if (extendedClass != null)
        {
          Constructor<?> ctor = null;
          try
          {
             ctor = extendedClass.getConstructor(new Class[] { OxfordLocation.class });
          }
          catch (Exception ex)
          {
             ctor = null;
          }
          if (ctor != null)
          {
            tmp = (OxfordLocation)ctor.newInstance(new Object[] { oOxfordLocation1});
          }
        }
      }
      //Replace all references
      if (tmp != null)
      {
        // Every reference recorded for the copy is switched to the extended instance.
        DeserializationReplacementCache.replaceObject(c, oOxfordLocation1, tmp);
      }
      else
      {
        tmp = oOxfordLocation1;
      }
    }
    return tmp;
  }

  //Fulfill Owed References
    public void setRef(Object child, int fieldIndex)
    {
    }
    /**
     * Neither field here is filled in through owed references, so these callbacks accept the call
     * and assign nothing.
     */
    public void setRef(Object child, int fieldIndex, int arrayIndex)
    {
    }
  

  /** 
  * Create an ObservableList
  */
  public Object createObservableList()
  {
    // A new, empty list is returned on each call.
    return new ObservableList<Object>();
  }

	 //Reflective
  public Boolean hasProperty(String name)
  {
    // Names are matched exactly and case-sensitively; a null name throws NullPointerException from
    // equals.
    if (name.equals("Code")) return true;
    if (name.equals("BuildingId")) return true;

    return super.hasProperty(name);
  }

  public Object getProperty(String name) throws RuntimeException
  {
    if (name.equals("Code")) return getCode();
    if (name.equals("BuildingId")) return getBuildingId();

    return super.getProperty(name);
  }

  public void setProperty(String name, Object value) throws RuntimeException
  {
    if (name.equals("Code"))
    {
    	// The value is cast directly, so a value of the wrong type throws ClassCastException, and
    	// a null value simply clears the field.
    	setCode((String)value);
    }
    else if (name.equals("BuildingId"))
    {
    	setBuildingId((Guid)value);
    }
    else
    {
        super.setProperty(name, value);
    }
    return;
  }

  /** 
  * Indexed Special Property Methods
  */

  public void setIndexedProperty(String name, int index, Object value) throws RuntimeException
  {
    if (name.equals("Code"))
    {
        // Code and BuildingId are scalar, so indexed access to them is rejected, while other names
        // go to the base class.
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("BuildingId"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }

    super.setIndexedProperty(name, index, value);
    return;
  }

  public Object getIndexedProperty(String name, int index) throws RuntimeException
  {
    if (name.equals("Code"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("BuildingId"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }


    return super.getIndexedProperty(name, index);
  }
}
