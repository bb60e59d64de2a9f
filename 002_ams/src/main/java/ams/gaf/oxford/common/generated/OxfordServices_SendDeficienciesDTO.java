package ams.gaf.oxford.common.generated;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DTO for method SendDeficiencies
 */
public class OxfordServices_SendDeficienciesDTO implements ams.gelato.dto.ISerializable{

	/**
	 * Written after the index in every record, back-references included; deserialize reads and
	 * discards it.
	 */
	private final static long _dtoId = 110000004;
	
	/**
	 * This ID refers to the DTO instance
	 */
	public static long ID = _dtoId;
	
	//Variables
	/**
	 * User name
	 */
	protected String _userName = null;
	/**
	 * Location ID
	 */
	protected Guid _locationID = new Guid();
	/**
	 * Date and time
	 */
	protected DateTimeOffset _timeStamp = new DateTimeOffset();
	/**
	 * List of deficiency ids
	 */
	protected List<Guid> _deficiencyIDs;

	//Constructors
	/**
	 * No-args constructor
	 */
	public OxfordServices_SendDeficienciesDTO(){}

	/**
	 * Copy constructor
	 */
	public OxfordServices_SendDeficienciesDTO(OxfordServices_SendDeficienciesDTO oOxfordServices_SendDeficienciesDTO){
		copy(oOxfordServices_SendDeficienciesDTO);
	}

	/**
	 * Full parameters constructor
	 */
	public OxfordServices_SendDeficienciesDTO(List<Guid> deficiencyIDs, String userName, Guid locationID, DateTimeOffset timeStamp){
		// Arguments are stored as given. The list is not copied, so later changes to it through
		// the caller's reference show here.
		_deficiencyIDs = deficiencyIDs;
		_userName = userName;
		_locationID = locationID;
		_timeStamp = timeStamp;
	}

	public Object clone(){
		OxfordServices_SendDeficienciesDTO clone = new OxfordServices_SendDeficienciesDTO();
		clone.copy(this);

		return (clone);
	}

	/**
	 * This is a shallow copy: the list, Guid and DateTimeOffset are shared with the source. A null
	 * source leaves this instance unchanged.
	 */
	public void copy(OxfordServices_SendDeficienciesDTO oOxfordServices_SendDeficienciesDTO){
	
		if (oOxfordServices_SendDeficienciesDTO != null){

			_deficiencyIDs = oOxfordServices_SendDeficienciesDTO._deficiencyIDs;
			_userName = oOxfordServices_SendDeficienciesDTO._userName;
			_locationID = oOxfordServices_SendDeficienciesDTO._locationID;
			_timeStamp = oOxfordServices_SendDeficienciesDTO._timeStamp;
		}
	}

	/**
	 * @return List of deficiency ids
	 */
	public List<Guid> getDeficiencyIDs(){return _deficiencyIDs;}
	public void setDeficiencyIDs(List<Guid> deficiencyIDs){_deficiencyIDs = deficiencyIDs;}

	/**
	 * @return User name
	 */
	public String getUserName(){return _userName;}
	public void setUserName(String userName){_userName = userName;}

	/**
	 * @return Location ID
	 */
	public Guid getLocationID(){return _locationID;}
	public void setLocationID(Guid locationID){_locationID = locationID;}

	/**
	 * @return Date and time
	 */
	public DateTimeOffset getTimeStamp(){return _timeStamp;}
	public void setTimeStamp(DateTimeOffset timeStamp){_timeStamp = timeStamp;}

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
		SerializationContext c = new SerializationContext();
		
		serialize(bw, c);
	}
	
	/**
	 * Writes the given object to the given stream
	 * 
	 * @param bw the writer to be serialized to
	 */
	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
		// A repeat within one context writes only the index and dtoId. Header and members are
		// written once, in the first, full record.
		if (c.contains(this, OxfordServices_SendDeficienciesDTO.class)){
			bw.write(c.indexOf(this, OxfordServices_SendDeficienciesDTO.class));
			bw.writeLong(_dtoId);
			return;
		}
		else {
			// Store index
			bw.writeInt(c.add(this, OxfordServices_SendDeficienciesDTO.class));
		}

		// Opaque byte field for simple members
		byte [] header = new byte[1];
		
		// Write dtoId
        bw.writeLong(_dtoId);

		// Write headerbits
		if (_deficiencyIDs != null){header[0] |= 1;}
		// Header bit 0 marks deficiencyIDs and bit 1 marks userName. For example, both non-null
		// gives 3 and only userName gives 2. locationID and timeStamp have no bit and are always
		// written.
		if (_userName != null){header[0] |= 2;}
		// Write header data
		bw.write(header);

		// Write member deficiencyIDs
		if (_deficiencyIDs != null){
			// The collection type name comes before the count and the elements. The reader skips
			// it with readString, so the name is never checked.
			bw.write("ObservableList`1");
			// The count is followed by each Guid in list order. An empty list still sets bit 0 and
			// writes a zero count, so it reads back as an empty list, not null.
			bw.write(_deficiencyIDs.size());
			for (int iIndex = 0; iIndex < _deficiencyIDs.size(); iIndex++){
				bw.write(_deficiencyIDs.get(iIndex));
			}
		}

		// Write member userName
		if (_userName != null){
			bw.write(_userName);
		}

		// Write member locationID
		bw.writeGuid((Guid)_locationID);

		// Write member timeStamp
		bw.writeDateTimeOffset(_timeStamp);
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
		
		OxfordServices_SendDeficienciesDTO oOxfordServices_SendDeficienciesDTO;

		// A known index returns the stored instance. An unknown index below the highest reached
		// gives null. Anything else is a new record.
		if (c.containsIndex(index.getValue(), OxfordServices_SendDeficienciesDTO.class)){
			br.readLong();
			oOxfordServices_SendDeficienciesDTO = (OxfordServices_SendDeficienciesDTO)c.objectAt(index.getValue(), getClass());
		}
		else if (c.getHighestReached() > index.getValue()){
			br.readLong();
			oOxfordServices_SendDeficienciesDTO = null;
		}
		else {
			c.setHighest(index.getValue());
			// Read and discard (since already known) dtoId
			br.readLong();
			byte[] header = new byte[1];

			br.read(header, 0, 1);
			
			byte bitcounter = 0;


		// Member deficiencyIDs (complex)
		List<Guid> oDeficiencyIDs = null;
		// Bit 0 is clear when the list was null on the sending side, and then no type name, count
		// or elements follow.
		if ((header[0] & (byte)(1 << bitcounter))>0){
			// Skip the collection type name
			br.readString();
			int deficiencyIDLen = br.readInt();
			// The result is always an ArrayList, whatever list type was serialized.
			oDeficiencyIDs = new ArrayList<Guid>();
			// Fill list with the guids as they are read
			int iIndex;
			for (iIndex = 0; iIndex < deficiencyIDLen; iIndex++) {
				oDeficiencyIDs.add(br.readGuid());
			}
		}
		// Advance to bit 1 whether or not the list was present, so each member keeps its fixed
		// bit. The masked byte only tests positive for bits 0 to 6. A member placed at bit 7 would
		// give a negative value and be read as absent.
		bitcounter++;

		// Member userName
		String oUserName = null;
		if ((header[0] & (byte)(1 << bitcounter))>0){
			oUserName = br.readString();
		}

		// Member locationID
		Guid oLocationID = (Guid)br.readGuid();

		// Member timeStamp
		DateTimeOffset oTimeStamp = (DateTimeOffset)br.readDateTimeOffset();

		// Store the current index before instantiation
		RefInt savedIndex = index.clone();		
		// Stream order is deficiencyIDs, userName, locationID, timeStamp, matching serialize.
		// Reordering either side misreads every later member.
		oOxfordServices_SendDeficienciesDTO = new OxfordServices_SendDeficienciesDTO(oDeficiencyIDs, oUserName, oLocationID, oTimeStamp);
		// ...And add the instance to the xref map...

		c.add(oOxfordServices_SendDeficienciesDTO, savedIndex);
		}

		return (oOxfordServices_SendDeficienciesDTO);
	}
	
	/**
	 * No member is filled through owed references, so these callbacks do nothing.
	 */
	public void setRef(Object child, int fieldIndex){}
	public void setRef(Object child, int fieldIndex, int arrayIndex){}
}
