package ams.gaf.oxford.common.generated;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * DTO for method GetHhConfig
 */
public class OxfordServices_GetHhConfigDTO implements ams.gelato.dto.ISerializable{

	/**
	 * Written after the index in every record, and read and discarded on deserialize.
	 */
	private final static long _dtoId = 110000008;
	
	/**
	 * This ID refers to the DTO instance
	 */
	public static long ID = _dtoId;

	/**
	 * No-args constructor
	 */
	public OxfordServices_GetHhConfigDTO(){}

	/**
	 * Copy constructor
	 */
	public OxfordServices_GetHhConfigDTO(OxfordServices_GetHhConfigDTO oOxfordServices_GetHhConfigDTO){
		copy(oOxfordServices_GetHhConfigDTO);
	}

	public Object clone(){
		OxfordServices_GetHhConfigDTO clone = new OxfordServices_GetHhConfigDTO();
		clone.copy(this);

		return (clone);
	}

	/**
	 * The class has no fields, so a copy or clone is just a new empty instance. A null source
	 * changes nothing.
	 */
	public void copy(OxfordServices_GetHhConfigDTO oOxfordServices_GetHhConfigDTO){}


	/**
	 * @return the id identifying this specific dto.
	 */
	public long getDTOId(){
		return _dtoId;
	}

	/**
	 * Returns a byte array object containing a serialized copy of the object
	 * 
	 * @return a byte array containing the serialized object
	 */
	public byte[] toByteArray() throws Exception{

		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);

		serialize(bw);
		
		return (memStream.toByteArray());
	}

	/**
	 * Writes the given object to the given stream
	 * 
	 * @param bw the writer to be serialized to
	 */
	public void serialize(BinaryWriter bw) throws Exception {
		// A fresh context per call means the top-level object is always written in full.
		SerializationContext c = new SerializationContext();
		
		serialize(bw, c);
	}
	
	/**
	 * Writes the given object to the given stream
	 * 
	 * @param bw the writer to be serialized to
	 */
	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
		// A full record is the index, the dtoId and one header byte that is always zero. A repeat
		// within the same context writes only the index and dtoId.
		if (c.contains(this, OxfordServices_GetHhConfigDTO.class)){
			bw.write(c.indexOf(this, OxfordServices_GetHhConfigDTO.class));
			bw.writeLong(_dtoId);
			return;
		}
		else {
			// Store index
			bw.writeInt(c.add(this, OxfordServices_GetHhConfigDTO.class));
		}

		// Opaque byte field for simple members
		byte [] header = new byte[1];
		
		// Write dtoId
        bw.writeLong(_dtoId);

		// Write header data
		bw.write(header);

	}

	/**
	 * Returns a new instance of the given type as given by the serialized information in the byte array
	 * 
	 * @param array byte array containing the serialized information
	 * @return the deserialized instance object
	 */
	public ISerializable deserialize(byte[] array) throws Exception{
		ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);
		
		ISerializable oReturn = deserialize(br);
		
		br.close();
		memStream.close();
		
		return (oReturn);
	}

	/**
	 * Creates an instance object contained in the stream
	 * 
	 * @param br the reader to deserialize from
	 * @return the instance object contained in the serialized stream
	 */
	public ISerializable deserialize(BinaryReader br) throws Exception
	{
		// Fresh context starting at index 0. Owed references are settled after the read, and then
		// the context's map is removed.
		DeserializationContext c = new DeserializationContext();
		RefInt index = new RefInt(0);

		ISerializable oReturn = (ISerializable)deserialize(br, index, c);

		c.FulfilOwedReferences();

		DeserializationReplacementCache.removeMap(c);
		
		return (oReturn);
	}

	/**
	 * Creates an instance object contained in the stream
	 * 
	 * @param br the reader to deserialize from
	 * @return the instance object contained in the serialized stream
	 */
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
		index.setValue(br.readInt());
		
		OxfordServices_GetHhConfigDTO oOxfordServices_GetHhConfigDTO;

		// Three cases. A known index returns the stored instance. An unknown index below the
		// highest reached gives null. Anything else is a new record.
		if (c.containsIndex(index.getValue(), OxfordServices_GetHhConfigDTO.class)){
			br.readLong();
			oOxfordServices_GetHhConfigDTO = (OxfordServices_GetHhConfigDTO)c.objectAt(index.getValue(), getClass());
		}
		else if (c.getHighestReached() > index.getValue()){
			br.readLong();
			oOxfordServices_GetHhConfigDTO = null;
		}
		else {
			c.setHighest(index.getValue());
			// Read and discard (since already known) dtoId
			br.readLong();
			byte[] header = new byte[1];

			// The always-zero header byte still has to be consumed to keep the stream aligned with
			// the writer.
			br.read(header, 0, 1);

		// Store the current index before instantiation
		RefInt savedIndex = index.clone();		
		// Registered under a cloned index so later back-references to this index return this same
		// instance.
		oOxfordServices_GetHhConfigDTO = new OxfordServices_GetHhConfigDTO();
		// ...And add the instance to the xref map...

		c.add(oOxfordServices_GetHhConfigDTO, savedIndex);
		}

		return (oOxfordServices_GetHhConfigDTO);
	}
	
	/**
	 * With no members, nothing is ever set later through owed references.
	 */
	public void setRef(Object child, int fieldIndex){}
	public void setRef(Object child, int fieldIndex, int arrayIndex){}
}
