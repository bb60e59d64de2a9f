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
 * Serializable address DTO on top of CelloDtoBase. Its record is the index, the class id, a
 * presence header, the non-null strings and then the base record.
 */
public  class OxfordBuilding
    extends CelloDtoBase
    implements Reflective  
{
     /**
      * This constant is the class id that serialize writes and getDTOId returns. Reassigning ID
      * changes neither.
      */
     private static final long _dtoId = 100000001;
     public static long ID = _dtoId;
     public static java.util.Hashtable<String, Field> Extensions = new java.util.Hashtable<String, Field>();    
    
    /**
     * Any of these may be null. A null field is left out of the stream and shows as a clear header
     * bit.
     */
    protected String _name=null;
	protected String _province=null;
	protected String _city=null;
	protected String _streetAddress=null;
	protected String _postalCode=null;
    
    public OxfordBuilding() { 
		}
		
		
	public OxfordBuilding(OxfordBuilding oOxfordBuilding) { 
		copy(oOxfordBuilding);
	}
	
	
	public OxfordBuilding (String name, 
	String province, 
	String city, 
	String streetAddress, 
	String postalCode, CelloDtoBase oCelloDtoBase) {
	        super(oCelloDtoBase); 
			_name = name;
_province = province;
_city = city;
_streetAddress = streetAddress;
_postalCode = postalCode;
		}
		
	public Object clone() {
	    OxfordBuilding clone = new OxfordBuilding();
	    clone.copy(this);
	    return clone;
	}
		
    /**
     * A null source leaves this object unchanged. Fields are assigned directly and bypass the
     * setters.
     */
    public void copy(OxfordBuilding oOxfordBuilding) {
		if (oOxfordBuilding!=null) {
		_name = oOxfordBuilding._name;
_province = oOxfordBuilding._province;
_city = oOxfordBuilding._city;
_streetAddress = oOxfordBuilding._streetAddress;
_postalCode = oOxfordBuilding._postalCode;
		super.copy(oOxfordBuilding);
		}
	}
		
    /**
     * Unlike copy, this goes through the setters, so any setter logic runs.
     */
    public void syncTo(OxfordBuilding oOxfordBuilding) {
        if (oOxfordBuilding!=null) {
		setName(oOxfordBuilding.getName());
setProvince(oOxfordBuilding.getProvince());
setCity(oOxfordBuilding.getCity());
setStreetAddress(oOxfordBuilding.getStreetAddress());
setPostalCode(oOxfordBuilding.getPostalCode());
        	super.syncTo(oOxfordBuilding);
        }
	}	    
				
	    public String getName() { return _name; }
		public void setName(String name) {
		_name = name;
		}
  		
        public String getProvince() { return _province; }
		public void setProvince(String province) {
		_province = province;
		}
  		
        public String getCity() { return _city; }
		public void setCity(String city) {
		_city = city;
		}
  		
        public String getStreetAddress() { return _streetAddress; }
		public void setStreetAddress(String streetAddress) {
		_streetAddress = streetAddress;
		}
  		
        public String getPostalCode() { return _postalCode; }
		public void setPostalCode(String postalCode) {
		_postalCode = postalCode;
		}
  		
	public long getDTOId() { return _dtoId; } 
				


	public byte[] toByteArray()  throws Exception {
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);
		serialize(bw);
		return memStream.toByteArray();
	}

	public void serialize(BinaryWriter bw) throws Exception {
      SerializationContext c = new SerializationContext();
	  serialize(bw, c);
    }
  
	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
		// An object already written in this context is written again only as its index and class
		// id, so shared and cyclic references are stored once.
		if (c.contains(this, OxfordBuilding.class)) {
			//return index
			bw.write(c.indexOf(this, OxfordBuilding.class));
			bw.writeLong(OxfordBuilding._dtoId);
		}
		else {
			//write child index
			bw.writeInt(c.add(this, OxfordBuilding.class));
			
			// SERIALIZE SUBOBJECT TRUNK	
			byte[] header = new byte[1];
			
			// Join class ID
			bw.writeLong(OxfordBuilding._dtoId);
						
						// Bits 0 to 4 mark name, province, city, street address and postal code.
						// For example, only name and city set gives header 1 | 4 = 5, and only
						// those two strings follow.
						if (_name != null) {header[0] |= 1;}
		if (_province != null) {header[0] |= 1 << 1;}
		if (_city != null) {header[0] |= 1 << 2;}
		if (_streetAddress != null) {header[0] |= 1 << 3;}
		if (_postalCode != null) {header[0] |= 1 << 4;}
				
				bw.write(header);
				
			// Strings go out in the same order as their bits, because the reader relies on that
			// order to tell them apart.
			if (_name != null) { bw.write(_name); }
		if (_province != null) { bw.write(_province); }
		if (_city != null) { bw.write(_city); }
		if (_streetAddress != null) { bw.write(_streetAddress); }
		if (_postalCode != null) { bw.write(_postalCode); }
				
			
			// Base fields follow this class's fields, and deserialize reads them in the same
			// order.
			super.serialize(bw, c);
	  }  
    }

    //de-serializes a byte-array into a deserialized object
    public ISerializable deserialize(byte[] array) throws Exception {
	    ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);
		ISerializable oReturn = deserialize(br);
		br.close();
		memStream.close();
		return oReturn;
    }
	
	//de-serializes raw data from stream into an object
    public ISerializable deserialize(BinaryReader br) throws Exception {
	  //create a "side-context" holding references & fields
      DeserializationContext c = new DeserializationContext();
	  //index holds position on stack
      RefInt index = new RefInt(0);
	  // Owed references are resolved only after this call has read the whole graph.
	  OxfordBuilding oOxfordBuilding = (OxfordBuilding)deserialize(br, index, c);
      //post process deserialization -> resolve owed references
      c.FulfilOwedReferences();
      //cleanup collections of replaced or unresolved references
      DeserializationReplacementCache.removeMap(c);
      return oOxfordBuilding;
    }
	
	
	/**
	 * A known index returns the object already built. An unregistered index below the highest
	 * reached is an owed reference and yields null until it is fulfilled. Any other index starts a
	 * new record.
	 */
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception {
      index.setValue(br.readInt()); 
	  		OxfordBuilding tmp;
		//check if we have an object at this index
		if (c.containsIndex(index.getValue(), OxfordBuilding.class)) { 
		    //step over the class id	
			br.readLong(); 
			//get the object from the heap
			tmp = (OxfordBuilding)c.objectAt(index.getValue(), this.getClass());
		} 
		//must be owed reference
		else if (c.getHighestReached() > index.getValue()) {
			//step over the class id
	        br.readLong();
			//return condition
			tmp = null;
		} 
		else {
			//extend stack
			c.setHighest(index.getValue());
			//step over the class id
			br.readLong();	

			// DESERIALIZE SUBOBJECT TRUNK
			byte[] header = new byte[1];
			// Exactly one header byte, matching the writer.
			br.read(header, 0, 1);
			
							String oName = null;
				// A clear bit means the field was null and no string was written for it. The tests
				// run in writer order so each string lands in its own field.
				if ((header[0] & 1) > 0) {
				 oName =	br.readString();
				}
				String oProvince = null;
				if ((header[0] & 1 << 1) > 0) {
				 oProvince =	br.readString();
				}
				String oCity = null;
				if ((header[0] & 1 << 2) > 0) {
				 oCity =	br.readString();
				}
				String oStreetAddress = null;
				if ((header[0] & 1 << 3) > 0) {
				 oStreetAddress =	br.readString();
				}
				String oPostalCode = null;
				if ((header[0] & 1 << 4) > 0) {
				 oPostalCode =	br.readString();
				}
			
		
				CelloDtoBase oCelloDtoBase = null;
				
				// The base call overwrites index, so the starting value is kept to register the
				// finished object under it.
				RefInt savedIndex = index.clone();
				oCelloDtoBase = (CelloDtoBase)new CelloDtoBase().deserialize(br, index, c);
				OxfordBuilding oOxfordBuilding = new OxfordBuilding(oName,
											oProvince,
											oCity,
											oStreetAddress,
											oPostalCode,
										oCelloDtoBase);
	
			// The object registered in the context is a copy made through copy(), not the
			// constructor result.
			OxfordBuilding oOxfordBuilding1 = new OxfordBuilding(oOxfordBuilding);
			c.add(oOxfordBuilding1, savedIndex);		

			// Redirects references to the base-only instance to the full object.
			if(oCelloDtoBase != null)
				DeserializationReplacementCache.replaceObject(c, oCelloDtoBase, oOxfordBuilding1);

			tmp = null;
			// Resolve Extended Type
			if (oOxfordBuilding1!= null && oOxfordBuilding1.getClassName() != null) {
				Class<?> extendedType = null;
				// If getClassName names a class under aw.extended.model that has a constructor
				// taking OxfordBuilding, that subtype replaces the plain object. A missing class
				// or constructor falls back silently.
				try { extendedType = Class.forName("aw.extended.model." + oOxfordBuilding1.getClassName()); } catch (ClassNotFoundException e) { }
				if (extendedType != null)
				{
					Constructor<?> ctor = null;
					try { ctor = extendedType.getConstructor(OxfordBuilding.class); } catch (Exception e) { ; }
					if (ctor != null) {
						tmp = (OxfordBuilding)ctor.newInstance(oOxfordBuilding1);
					}
				}
			}
			
			// Only a built subtype replaces the registered object. Otherwise the plain object is
			// returned.
			if (tmp != null) {
				DeserializationReplacementCache.replaceObject(c, oOxfordBuilding1, tmp);
			}
			else { tmp = oOxfordBuilding1; }	
		}
		return tmp;
	}  
	
	
	
	
	
	
	/**
	 * No field refers to another DTO, so there is nothing to patch.
	 */
	public void setRef(Object child, int fieldIndex) { 
		
	}
	public void setRef(Object child, int fieldIndex, int aindex) { 
		
		}

    public Object createObservableList() { return new ObservableList(); }
  	
  	protected static final String PROP_NAME_NAME = "Name";
  	protected static final String PROP_NAME_PROVINCE = "Province";
  	protected static final String PROP_NAME_CITY = "City";
  	protected static final String PROP_NAME_STREETADDRESS = "StreetAddress";
  	protected static final String PROP_NAME_POSTALCODE = "PostalCode";
  	      
  	/**
  	* Check whether OxfordBuilding has the named property, falling back to the base class.
  	* 
		* @return
  	* Returns true if the property exists.
   	*/
   	public Boolean hasProperty(String name) {    
		// Names match case-sensitively, and a null name throws NullPointerException.
		if (name.equals(PROP_NAME_NAME))
			return true;
		else if (name.equals(PROP_NAME_PROVINCE))
			return true;
		else if (name.equals(PROP_NAME_CITY))
			return true;
		else if (name.equals(PROP_NAME_STREETADDRESS))
			return true;
		else if (name.equals(PROP_NAME_POSTALCODE))
			return true;
		else
			return super.hasProperty(name);
   	}
  	
  	/**
  	* Get the named property from OxfordBuilding, falling back to the base class.
  	* 
  	* @return
  	* Returns the value of the property as object.
   	*/
   	public Object getProperty(String name){    
		if (name.equals(PROP_NAME_NAME))
			return getName();
		else if (name.equals(PROP_NAME_PROVINCE))
			return getProvince();
		else if (name.equals(PROP_NAME_CITY))
			return getCity();
		else if (name.equals(PROP_NAME_STREETADDRESS))
			return getStreetAddress();
		else if (name.equals(PROP_NAME_POSTALCODE))
			return getPostalCode();
		else
			return super.getProperty(name);
   	}
  	
  	/**
  	* Set the named property, falling back to the base class.
  	* 
  	* @param value The value that should be set; for the properties of this class
  	* it is cast to String.
   	*/
   	public void setProperty(String name, Object value) {    
		// Values are cast to String, so any other type throws ClassCastException. A null value
		// clears the field.
		if (name.equals(PROP_NAME_NAME))
			setName((String)value);
		else if (name.equals(PROP_NAME_PROVINCE))
			setProvince((String)value);
		else if (name.equals(PROP_NAME_CITY))
			setCity((String)value);
		else if (name.equals(PROP_NAME_STREETADDRESS))
			setStreetAddress((String)value);
		else if (name.equals(PROP_NAME_POSTALCODE))
			setPostalCode((String)value);
		else
			super.setProperty(name, value);
	}
		/**
  	* Set an indexed property.
  	* 
	* @throws RuntimeException
	* Throws a RuntimeException for the properties of this class, which are not indexed.
   	*/
   	public void setIndexedProperty(String name, int index, Object value) {    
		if (name.equals(PROP_NAME_NAME))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_PROVINCE))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_CITY))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_STREETADDRESS))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_POSTALCODE))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else
			super.setIndexedProperty(name, index, value);
	}
  	
  	/**
  	* Gets an indexed property at given index.
  	* 
  	* @param index The index at which the indexed property is to be accessed.  			
	* @throws RuntimeException
	* Throws a RuntimeException for the properties of this class, which are not indexed.
	* 
  	* @return The value of the property at the given index.
   	*/
   	public Object getIndexedProperty(String name, int index) {    
		if (name.equals(PROP_NAME_NAME))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_PROVINCE))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_CITY))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_STREETADDRESS))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else if (name.equals(PROP_NAME_POSTALCODE))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s",name)));
		else
			return super.getIndexedProperty(name, index);
	}		

}
