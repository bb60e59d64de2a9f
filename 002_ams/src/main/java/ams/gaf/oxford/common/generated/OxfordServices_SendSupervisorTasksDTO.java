/*
 * Holds a supervisor-task request made of task Guids, a user name, a location Guid and a
 * timestamp, and turns it into bytes and back. serialize emits an index, the type id, a one-byte
 * header marking which nullable fields follow, then the fields in a fixed order. The
 * three-argument deserialize consumes the same sequence and builds a new instance. The
 * parameterless entry points create their own context, so nested use must go through the overloads
 * that take one.
 */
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
import java.util.ArrayList;
import java.util.List;

public class OxfordServices_SendSupervisorTasksDTO implements ams.gelato.dto.ISerializable
{
    /**
     * Type id written after the index on every occurrence; readers skip it with readLong.
     */
    private static final long _dtoId = 110000010;

    public static long ID = _dtoId;

    protected List<ams.gelato.types.Guid> _taskIDs;
    protected String _userName = null;
    protected ams.gelato.types.Guid _locationID = new ams.gelato.types.Guid();
    protected ams.gelato.types.DateTimeOffset _timeStamp = new ams.gelato.types.DateTimeOffset();

    public OxfordServices_SendSupervisorTasksDTO()
    {
    }

    public OxfordServices_SendSupervisorTasksDTO(OxfordServices_SendSupervisorTasksDTO oOxfordServices_SendSupervisorTasksDTO)
    {
        copy(oOxfordServices_SendSupervisorTasksDTO);
    }

    /**
     * Accepts null for the list or user name; serialize then clears the matching header bit
     * instead of writing the field.
     */
    public OxfordServices_SendSupervisorTasksDTO(List<ams.gelato.types.Guid> taskIDs, String userName, ams.gelato.types.Guid locationID, ams.gelato.types.DateTimeOffset timeStamp)
    {
        _taskIDs = taskIDs;
        _userName = userName;
        _locationID = locationID;
        _timeStamp = timeStamp;
    }

    /**
     * The clone refers to the same list, Guid and timestamp objects, because copy assigns
     * references.
     */
    public Object clone()
    {
        OxfordServices_SendSupervisorTasksDTO clone = new OxfordServices_SendSupervisorTasksDTO();
        clone.copy(this);
        return clone;
    }
    /**
     * A null argument leaves every field unchanged.
     */
    public void copy(OxfordServices_SendSupervisorTasksDTO oOxfordServices_SendSupervisorTasksDTO)
    {
        if(oOxfordServices_SendSupervisorTasksDTO != null)
        {
            _taskIDs = oOxfordServices_SendSupervisorTasksDTO._taskIDs;
            _userName = oOxfordServices_SendSupervisorTasksDTO._userName;
            _locationID = oOxfordServices_SendSupervisorTasksDTO._locationID;
            _timeStamp = oOxfordServices_SendSupervisorTasksDTO._timeStamp;
        }
    }
    public List<ams.gelato.types.Guid> getTaskIDs()
    {
        return _taskIDs;
    }

    public void setTaskIDs(List<ams.gelato.types.Guid> taskIDs)
    {
        _taskIDs = taskIDs;
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setUserName(String userName)
    {
        _userName = userName;
    }

    public ams.gelato.types.Guid getLocationID()
    {
        return _locationID;
    }

    public void setLocationID(ams.gelato.types.Guid locationID)
    {
        _locationID = locationID;
    }

    public ams.gelato.types.DateTimeOffset getTimeStamp()
    {
        return _timeStamp;
    }

    public void setTimeStamp(ams.gelato.types.DateTimeOffset timeStamp)
    {
        _timeStamp = timeStamp;
    }

    public long getDTOId()
    {
        return _dtoId;
    }

    /**
     * Writes this object with a fresh context into memory and returns the resulting bytes.
     */
    public byte[] toByteArray() throws Exception
    {
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(memStream);
        serialize(bw);
        return memStream.toByteArray();
    }

    public void serialize(BinaryWriter bw) throws Exception
    {
        SerializationContext c = new SerializationContext();
        serialize(bw, c);
    }

    public void serialize(BinaryWriter bw, SerializationContext c) throws Exception
    {
        // Repeated objects in the same context are written as index plus type id only, with no
        // header or field data.
        if (c.contains(this, OxfordServices_SendSupervisorTasksDTO.class))
        {
            bw.write(c.indexOf(this, OxfordServices_SendSupervisorTasksDTO.class));
            bw.writeLong(_dtoId);
        }
        else
        {
            // First occurrence: write the index the context assigns, then the type id, header and
            // fields.
            bw.writeInt(c.add(this, OxfordServices_SendSupervisorTasksDTO.class));
            // Bit 1 flags the task list and bit 2 the user name; for example, a null list with a
            // name present gives 0x02, so only the name is written.
            byte[] header = new byte[1];                
            bw.writeLong(_dtoId);
            if (_taskIDs != null)
                header[0] |= 1;
            if (_userName != null)
                header[0] |= 2;
            bw.write(header);
            if (_taskIDs != null)
            {
                // A fixed type-name string precedes the count; the reader reads it and throws it
                // away.
                bw.write("ObservableList`1");
                bw.write(_taskIDs.size());
                for (int iIndex = 0; iIndex < _taskIDs.size(); iIndex++)
                    bw.write(_taskIDs.get(iIndex));
            }
            if (_userName != null)
                bw.write(_userName);
            // These two fields have no header bit and are written in this order after the optional
            // fields.
            bw.writeGuid(_locationID);
            bw.writeDateTimeOffset(_timeStamp);
        }
    }

    /**
     * Produces a separate new object; this instance's fields are left unchanged.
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
    
    public ISerializable deserialize(BinaryReader br) throws Exception
    {
        DeserializationContext c = new DeserializationContext();

        RefInt index = new RefInt(0);
        ISerializable oReturn = deserialize(br, index, c);
        // Runs only after the top-level read finishes, so every object read in this context is
        // registered first.
        c.FulfilOwedReferences();
        //remove replacement map that was created during deserialization + fulfiling of owed references
        DeserializationReplacementCache.removeMap(c);
        
        return oReturn;
    }

    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
    {
        // The caller's RefInt gets the index even when the method returns a back-reference or
        // null.
        index.setValue(br.readInt());
        // An index already registered for this class returns that object after consuming the type
        // id.
        if (c.containsIndex(index.getValue(), OxfordServices_SendSupervisorTasksDTO.class))
        {
            br.readLong();
            return (OxfordServices_SendSupervisorTasksDTO)c.objectAt(index.getValue(), this.getClass());
        }
        else if (c.getHighestReached() > index.getValue())
        {
            // An unregistered index below the highest reached gives null, consuming only the type
            // id.
            br.readLong();
            return null;
        }
        // Raises the highest-reached mark to this index before any field is read.
        c.setHighest(index.getValue());
        br.readLong();
        byte[] header = new byte[1];
        // Reads the presence header; its bits decide whether the list and user name are present,
        // and they must match what serialize set.
        br.read(header, 0, 1);
        List<ams.gelato.types.Guid> oTaskIDs = null;
        if ((header[0] & 1) > 0)
        {
            // The string is discarded. A count of 0 yields an empty list, unlike the null list
            // produced when bit 1 is clear.
            br.readString();
            int iCount = br.readInt();
            oTaskIDs = new ArrayList<ams.gelato.types.Guid>();
            for (int iIndex = 0; iIndex < iCount; iIndex++)
                oTaskIDs.add(br.readGuid());
        }

        String oUserName = null;
        if ((header[0] & 2) > 0)
            oUserName = br.readString();
        ams.gelato.types.Guid oLocationID = br.readGuid();

        ams.gelato.types.DateTimeOffset oTimeStamp = br.readDateTimeOffset();
        // The new object is registered under a copy of the index, so later back-references to this
        // index resolve to it.
        RefInt savedIndex = index.clone();
        OxfordServices_SendSupervisorTasksDTO oOxfordServices_SendSupervisorTasksDTO = new OxfordServices_SendSupervisorTasksDTO(oTaskIDs, oUserName, oLocationID, oTimeStamp);
        c.add(oOxfordServices_SendSupervisorTasksDTO, savedIndex);

        return oOxfordServices_SendSupervisorTasksDTO;
    }
    
    /**
     * Both setRef overloads are empty because deserialize never defers any field of this object.
     */
    public void setRef(Object child, int fieldIndex)
    {
    }
    
    public void setRef(Object child, int fieldIndex, int arrayIndex)
    {
    }
}
