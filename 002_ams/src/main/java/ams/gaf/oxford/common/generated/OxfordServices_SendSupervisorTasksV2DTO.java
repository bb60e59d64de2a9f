/*
 * Carries the arguments of a supervisor-task submission (two Guid lists, a user name, a location
 * Guid and a time stamp) and converts them to and from a binary stream through BinaryWriter and
 * BinaryReader. Callers use toByteArray and deserialize(byte[]) for a single object, or the
 * context overloads when the object sits inside a larger graph. In that case a
 * SerializationContext or DeserializationContext maps each object to an index, so a repeated
 * object is written once and referenced afterwards. On the wire a record is an int index, the long
 * DTO id, a one-byte presence mask for the three nullable fields, the present fields, then the
 * location and time stamp.
 */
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

public class OxfordServices_SendSupervisorTasksV2DTO implements ISerializable  {
	/**
	 * Type tag written after every index, for full records and back-references alike; deserialize
	 * reads it and discards it.
	 */
	private static final long _dtoId = 110000013l;
	public static long ID = _dtoId;
	
	protected List<Guid> _fieldServiceWorkOrderID;
	protected List<Guid> _taskIDs;
	protected String _userName = null;
	/**
	 * Location and time stamp start non-null and are written unconditionally, so they have no
	 * presence bit in the header.
	 */
	protected Guid _locationID = new Guid();
	protected DateTimeOffset _timeStamp = new DateTimeOffset();
	
	
	public OxfordServices_SendSupervisorTasksV2DTO() { }
	
	public OxfordServices_SendSupervisorTasksV2DTO(OxfordServices_SendSupervisorTasksV2DTO oOxfordServices_SendSupervisorTasksV2DTO) {
		this.copy(oOxfordServices_SendSupervisorTasksV2DTO);
	}
	
	public OxfordServices_SendSupervisorTasksV2DTO(List<Guid> fieldServiceWorkOrderID, List<Guid> taskIDs, String userName, Guid locationID, DateTimeOffset timeStamp)
    {
			_fieldServiceWorkOrderID = fieldServiceWorkOrderID;
			_taskIDs = taskIDs;
			_userName = userName;
			_locationID = locationID;
			_timeStamp = timeStamp;
    }
	
	public Object clone() 
    {
        OxfordServices_SendSupervisorTasksV2DTO clone = new OxfordServices_SendSupervisorTasksV2DTO();
        clone.copy(this);

        return clone;
    }

    /**
     * Shallow copy: the list, Guid and DateTimeOffset references are shared with the source, so
     * changing a list through one object is visible through the other. A null source leaves this
     * object unchanged.
     */
    public void copy(OxfordServices_SendSupervisorTasksV2DTO oOxfordServices_SendSupervisorTasksV2DTO) 
    {
        if (oOxfordServices_SendSupervisorTasksV2DTO != null) {
        	_fieldServiceWorkOrderID = oOxfordServices_SendSupervisorTasksV2DTO._fieldServiceWorkOrderID;
        	_taskIDs = oOxfordServices_SendSupervisorTasksV2DTO._taskIDs;
        	_userName = oOxfordServices_SendSupervisorTasksV2DTO._userName;
        	_locationID = oOxfordServices_SendSupervisorTasksV2DTO._locationID;
        	_timeStamp = oOxfordServices_SendSupervisorTasksV2DTO._timeStamp;
        }
    }

    public List<Guid> getFieldServiceWorkOrderID() { return _fieldServiceWorkOrderID; }
    public void setFieldServiceWorkOrderID(List<Guid> fieldServiceWorkOrderID) { _fieldServiceWorkOrderID = fieldServiceWorkOrderID; }
    
    public List<Guid> getTaskIDs() { return _taskIDs; }
    public void setTaskIDs(List<Guid> taskIDs) { _taskIDs = taskIDs; }
    
    public String getUserName() { return _userName; }
    public void setUserName(String userName) { _userName = userName; }
    
    public Guid getLocationID() { return _locationID; }
    public void setLocationID(Guid locationID) { _locationID = locationID; }
    
    public DateTimeOffset getTimeStamp() { return _timeStamp; }
    public void setTimeStamp(DateTimeOffset timeStamp) { _timeStamp = timeStamp; }
    
    /**
     * Both setRef overloads are empty, so any reference handed back through them is dropped.
     */
    public void setRef(Object child, int fieldIndex) 
    {
    }
    public void setRef(Object child, int fieldIndex, int arrayIndex) 
    {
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
        // An object already registered in this context is written as a back-reference: its index
        // and DTO id only, with no fields.
        if(c.contains(this, OxfordServices_SendSupervisorTasksV2DTO.class))
        {
            bw.write(c.indexOf(this, OxfordServices_SendSupervisorTasksV2DTO.class));
            bw.writeLong(_dtoId);
        }
        else
        {
            // A new object is registered first, so its index is written before the body and a
            // later occurrence of the same object in this graph becomes a back-reference.
            bw.writeInt(c.add(this, OxfordServices_SendSupervisorTasksV2DTO.class));

            byte[] header = new byte[1];

            bw.writeLong(_dtoId);
            // Presence mask: bit 1 is the work-order list, bit 2 the task list, bit 4 the user
            // name. For example, task IDs set and the other two null gives header 2, and only the
            // task list follows.
            if(_fieldServiceWorkOrderID != null) header[0] |= 1;
            if(_taskIDs != null) header[0] |= 2;
            if(_userName != null) header[0] |= 4;
            bw.write(header);
            if(_fieldServiceWorkOrderID != null) 
            {
            	int iIndex;
            			
                // Each list is written as a type-name string, then its size, then each Guid in
                // order; the reader skips the string.
                bw.write("ObservableList`1");
                bw.write(_fieldServiceWorkOrderID.size());
                for(iIndex = 0; iIndex <  _fieldServiceWorkOrderID.size(); iIndex++)
                {
                    bw.write(_fieldServiceWorkOrderID.get(iIndex));
                }
            }
            if(_taskIDs != null) 
            {
            	int iIndex;
			
                bw.write("ObservableList`1");
                bw.write(_taskIDs.size());
                for(iIndex = 0; iIndex <  _taskIDs.size(); iIndex++)
                {
                    bw.write(_taskIDs.get(iIndex));
                }
            }
            if(_userName != null) 
            {
                bw.write(_userName);
            }
            // Always written after the optional fields, so the reader reads them last whatever the
            // mask says.
            bw.writeGuid(_locationID);
            bw.writeDateTimeOffset(_timeStamp);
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

        OxfordServices_SendSupervisorTasksV2DTO oOxfordServices_SendSupervisorTasksV2DTO = (OxfordServices_SendSupervisorTasksV2DTO) this.deserialize(br, index, c);
        // Owed references are settled only after the nested call has read the whole graph, and
        // only then is this context's replacement map removed.
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);

        return oOxfordServices_SendSupervisorTasksV2DTO;
    }

    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
    {
    	OxfordServices_SendSupervisorTasksV2DTO oOxfordServices_SendSupervisorTasksV2DTO = null;
        index.setValue(br.readInt());

        // Index already registered: the DTO id is consumed and the object stored at that index is
        // returned without reading a body.
        if(c.containsIndex(index.getValue(), OxfordServices_SendSupervisorTasksV2DTO.class))
        {
            br.readLong();
            oOxfordServices_SendSupervisorTasksV2DTO = (OxfordServices_SendSupervisorTasksV2DTO) c.objectAt(index.getValue(), this.getClass());
        }
        else if(c.getHighestReached() > index.getValue())
        {
            // Index below the highest one reached but not registered for this type: only the DTO
            // id is consumed, and null is returned.
            br.readLong();
        }
        else
        {
            // Full record: mark this index as reached, skip the DTO id, then read the mask and
            // fields in the same order serialize wrote them.
            c.setHighest(index.getValue());
            br.readLong();
            List<Guid> oFieldServiceWorkOrderID = null;
            List<Guid> oTaskIDs = null;
            String oUserName = null;
            byte[] header = new byte[1];
            br.read(header, 0, 1);

		int iCount;
        if((header[0] & 1) > 0)
        {
            int iIndex;

            br.readString();// of type iList
            iCount = br.readInt(); 
            // The list is first filled with iCount empty Guids, then each slot is overwritten by
            // index; with iCount 0 the result is an empty list, not null.
            oFieldServiceWorkOrderID = new ArrayList<Guid>();
            for(iIndex = 0 ; iIndex < iCount; iIndex++)
            {
                oFieldServiceWorkOrderID.add(Guid.empty());
            }
            for(iIndex = 0; iIndex < iCount; iIndex++)
            {
                oFieldServiceWorkOrderID.set(iIndex, br.readGuid());
            }
        }
        if((header[0] & 2) > 0)
        {
            int iIndex;

            br.readString();// of type iList
            iCount = br.readInt(); 
            oTaskIDs = new ArrayList<Guid>();
            for(iIndex = 0 ; iIndex < iCount; iIndex++)
            {
                oTaskIDs.add(Guid.empty());
            }
            for(iIndex = 0; iIndex < iCount; iIndex++)
            {
                oTaskIDs.set(iIndex, br.readGuid());
            }
        }
        if((header[0] & 4) > 0)
        {
            oUserName = br.readString();
        }
            Guid oLocationID = br.readGuid();
            DateTimeOffset oTimeStamp = br.readDateTimeOffset();
            // The index is copied so the new object is registered under the index read at the top
            // of this method.
            RefInt savedIndex = index.clone();            
	        // Fields whose mask bit was clear stay null here; location and time stamp are always
	        // set from the stream.
	        oOxfordServices_SendSupervisorTasksV2DTO = new OxfordServices_SendSupervisorTasksV2DTO(oFieldServiceWorkOrderID, oTaskIDs, oUserName, oLocationID, oTimeStamp);
            c.add(oOxfordServices_SendSupervisorTasksV2DTO, savedIndex);	
        }
        return oOxfordServices_SendSupervisorTasksV2DTO; 
    }	
}
