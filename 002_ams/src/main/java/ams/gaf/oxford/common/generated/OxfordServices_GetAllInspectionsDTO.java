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
 * Request DTO with no fields. A record still carries an index, the id and a header byte.
 */
public class OxfordServices_GetAllInspectionsDTO implements ISerializable {
	/**
	 * Written into every record of this type. getDTOId and serialize use this private constant,
	 * not ID.
	 */
	private static final long _dtoId=110000012L;

	/**
	 * Public and not final, so reassigning it does not change what is written.
	 */
	public static long ID = _dtoId;
	
	/**
	* Default constructor
	*/
	
	public OxfordServices_GetAllInspectionsDTO()
	{
	}
	
	/**
	* Creates a copy of this object
	*/
	
	public Object clone()
	{
		OxfordServices_GetAllInspectionsDTO clone = new OxfordServices_GetAllInspectionsDTO();
		clone.copy(this);
		return clone;
	}
	
	/**
	* Copy constructor
	*/
	
	public OxfordServices_GetAllInspectionsDTO(OxfordServices_GetAllInspectionsDTO oOxfordServices_GetAllInspectionsDTO)
	{
		copy(oOxfordServices_GetAllInspectionsDTO);
	}
	
	/**
	 * There are no fields to copy. A null argument is ignored.
	 */
	public void copy(OxfordServices_GetAllInspectionsDTO oOxfordServices_GetAllInspectionsDTO)
	{
		if (oOxfordServices_GetAllInspectionsDTO == null) return;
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
		// A repeat of an object already in the context is written as its index and the DTO id
		// only.
		if (c.contains(this, OxfordServices_GetAllInspectionsDTO.class))
		{
			//write the position of an already existing object, and that its a refrence
			
			bw.write(c.indexOf(this, OxfordServices_GetAllInspectionsDTO.class));
			bw.writeLong(_dtoId);
		}
		else
		{
			//write the position of this object, and that its not a refrence
			
			bw.writeInt(c.add(this, OxfordServices_GetAllInspectionsDTO.class));
			
			// one-byte header, left zeroed
			byte[] header = new byte[1];
			
			// A full record is an int index, a long id and the zeroed header byte. Nothing follows
			// it.
			bw.writeLong(_dtoId);
			bw.write(header);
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
		OxfordServices_GetAllInspectionsDTO oOxfordServices_GetAllInspectionsDTO = (OxfordServices_GetAllInspectionsDTO)(deserialize(br, index, c));
		c.FulfilOwedReferences();
		
		DeserializationReplacementCache.removeMap(c);
		
		return oOxfordServices_GetAllInspectionsDTO;
	}
	
	/**
	* Deserialize from the specified byte reader with re-referencing context
	*/
	
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
		OxfordServices_GetAllInspectionsDTO oOxfordServices_GetAllInspectionsDTO;
		
		index.setValue(br.readInt());
		
		// A registered index is a back-reference. The id is skipped and the stored object is
		// returned.
		if (c.containsIndex(index.getValue(), OxfordServices_GetAllInspectionsDTO.class))
		{
			br.readLong();
			oOxfordServices_GetAllInspectionsDTO = (OxfordServices_GetAllInspectionsDTO)(c.objectAt(index.getValue(), getClass()));
		}
		else if (c.getHighestReached() > index.getValue())
		{
			// An unregistered index below the highest reached gives null after reading only the
			// id.
			br.readLong();oOxfordServices_GetAllInspectionsDTO = null;
		}
		else
		{
			// Marks this index as reached before the header is read.
			c.setHighest(index.getValue());
			br.readLong();
			
			// header byte is read and ignored
			byte[] header = new byte[1];
			
			// Still read so the stream stays aligned with the writer, which always writes this
			// byte.
			br.read(header, 0, 1);
			
			// A clone is registered because index is a mutable holder shared with the caller.
			RefInt savedIndex = index.clone();
			oOxfordServices_GetAllInspectionsDTO = new OxfordServices_GetAllInspectionsDTO();
			c.add(oOxfordServices_GetAllInspectionsDTO, savedIndex);
		}
		
		return oOxfordServices_GetAllInspectionsDTO;
	}

	public void setRef(Object child, int fieldIndex)
	{}

	public void setRef(Object child, int fieldIndex, int arrayIndex)
	{
		
	}

}
