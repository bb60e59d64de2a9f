/*
 * Wraps a single building Guid and serializes it to a binary record that can also be written as a
 * back-reference. On output, toByteArray and serialize(bw) both funnel into serialize(bw, c),
 * which adds the object to the context the first time and writes only its index and type id
 * afterwards. On input, deserialize(byte[]) and deserialize(br) create a fresh
 * DeserializationContext and call deserialize(br, index, c), which chooses between a registered
 * instance, null, or a newly built object. The write order of index, type id, header byte and Guid
 * must match the read order exactly.
 */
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

public class OxfordServices_GetAllEquipmentsByBuildingIdDTO implements ISerializable {
	/**
	 * Type id that leads the payload of every record and is consumed, not checked, on reading.
	 */
	private static final long _dtoId=110000011L;

	public static long ID = _dtoId;
	
	/**
	 * Begins as a new Guid, so a default-built object still has a value to write.
	 */
	protected Guid     _buildingId   = new Guid();
	
	/**
	* Default constructor
	*/
	
	public OxfordServices_GetAllEquipmentsByBuildingIdDTO()
	{
	}
	
	/**
	* Copy constructor
	*/
	
	public OxfordServices_GetAllEquipmentsByBuildingIdDTO(OxfordServices_GetAllEquipmentsByBuildingIdDTO oOxfordServices_GetAllEquipmentsByBuildingIdDTO)
	{
		// Goes through copy, so a null argument leaves the field at its initial fresh Guid.
		copy(oOxfordServices_GetAllEquipmentsByBuildingIdDTO);
	}
	
	/**
	* Constructor from field values
	*/
	
	public OxfordServices_GetAllEquipmentsByBuildingIdDTO(Guid buildingId)
	{
		_buildingId = buildingId;
	}
	
	/**
	* Creates a copy of this object
	*/
	
	public Object clone()
	{
		OxfordServices_GetAllEquipmentsByBuildingIdDTO clone = new OxfordServices_GetAllEquipmentsByBuildingIdDTO();
		clone.copy(this);
		return clone;
	}
	
	public void copy(OxfordServices_GetAllEquipmentsByBuildingIdDTO oOxfordServices_GetAllEquipmentsByBuildingIdDTO)
	{
		if (oOxfordServices_GetAllEquipmentsByBuildingIdDTO == null) return;
		// Assigns the reference, so both objects then point at the same Guid instance.
		_buildingId = oOxfordServices_GetAllEquipmentsByBuildingIdDTO._buildingId;
	}
	
	public Guid     getBuildingId()
	{
		return _buildingId;
	}
	
	public void setBuildingId(Guid buildingId)
	{
		_buildingId = buildingId;
	}
	public long getDTOId()
	{
		return _dtoId;
	}

	/**
	* Converts to bytes
	*/
	
	public byte[] toByteArray() throws Exception
	{
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);
		serialize(bw);
		

		return memStream.toByteArray();
	}
	
	/**
	* Serialize to the provided byte writer
	*/
	
	public void serialize(BinaryWriter bw) throws Exception
	{
		SerializationContext c = new SerializationContext();
		serialize(bw, c);
	}
	
	/**
	* Serialize to the provided byte writer with re-referencing context
	*/
	
	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception
	{
		if (c.contains(this, OxfordServices_GetAllEquipmentsByBuildingIdDTO.class))
		{
			//write the position of an already existing object, and that its a refrence
			
			bw.write(c.indexOf(this, OxfordServices_GetAllEquipmentsByBuildingIdDTO.class));
			// The back-reference form stops after the type id, so the reader must not expect a
			// header or Guid here.
			bw.writeLong(_dtoId);
		}
		else
		{
			//write the position of this object, and that its not a refrence
			
			bw.writeInt(c.add(this, OxfordServices_GetAllEquipmentsByBuildingIdDTO.class));
			
			// one-byte header, left zeroed
			byte[] header = new byte[1];
			
			// The type id goes before the header byte and Guid, matching the order in which the
			// reader consumes them.
			bw.writeLong(_dtoId);
			bw.write(header);
			
			bw.writeGuid(_buildingId);
		}
	}
	
	/**
	* Converts from bytes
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
	* Deserialize from the specified byte reader
	*/
	
	public ISerializable deserialize(BinaryReader br) throws Exception
	{
		DeserializationContext c = new DeserializationContext();
		RefInt index = new RefInt(0);
		OxfordServices_GetAllEquipmentsByBuildingIdDTO oOxfordServices_GetAllEquipmentsByBuildingIdDTO = (OxfordServices_GetAllEquipmentsByBuildingIdDTO)(deserialize(br, index, c));
		// Owed references are fulfilled before the context's map is dropped from the static
		// replacement cache.
		c.FulfilOwedReferences();
		
		DeserializationReplacementCache.removeMap(c);
		
		return oOxfordServices_GetAllEquipmentsByBuildingIdDTO;
	}
	
	/**
	* Deserialize from the specified byte reader with re-referencing context
	*/
	
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
		OxfordServices_GetAllEquipmentsByBuildingIdDTO oOxfordServices_GetAllEquipmentsByBuildingIdDTO;
		
		index.setValue(br.readInt());
		
		// A match for this index and class means the object was already read, so it is returned as
		// is.
		if (c.containsIndex(index.getValue(), OxfordServices_GetAllEquipmentsByBuildingIdDTO.class))
		{
			br.readLong();
			oOxfordServices_GetAllEquipmentsByBuildingIdDTO = (OxfordServices_GetAllEquipmentsByBuildingIdDTO)(c.objectAt(index.getValue(), getClass()));
		}
		else if (c.getHighestReached() > index.getValue())
		{
			// Reached when the index is lower than the highest seen but unregistered for this
			// class. Only the type id is consumed, and null is returned.
			br.readLong();oOxfordServices_GetAllEquipmentsByBuildingIdDTO = null;
		}
		else
		{
			c.setHighest(index.getValue());
			br.readLong();
			
			// header byte is read and ignored
			byte[] header = new byte[1];
			
			// The header byte is read only to advance the stream to the Guid.
			br.read(header, 0, 1);
			
			Guid oBuildingId = br.readGuid();
			
			// The index is cloned so the registered slot is not altered if the caller later reuses
			// its RefInt.
			RefInt savedIndex = index.clone();
			oOxfordServices_GetAllEquipmentsByBuildingIdDTO = new OxfordServices_GetAllEquipmentsByBuildingIdDTO(oBuildingId);
			c.add(oOxfordServices_GetAllEquipmentsByBuildingIdDTO, savedIndex);
		}
		
		return oOxfordServices_GetAllEquipmentsByBuildingIdDTO;
	}

	/**
	 * Empty because no field is filled through owed references.
	 */
	public void setRef(Object child, int fieldIndex)
	{}

	public void setRef(Object child, int fieldIndex, int arrayIndex)
	{
		
	}

}
