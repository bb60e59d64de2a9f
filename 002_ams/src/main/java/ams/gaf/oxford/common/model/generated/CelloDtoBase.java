/*
 * Base serializable model object that adds a Guid id to ExtensibleObject and exposes it through
 * the Reflective property accessors under the name "Id". Serialization writes the object's index,
 * its DTO id, a header byte and the id, then passes the rest to the superclass with the same
 * context. Deserialization reads in the same order and lets the superclass fill a fresh instance.
 * It may then swap that instance for an extended subclass found by reflection. The context
 * overloads share one index space with every other DTO in the graph, so a repeated object is
 * written once.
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
import aw.cello.foundation.extensibility.ExtensibleObject;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

/// <summary>
/// Basic dto object in CelloModel (including id).
/// </summary>
public class CelloDtoBase extends ExtensibleObject implements Reflective
{
    private static final long _dtoId = 10000l;
    public static long ID = _dtoId;
    /**
     * Static, so one table is shared by every instance in the process.
     */
    public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();


    public CelloDtoBase() 
    {

    }

    public CelloDtoBase(Guid id)
    {
        _id = id;
    }
    
    public Object createObservableList()
    {
        return new ObservableList<Object>();
    }

    public Guid getId() { return _id; }
    public void setId(Guid id) { _id = id; }
    
    public CelloDtoBase(CelloDtoBase oCelloDtoBase)
    {
        this.copy(oCelloDtoBase);
    }

    @Override
    public Object clone() 
    {
        CelloDtoBase clone = new CelloDtoBase();
        clone.copy(this);
        return clone;
    }

    /**
     * Copies the id, then lets the superclass copy its state; a null source changes nothing. The
     * clone method and the copy constructor both rely on this.
     */
    public void copy(CelloDtoBase oCelloDtoBase)
    {
        if (oCelloDtoBase != null)
        {
            _id = oCelloDtoBase._id;
            super.copy(oCelloDtoBase);
        }
    }   
    
    /**
     * Uses the setter rather than the field, so a subclass that overrides setId sees the change.
     */
    public void syncTo(CelloDtoBase oCelloDtoBase)
    {
        if (oCelloDtoBase != null)
        {
            this.setId(oCelloDtoBase.getId());
            super.syncTo(oCelloDtoBase);
        }
    }
    
    public long getDTOId() 
    {
        return _dtoId;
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
	    if(c.contains(this, CelloDtoBase.class))
	    {
            bw.write(c.indexOf(this, CelloDtoBase.class));
            bw.writeLong(_dtoId);
	    }
	    else
	    {
	        bw.writeInt(c.add(this, CelloDtoBase.class));
            // This class has no nullable fields of its own, so the header byte stays zero, but it
            // is still written and the reader consumes one byte here.
            byte[] header = new byte[1];
            bw.writeLong(_dtoId);
            bw.write(header);
            bw.writeGuid(_id);
			// Superclass fields follow the id and use the same context, so objects they reference
			// share this graph's indices.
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
	    RefInt index = new RefInt(0);
	
	    CelloDtoBase oCelloDtoBase = (CelloDtoBase) this.deserialize(br, index, c);
		c.FulfilOwedReferences();
		DeserializationReplacementCache.removeMap(c);
		return oCelloDtoBase; 
	}

	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
        CelloDtoBase tmp = null;

        index.setValue(br.readInt());   
        
        if(c.containsIndex(index.getValue(), CelloDtoBase.class))
        {
            br.readLong();

            tmp = (CelloDtoBase) c.objectAt(index.getValue(), this.getClass());
        }
        else if(c.getHighestReached() > index.getValue())
        {
            br.readLong();
        }
        else
        {
            c.setHighest(index.getValue());	 
            br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);
            Guid oId = br.readGuid();
            // Copied before super.deserialize, which receives the same RefInt and may change it,
            // so registration uses this record's own index.
            RefInt savedIndex = index.clone();
            CelloDtoBase oCelloDtoBase = new CelloDtoBase(oId);
			super.deserialize(br, index, c, oCelloDtoBase);
            oCelloDtoBase = new CelloDtoBase(oCelloDtoBase);
	        c.add(oCelloDtoBase, savedIndex);    
            tmp = null;        
        
            // Replace with the extended model type named by the class name, if it has a copy constructor
            if(oCelloDtoBase != null)
            {    
                if (oCelloDtoBase.getClassName() != null)
                {
                    Class<?> __oCelloDtoBaseType = null;
                    // The class name from the superclass state selects a type in
                    // aw.extended.model; for example, the name Room looks up
                    // aw.extended.model.Room. A missing class, or one without a public constructor
                    // taking CelloDtoBase, leaves tmp null.
                    try { __oCelloDtoBaseType = Class.forName("aw.extended.model." + oCelloDtoBase.getClassName()); } catch (ClassNotFoundException e) { }
                    if(__oCelloDtoBaseType != null)
                    {

                        Constructor<?> ctor = null;
                        try
                        {
                            ctor = __oCelloDtoBaseType.getConstructor(new Class<?>[] { CelloDtoBase.class });
                        }
                        catch (Exception e)
                        {
                        }

                        if(ctor != null)
                            tmp = (CelloDtoBase) ctor.newInstance(oCelloDtoBase);
                    }
                }
            }
            if (tmp != null)
            {
                // The replacement is recorded against the base object already registered at
                // savedIndex, so the context knows which registered object the subclass instance
                // stands for.
                DeserializationReplacementCache.replaceObject(c, oCelloDtoBase, tmp);
            }
            else
            {
                // No extended type was found, so the base instance is returned.
                tmp = oCelloDtoBase;
            }
        }
        
        return tmp; 
	}	
    
    public void setRef(Object child, int fieldIndex) 
    {
    }
    public void setRef(Object child, int fieldIndex, int arrayIndex) 
    {
    }
    
   /**
    * Only "Id" is handled here and any other name goes to the superclass; name must not be null,
    * since equals is called on it.
    */
   public Boolean hasProperty(String name)
    {
        if(name.equals("Id"))
        {
            return true;
        }
        else
        {
            return super.hasProperty(name);
        }
    }

    public Object getProperty(String name) throws RuntimeException
    {
        if(name.equals("Id"))
        {
            return this.getId();
        }
        else
        {
            return super.getProperty(name);
        }
    }
    
    public void setProperty(String name, Object value) throws RuntimeException
    {
        if(name.equals("Id"))
        {
            // value must be a Guid or null; any other type throws ClassCastException.
            this.setId((Guid)value);
        }
        else
        {
            super.setProperty(name, value);
        }
    }
    
    public void setIndexedProperty(String name, int index, Object value)
    {
        // Id is a scalar, so indexed access to it always throws a RuntimeException carrying the
        // property name.
        if(name.equals("Id"))
            throw new RuntimeException((new Exception(String.format("Not indexed property: %s", name))));
        else
            super.setIndexedProperty(name, index, value);
    }

    public Object getIndexedProperty(String name, int index)
    {
        if(name.equals("Id"))
            throw new RuntimeException((new Exception(String.format("Not indexed property: %s", name))));
        else
            return super.getIndexedProperty(name, index);
    }	
}
