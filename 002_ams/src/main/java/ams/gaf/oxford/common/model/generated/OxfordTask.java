/*
 * Holds a task record with an order, a name, a file index and a type on top of the CelloDtoBase
 * fields, and moves it to and from a binary stream. Serialization writes, in order: an object
 * index, the DTO id, a one-byte header whose two low bits flag non-null strings, the four fields,
 * and then the base fields. Deserialization reads the same sequence, builds the base part,
 * combines it into a new instance, registers that instance in the context and may swap in an
 * extended subclass named by the base class-name field. Copy, sync and the string-keyed Reflective
 * methods handle the four local fields and delegate everything else to the base.
 */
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

public class OxfordTask extends CelloDtoBase implements Reflective {

  /**
  * DTO ID.
  */
  private static final long _dtoId = 100000004;
  /**
  * DTO Id
  */
  public static long ID = _dtoId;
  /**
  * Extensions
  */
  public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();



  /**
   * A null name clears header bit 0 and is then skipped in the stream.
   */
  protected String _name = null;
  /**
   * A null type clears header bit 1 and is then skipped in the stream.
   */
  protected String _type = null;
  /**
   * Has no header bit: the serializer writes it and the reader reads an int for it whatever its
   * value.
   */
  protected Integer _order = null;
  /**
   * Like order, it is written with no header bit and read back as an int.
   */
  protected Integer _fileIndex = null;
  

  /** 
  *  Default Constructor for OxfordTask
  * 
  */
  public OxfordTask()
  {
  }

  public OxfordTask(OxfordTask oOxfordTask)
  {
    // The base is default-constructed first; passing null leaves all fields at their defaults,
    // because copy ignores null.
    copy(oOxfordTask);
  }

  /**
   * Parameters come in order, name, fileIndex, type order, which matches the read order in
   * deserialize but not the field declaration order.
   */
  public OxfordTask(Integer order,String name,Integer fileIndex,String type,CelloDtoBase oCelloDtoBase )
  {
    super(oCelloDtoBase);             

    _order = order;
    _name = name;
    _fileIndex = fileIndex;
    _type = type;
    
  }

  public Object clone()
  {
    OxfordTask clone = new OxfordTask();
    // The fields are copied by reference through copy, so the clone shares the same Integer and
    // String instances.
    clone.copy(this);
    return clone;
  }

  public void copy(OxfordTask oOxfordTask)
  {
    if(oOxfordTask != null)
    {
      // Direct field assignment with no setters, then the base fields; a null argument changes
      // nothing.
      _order = oOxfordTask._order;
      _name = oOxfordTask._name;
      _fileIndex = oOxfordTask._fileIndex;
      _type = oOxfordTask._type;
      super.copy(oOxfordTask);
    }
  }
  
  public void syncTo(OxfordTask oOxfordTask)
  {
    if(oOxfordTask != null)
    {
      // Values are pulled from the argument into this object through the setters, so subclass
      // setter overrides run.
      setOrder( oOxfordTask.getOrder() );
      setName( oOxfordTask.getName() );
      setFileIndex( oOxfordTask.getFileIndex() );
      setType( oOxfordTask.getType() );
      super.syncTo(oOxfordTask);
    }
  }
  
  /** 
  * Property: Order
  */
  public Integer getOrder()
  {
    return _order;
  }
  
  public void setOrder(Integer order)
  {
    _order = order;
    
  }
  
  /** 
  * Property: Name
  */
  public String getName()
  {
    return _name;
  }
  
  public void setName(String name)
  {
    _name = name;
    
  }
  
  /** 
  * Property: FileIndex
  */
  public Integer getFileIndex()
  {
    return _fileIndex;
  }
  
  public void setFileIndex(Integer fileIndex)
  {
    _fileIndex = fileIndex;
    
  }
  
  /** 
  * Property: Type
  */
  public String getType()
  {
    return _type;
  }
  
  public void setType(String type)
  {
    _type = type;
    
  }
  

  /** 
  *  Gets the Dto ID needed to serialize and deserialize 
  */
  public long getDTOId()
  {
    // Returns the constant rather than the mutable public ID, so reassigning ID does not change
    // what is written.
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
    // Goes through serialize(BinaryWriter), which creates a fresh SerializationContext per call.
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

    // An object already recorded in this context is written as just its index plus DTO id, so
    // shared tasks are written in full once per graph.
    if (c.contains(this, OxfordTask.class))
    {
      bw.write( c.indexOf(this, OxfordTask.class) );
      bw.writeLong(_dtoId);
    }
    else
    {
      // The index assigned by the context leads the record, so the reader can detect repeats.
      bw.writeInt(c.add(this, OxfordTask.class));

      byte[] header = new byte[1];

      bw.writeLong(_dtoId);

      // For example, name "Build" with a null type gives header 0x01; a null name with type "copy"
      // gives 0x02; both set gives 0x03.
      if (_name != null) header[0] |= (1<<0);
              if (_type != null) header[0] |= (1<<1);
  
      //Write Header
      bw.write(header);

      // The write order is order, name, fileIndex, type; the reader must consume the fields in
      // exactly this sequence.
      bw.write(_order);
    if (_name != null)
        {
          bw.write(_name);
        }
        bw.write(_fileIndex);
    if (_type != null)
        {
          bw.write(_type);
        }
        
      // Base fields follow the local ones, and the reader builds the base only after reading the
      // four fields.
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
    // Both streams are closed only after the whole object graph has been read.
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
    // A fresh context and a starting index of 0 make each top-level read independent of earlier
    // reads.
    DeserializationContext c = new DeserializationContext();

    RefInt index = new RefInt(0);
    
    OxfordTask oOxfordTask  = (OxfordTask)deserialize(br,
  index, c);

    // Owed references are filled only after the full graph is read, and then this context's
    // replacement map is removed from the cache.
    c.FulfilOwedReferences();

    DeserializationReplacementCache.removeMap(c);
    return oOxfordTask;
  }

  /** 
  *  Deserialize
  * 
  *  @param br BinaryReader
  *  @return ISerializable class deserialized
  */
  public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
  {
    OxfordTask tmp = null;
    // The shared RefInt now holds this record's index; deeper reads of the base reuse and
    // overwrite it.
    index.setValue(br.readInt());

    // A repeated index returns the task already built, after consuming its DTO id so the stream
    // stays aligned.
    if (c.containsIndex(index.getValue(), OxfordTask.class))
    {
      //ID
      br.readLong();
      //Return referenced object

      tmp = (OxfordTask) c.objectAt(index.getValue(), this.getClass());
    }
    else if (c.getHighestReached() > index.getValue())
    {

      // An index below the highest reached that has no OxfordTask entry consumes its DTO id and
      // returns null.
      br.readLong();
      tmp = null;
    }
    else
    {
      // Marks this index as reached before reading further, so nested records with lower indexes
      // take one of the two branches above.
      c.setHighest(index.getValue());

      //ID
      br.readLong();

      //Get Header
      byte[] header = new byte[1];
      br.read(header, 0, 1);
      //Order
      Integer oOrder  = br.readInt();
      //Name
      String oName = null;
      // With header 0x02, this test fails and no name is read, while the test below reads the
      // type.
      if ((header[0] & (1 << 0)) > 0)
      {
        oName = br.readString();
      }
      // Read unconditionally, just like order, because the writer gives it no header bit.
      Integer oFileIndex  = br.readInt();
      //Type
      String oType = null;
      if ((header[0] & (1 << 1)) > 0)
      {
        oType = br.readString();
      }

      //Keep the index of this object before the base reads further
      RefInt savedIndex = index.clone();
	  				
      //CELLO BASE 
      CelloDtoBase oCelloDtoBase = (CelloDtoBase)new CelloDtoBase().deserialize(br,index, c);


      //CHAIN TO SUPER 
      OxfordTask oOxfordTask =
          new OxfordTask(oOrder,oName,oFileIndex,oType,oCelloDtoBase);

      //Item deserialization complete

      OxfordTask oOxfordTask1 = new OxfordTask(oOxfordTask);
      // The copy is registered under the index saved before the base read moved the RefInt.
      c.add(oOxfordTask1, savedIndex);

      //Replace references to the base object
      if (oCelloDtoBase != null)
      {
        // References first recorded against the bare base object now point to the combined task.
        DeserializationReplacementCache.replaceObject(c,oCelloDtoBase,oOxfordTask1);
      }
      
      tmp = null;
      //Try to get the extended class by name
      if (oOxfordTask1 != null && oOxfordTask1.getClassName() != null)
      {
        Class<?> extendedClass = null;
        // The class name comes from the base fields. If no class of that name exists in
        // aw.extended.model, or it has no public constructor taking OxfordTask, the code falls
        // back to the plain copy.
        try { extendedClass = Class.forName("aw.extended.model." + (oOxfordTask1.getClassName())); } catch (ClassNotFoundException e) { }

        if (extendedClass != null)
        {
          Constructor<?> ctor = null;
          try
          {
             ctor = extendedClass.getConstructor(new Class[] { OxfordTask.class });
          }
          catch (Exception ex)
          {
             ctor = null;
          }
          if (ctor != null)
          {
            // The extended instance wraps the registered copy rather than replacing its data.
            tmp = (OxfordTask)ctor.newInstance(new Object[] { oOxfordTask1});
          }
        }
      }
      //Replace all references
      if (tmp != null)
      {
        // Every reference recorded for the copy is switched to the extended instance.
        DeserializationReplacementCache.replaceObject(c, oOxfordTask1, tmp);
      }
      else
      {
        // With no extended class, the registered copy itself is returned.
        tmp = oOxfordTask1;
      }
    }
    return tmp;
  }

  //Fulfill Owed References
    public void setRef(Object child, int fieldIndex)
    {
    }
    /**
     * No field of this class is filled through owed references, so both callbacks do nothing.
     */
    public void setRef(Object child, int fieldIndex, int arrayIndex)
    {
    }
  

  /** 
  * Create an ObservableList
  */
  public Object createObservableList()
  {
    // Each call returns a new, empty, untyped list.
    return new ObservableList<Object>();
  }

	 //Reflective
  public Boolean hasProperty(String name)
  {
    // Matching is exact and case-sensitive; unknown names are passed to the base, and a null name
    // throws NullPointerException.
    if (name.equals("Order")) return true;
    if (name.equals("Name")) return true;
    if (name.equals("FileIndex")) return true;
    if (name.equals("Type")) return true;

    return super.hasProperty(name);
  }

  public Object getProperty(String name) throws RuntimeException
  {
    if (name.equals("Order")) return getOrder();
    if (name.equals("Name")) return getName();
    if (name.equals("FileIndex")) return getFileIndex();
    if (name.equals("Type")) return getType();

    return super.getProperty(name);
  }

  public void setProperty(String name, Object value) throws RuntimeException
  {
    if (name.equals("Order"))
    {
    	// The value is cast directly; for example, passing a Long for Order throws
    	// ClassCastException.
    	setOrder((Integer)value);
    }
    else if (name.equals("Name"))
    {
    	setName((String)value);
    }
    else if (name.equals("FileIndex"))
    {
    	setFileIndex((Integer)value);
    }
    else if (name.equals("Type"))
    {
    	setType((String)value);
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
    if (name.equals("Order"))
    {
        // All four local properties are scalar, so indexed writes to them throw, and only the
        // base's names can reach its indexed setter.
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("Name"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("FileIndex"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("Type"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }

    super.setIndexedProperty(name, index, value);
    return;
  }

  public Object getIndexedProperty(String name, int index) throws RuntimeException
  {
    // Indexed reads of local properties are rejected the same way; other names are answered by the
    // base.
    if (name.equals("Order"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("Name"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("FileIndex"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }
    else if (name.equals("Type"))
    {
        throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
    }


    return super.getIndexedProperty(name, index);
  }
}
