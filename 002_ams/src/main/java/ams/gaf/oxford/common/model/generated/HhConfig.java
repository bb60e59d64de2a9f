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

/**
 * Serializable DTO with one long field on top of CelloDtoBase. Its record is the index, the class
 * id, a header byte and its own field, followed by the base record.
 */
public  class HhConfig
    extends CelloDtoBase
    implements Reflective  
{
     /**
      * This constant is the class id that serialize writes and getDTOId returns. Reassigning ID
      * changes neither.
      */
     private static final long _dtoId = 100000007;
     public static long ID = _dtoId;
     public static java.util.Hashtable<String, Field> Extensions = new java.util.Hashtable<String, Field>();    
    
    protected long _taskScreenTimeoutInterval;
    
    public HhConfig() { 
		}
		
		public HhConfig (long taskScreenTimeoutInterval, CelloDtoBase oCelloDtoBase) {
	        super(oCelloDtoBase); 
			_taskScreenTimeoutInterval = taskScreenTimeoutInterval;
		}
		
		public Object clone() {
		    HhConfig clone = new HhConfig();
		    clone.copy(this);
		    return clone;
		}
		
		public HhConfig(HhConfig oHhConfig) { 
			copy(oHhConfig);
		}
		
	/**
	 * A null source leaves this object unchanged. Fields are assigned directly and bypass the
	 * setters.
	 */
	public void copy(HhConfig oHhConfig) {
			if (oHhConfig!=null) {
				_taskScreenTimeoutInterval = oHhConfig._taskScreenTimeoutInterval;
			super.copy(oHhConfig);
			}
		}
		
	public void syncTo(HhConfig oHhConfig) {
	        if (oHhConfig!=null) {
			setTaskScreenTimeoutInterval(oHhConfig.getTaskScreenTimeoutInterval());
	        		super.syncTo(oHhConfig);
	        }
		}
		
	    public long getTaskScreenTimeoutInterval() { return _taskScreenTimeoutInterval; }
		public void setTaskScreenTimeoutInterval(long taskScreenTimeoutInterval) {
		_taskScreenTimeoutInterval = taskScreenTimeoutInterval;
		}

    public long getDTOId() { return _dtoId; } 
		


	
	public byte[] toByteArray()  throws Exception {
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);
		serialize(bw);
		return memStream.toByteArray();
	}
	
	
	
    @Override
	public void serialize(BinaryWriter bw) throws Exception {
      SerializationContext c = new SerializationContext();
	  serialize(bw, c);
    }

	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
		// An object already written in this context is written again only as its index and class
		// id, so shared and cyclic references are stored once.
		if (c.contains(this, HhConfig.class)) {
			bw.write(c.indexOf(this, HhConfig.class));
			bw.writeLong(HhConfig._dtoId);
		}
		else {
			//Sequential position of this object (will be required when we use it as subobject)
			bw.writeInt(c.add(this, HhConfig.class));
		
			// SERIALIZE SUBOBJECT TRUNK	
			byte[] header = new byte[1];
			
			// Join class ID
			bw.writeLong(HhConfig._dtoId);
			
				// No field here is nullable, so no bit is ever set and the header stays zero. It
				// is still written because the reader consumes exactly one byte here.
				bw.write(header);
		
			// SERIALIZE VALUE TYPES
			
				// This is value type long
				bw.write(_taskScreenTimeoutInterval);
			
			// Base fields follow this class's fields, and deserialize reads them in the same
			// order.
			super.serialize(bw, c);
	  }  
    }
    
    public ISerializable deserialize(byte[] array) throws Exception {
		ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);
		ISerializable oReturn = deserialize(br);
		br.close();
		memStream.close();
		return oReturn;
    }
	
	public ISerializable deserialize(BinaryReader br) throws Exception {
    	DeserializationContext c = new DeserializationContext();
      RefInt index = new RefInt(0);
      HhConfig oHhConfig = (HhConfig)deserialize(br, index, c);
      // Owed references are filled only after the whole graph has been read.
      c.FulfilOwedReferences();
      DeserializationReplacementCache.removeMap(c);
      return oHhConfig;
    }
	
	
	
	/**
	 * A known index returns the object already built. An unregistered index below the highest
	 * reached is an owed reference and yields null until it is fulfilled. Any other index starts a
	 * new record.
	 */
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception {
      index.setValue(br.readInt()); 
	  HhConfig tmp;
	  if (c.containsIndex(index.getValue(), HhConfig.class)) {
		br.readLong();
		tmp = (HhConfig)c.objectAt(index.getValue(), this.getClass());
      }
      else if (c.getHighestReached() > index.getValue()) {
      	br.readLong();
      	tmp = null;
      }
	  else {
	  	// Marks this index as reached before any nested record is read.
	  	c.setHighest(index.getValue());
		br.readLong();	

			// DESERIALIZE SUBOBJECT TRUNK
			byte[] header = new byte[1];
			br.read(header, 0, 1);
		
				// DESERIALIZE VALUE TYPES
				
				/* Deserialize value type property*/
				long oTaskScreenTimeoutInterval = br.readLong(); 
	
				CelloDtoBase oCelloDtoBase = null;
				
				// The base call overwrites index, so the starting value is kept to register the
				// finished object under it.
				RefInt savedIndex = index.clone();
				oCelloDtoBase = (CelloDtoBase)new CelloDtoBase().deserialize(br, index, c);
				HhConfig oHhConfig = new HhConfig(oTaskScreenTimeoutInterval,
										oCelloDtoBase);
	
			HhConfig oHhConfig1 = new HhConfig(oHhConfig);
			c.add(oHhConfig1, savedIndex);		

			// Redirects references to the base-only instance to the full object.
			if(oCelloDtoBase != null)
				DeserializationReplacementCache.replaceObject(c, oCelloDtoBase, oHhConfig1);

			tmp = null;
			// Resolve Extended Type
			if (oHhConfig1!= null && oHhConfig1.getClassName() != null) {
				Class<?> extendedType = null;
				// If getClassName names a class under aw.extended.model that has a constructor
				// taking HhConfig, that subtype replaces the plain object. A missing class or
				// constructor falls back silently.
				try { extendedType = Class.forName("aw.extended.model." + oHhConfig1.getClassName()); } catch (ClassNotFoundException e) { }
				if (extendedType != null)
				{
					Constructor<?> ctor = null;
					try { ctor = extendedType.getConstructor(HhConfig.class); } catch (Exception e) { ; }
					if (ctor != null) {
						tmp = (HhConfig)ctor.newInstance(oHhConfig1);
					}
				}
			}
			
			if (tmp != null) {
				DeserializationReplacementCache.replaceObject(c, oHhConfig1, tmp);
			}
			else { tmp = oHhConfig1; }	
		  }
		  return tmp;
	}  
	
	
	
	/**
	 * No field refers to another DTO, so there is nothing to patch.
	 */
	public void setRef(Object child, int fieldIndex) { }
	public void setRef(Object child, int fieldIndex, int aindex) { }

    public Object createObservableList() { return new ObservableList(); }
  	
  	protected static final String PROP_NAME_TASKSCREENTIMEOUTINTERVAL = "TaskScreenTimeoutInterval";
  	
  	
  	/**
  	* Check whether HhConfig has the named property, falling back to the base class.
  	* 
		* @return
  	* Returns true if the property exists.
   	*/
	public Boolean hasProperty(String name) {  			
		// Names match case-sensitively, and a null name throws NullPointerException.
		if (name.equals(PROP_NAME_TASKSCREENTIMEOUTINTERVAL))
			return true;
		else
			return super.hasProperty(name);
	}
  	
  	/**
  	* Get the named property from HhConfig, falling back to the base class.
  	* 
  	* @return
  	* Returns the value of the property as object.
   	*/
	public Object getProperty(String name){  			
		if (name.equals(PROP_NAME_TASKSCREENTIMEOUTINTERVAL))
			return getTaskScreenTimeoutInterval();
		else
			return super.getProperty(name);
	}
  	
  	/**
  	* Set the named property, falling back to the base class.
  	* 
  	* @param value The value that should be set. For "TaskScreenTimeoutInterval"
  	* it is parsed as long from its string form.
   	*/
	public void setProperty(String name, Object value) {
		// Accepts a Long or its string form, such as "30000". A null value throws
		// NullPointerException, and non-numeric text throws NumberFormatException.
		if (name.equals(PROP_NAME_TASKSCREENTIMEOUTINTERVAL))
			setTaskScreenTimeoutInterval(Long.parseLong(value.toString()));
		else
			super.setProperty(name, value);
	}
		/**
  	* Set an indexed property.
  	* 
	* @throws RuntimeException
	* Throws a RuntimeException as long property "TaskScreenTimeoutInterval" is not indexed.
   	*/
	public void setIndexedProperty(String name, int index, Object value) {  				
		if (name.equals(PROP_NAME_TASKSCREENTIMEOUTINTERVAL))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else
			super.setIndexedProperty(name, index, value);
	}
  	
  	/**
  	* Gets an indexed property at given index.
  	* 
  	* @param index The index at which the indexed property is to be accessed.  			
	* @throws RuntimeException
	* Throws a RuntimeException as long property "TaskScreenTimeoutInterval" is not indexed.
	* 
  	* @return The value of the property at the given index.
   	*/
	public Object getIndexedProperty(String name, int index) {
		if (name.equals(PROP_NAME_TASKSCREENTIMEOUTINTERVAL))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else
			return super.getIndexedProperty(name, index);
	}		
}
