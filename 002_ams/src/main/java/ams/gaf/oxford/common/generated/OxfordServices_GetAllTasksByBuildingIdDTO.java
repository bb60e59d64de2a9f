package ams.gaf.oxford.common.generated;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;
import ams.gelato.types.Guid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * DTO for method GetAllTasksByBuildingId
 */
public class OxfordServices_GetAllTasksByBuildingIdDTO implements ams.gelato.dto.ISerializable{

	/**
	 * Written after the index in every record, back-references included. deserialize reads this
	 * value and discards it without checking it.
	 */
	private final static long _dtoId = 110000003;
	
	/**
	 * This ID refers to the DTO instance
	 */
	public static long ID = _dtoId;
	
	//Variables
	/**
	 * Building ID
	 */
	protected Guid _buildingId = new Guid();

	//Constructors
	/**
	 * No-args constructor
	 */
	public OxfordServices_GetAllTasksByBuildingIdDTO(){}

	/**
	 * Copy constructor
	 */
	public OxfordServices_GetAllTasksByBuildingIdDTO(OxfordServices_GetAllTasksByBuildingIdDTO oOxfordServices_GetAllTasksByBuildingIdDTO){
		copy(oOxfordServices_GetAllTasksByBuildingIdDTO);
	}

	/**
	 * Full parameters constructor
	 */
	public OxfordServices_GetAllTasksByBuildingIdDTO(Guid buildingId){
		_buildingId = buildingId;
	}

	public Object clone(){
		OxfordServices_GetAllTasksByBuildingIdDTO clone = new OxfordServices_GetAllTasksByBuildingIdDTO();
		clone.copy(this);

		return (clone);
	}

	/**
	 * This is a shallow copy: the Guid reference is shared with the source, not duplicated. A null
	 * source leaves this instance unchanged.
	 */
	public void copy(OxfordServices_GetAllTasksByBuildingIdDTO oOxfordServices_GetAllTasksByBuildingIdDTO){
	
		if (oOxfordServices_GetAllTasksByBuildingIdDTO != null){

			_buildingId = oOxfordServices_GetAllTasksByBuildingIdDTO._buildingId;
		}
	}

	/**
	 * @return Building ID
	 */
	public Guid getBuildingId(){return _buildingId;}
	public void setBuildingId(Guid buildingId){_buildingId = buildingId;}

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

		// Each call starts a new context, so the first object is always written as a full record
		// and never as a back-reference.
		serialize(bw);
		
		return (memStream.toByteArray());
	}

	/**
	 * Writes the given object to the given stream
	 * 
	 * @param bw the writer to be serialized to
	 */
	public void serialize(BinaryWriter bw) throws Exception {
		SerializationContext c = new SerializationContext();
		
		serialize(bw, c);
	}
	
	/**
	 * Writes the given object to the given stream
	 * 
	 * @param bw the writer to be serialized to
	 */
	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
		// A context writes each object's body once. The first time, the new index is followed by
		// the dtoId, a header byte (always zero here) and the Guid. A repeat writes only the index
		// and dtoId, with no header or member.
		if (c.contains(this, OxfordServices_GetAllTasksByBuildingIdDTO.class)){
			bw.write(c.indexOf(this, OxfordServices_GetAllTasksByBuildingIdDTO.class));
			bw.writeLong(_dtoId);
			return;
		}
		else {
			// Store index
			bw.writeInt(c.add(this, OxfordServices_GetAllTasksByBuildingIdDTO.class));
		}

		// Opaque byte field for simple members
		byte [] header = new byte[1];
		
		// Write dtoId
        bw.writeLong(_dtoId);

		// Write header data
		bw.write(header);

		// Write member buildingId
		bw.writeGuid((Guid)_buildingId);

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
		// Each top-level read starts a fresh context at index 0. Owed references are filled only
		// after the whole record is read, and then this context's replacement map is dropped.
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
		// The index comes first, matching the write order: index, dtoId, header byte, members.
		index.setValue(br.readInt());
		
		OxfordServices_GetAllTasksByBuildingIdDTO oOxfordServices_GetAllTasksByBuildingIdDTO;

		// A known index is a back-reference. Only the dtoId follows it, and the instance already
		// built is returned.
		if (c.containsIndex(index.getValue(), OxfordServices_GetAllTasksByBuildingIdDTO.class)){
			br.readLong();
			oOxfordServices_GetAllTasksByBuildingIdDTO = (OxfordServices_GetAllTasksByBuildingIdDTO)c.objectAt(index.getValue(), getClass());
		}
		else if (c.getHighestReached() > index.getValue()){
			// An index below the highest one reached that is not in the map yields null. The dtoId
			// is still consumed so the stream stays aligned.
			br.readLong();
			oOxfordServices_GetAllTasksByBuildingIdDTO = null;
		}
		else {
			c.setHighest(index.getValue());
			// Read and discard (since already known) dtoId
			br.readLong();
			byte[] header = new byte[1];

			// This header byte has no bits in use for this DTO, but it must still be read to stay
			// in step with the writer.
			br.read(header, 0, 1);

		// Member buildingId (complex)
		Guid oBuildingId = br.readGuid();
		
		// Store the current index before instantiation
		RefInt savedIndex = index.clone();		
		// The Guid has no header bit, so it is always present in the stream. savedIndex is a
		// clone, so the map key is not the caller's mutable RefInt.
		oOxfordServices_GetAllTasksByBuildingIdDTO = new OxfordServices_GetAllTasksByBuildingIdDTO(oBuildingId);
		// ...And add the instance to the xref map...

		c.add(oOxfordServices_GetAllTasksByBuildingIdDTO, savedIndex);
		}

		return (oOxfordServices_GetAllTasksByBuildingIdDTO);
	}
	
	/**
	 * No member is filled later through owed references, so these callbacks do nothing.
	 */
	public void setRef(Object child, int fieldIndex){}
	public void setRef(Object child, int fieldIndex, int arrayIndex){}
}
