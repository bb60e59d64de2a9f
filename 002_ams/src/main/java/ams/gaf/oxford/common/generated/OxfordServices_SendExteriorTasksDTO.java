/*
 * Turns a record of exterior tasks into a binary message and back. The record holds a list of task
 * Guids, a user name, a location Guid and a timestamp. Writing runs from toByteArray through
 * serialize(BinaryWriter), which creates the SerializationContext, into serialize(bw, c). Reading
 * runs from deserialize(byte[]) through deserialize(BinaryReader), which creates the
 * DeserializationContext and completes owed references, into deserialize(br, index, c). The stream
 * holds the object index, the DTO id, one header byte with bits for the task list and the user
 * name, those optional fields, and then the location and timestamp. Any change on one side must be
 * mirrored on the other.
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

public class OxfordServices_SendExteriorTasksDTO implements ISerializable {
    /**
     * Only the private final _dtoId reaches the stream and getDTOId; reassigning this public field
     * has no effect on either.
     */
    public static long ID = 110000002;

    private static final long _dtoId = 110000002;

    /**
     * Null is distinct from empty here: null omits the list entirely, while an empty list is
     * written with a count of 0.
     */
    protected List<Guid> _taskIDs = null;
    protected String _userName = null;
    protected Guid _locationID = new Guid();
    /**
     * The location and timestamp default to empty values instead of null because serialize always
     * writes them.
     */
    protected DateTimeOffset _timeStamp = new DateTimeOffset();

    public OxfordServices_SendExteriorTasksDTO() {
    }

    public OxfordServices_SendExteriorTasksDTO(OxfordServices_SendExteriorTasksDTO oOxfordServices_SendExteriorTasksDTO) {
        this.copy(oOxfordServices_SendExteriorTasksDTO);
    }

    public OxfordServices_SendExteriorTasksDTO(List<Guid> oTaskIDs, String oUserName, Guid oLocationID, DateTimeOffset oTimeStamp) {
        _taskIDs = oTaskIDs;
        _userName = oUserName;
        _locationID = oLocationID;
        _timeStamp = oTimeStamp;
    }

    @Override
    public Object clone() {
        OxfordServices_SendExteriorTasksDTO oOxfordServices_SendExteriorTasksDTO = new OxfordServices_SendExteriorTasksDTO();
        oOxfordServices_SendExteriorTasksDTO.copy(this);
        return oOxfordServices_SendExteriorTasksDTO;
    }

    /**
     * Assigns references, so after copying, both instances share the same task list, Guid and
     * timestamp objects; passing null is ignored.
     */
    public void copy(OxfordServices_SendExteriorTasksDTO oOxfordServices_SendExteriorTasksDTO) {
        if (oOxfordServices_SendExteriorTasksDTO != null) {
            _taskIDs = oOxfordServices_SendExteriorTasksDTO._taskIDs;
            _userName = oOxfordServices_SendExteriorTasksDTO._userName;
            _locationID = oOxfordServices_SendExteriorTasksDTO._locationID;
            _timeStamp = oOxfordServices_SendExteriorTasksDTO._timeStamp;
        }
    }

    public List<Guid> getTaskIDs() {
        return _taskIDs;
    }

    public void setTaskIDs(List<Guid> oTaskIDs) {
        _taskIDs = oTaskIDs;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String oUserName) {
        _userName = oUserName;
    }

    public Guid getLocationID() {
        return _locationID;
    }

    public void setLocationID(Guid oLocationID) {
        _locationID = oLocationID;
    }

    public DateTimeOffset getTimeStamp() {
        return _timeStamp;
    }

    public void setTimeStamp(DateTimeOffset oTimeStamp) {
        _timeStamp = oTimeStamp;
    }

    @Override
    public long getDTOId() {
        return _dtoId;
    }

    /**
     * Always serializes with a new context, so the bytes contain the full body.
     */
    public byte[] toByteArray() throws Exception {
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(memStream);
        this.serialize(bw);
        return memStream.toByteArray();
    }

    public void serialize(BinaryWriter bw)
            throws Exception {
        SerializationContext c = new SerializationContext();
        this.serialize(bw, c);
    }

    @Override
    public void serialize(BinaryWriter bw, SerializationContext c)
            throws Exception {

        // A repeat visit within one context writes only the index and id, and no body.
        if (c.contains(this, OxfordServices_SendExteriorTasksDTO.class)) {
            bw.write(c.indexOf(this, OxfordServices_SendExteriorTasksDTO.class));
            bw.writeLong(_dtoId);
        } else {
            // The returned index is written as an int. Header bit 0 marks the task list and bit 1
            // marks the user name; for example, a list with a null user name gives 0x01, and both
            // present gives 0x03.
            bw.writeInt(c.add(this, OxfordServices_SendExteriorTasksDTO.class));
            byte[] header = new byte[1];

            bw.writeLong(_dtoId);
            if (_taskIDs != null) {
                header[0] |= (byte) (1 << 0);    //First
            }
            if (_userName != null) {
                header[0] |= (byte) (1 << 1);    //Second
            }

            bw.write(header);

            if (_taskIDs != null) {
                // The type name precedes the element count, and the reader skips it with
                // readString. Each task Guid then follows in list order.
                bw.write("ObservableList`1");
                bw.write(_taskIDs.size());
                for (int iIndex = 0; iIndex < _taskIDs.size(); iIndex++) {
                    bw.write(_taskIDs.get(iIndex));
                }
            }
            if (_userName != null) {
                bw.write(_userName);
            }

            // Written after every optional field, unconditionally.
            bw.writeGuid(_locationID);

            bw.writeDateTimeOffset(_timeStamp);

        }
    }

    /**
     * Decodes a single object from the array, then closes the reader and the underlying stream.
     */
    public ISerializable deserialize(byte[] array)
            throws Exception {
        ByteArrayInputStream memStream = new ByteArrayInputStream(array);
        BinaryReader br = new BinaryReader(memStream);

        ISerializable oReturn = null;

        oReturn = deserialize(br);

        br.close();
        memStream.close();

        return oReturn;
    }

    public ISerializable deserialize(BinaryReader br)
            throws Exception {

        // A new context per top-level call keeps indexes scoped to this one message.
        DeserializationContext c = new DeserializationContext();

        RefInt index = new RefInt(0);

        OxfordServices_SendExteriorTasksDTO oOxfordServices_SendExteriorTasksDTO = (OxfordServices_SendExteriorTasksDTO) this.deserialize(br, index, c);
        // Only after the whole read can deferred references be completed; this context's
        // replacement map is then discarded.
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return oOxfordServices_SendExteriorTasksDTO;
    }

    /**
     * The instance this is called on only supplies the method; its fields are ignored. The first
     * int read decides between reuse, null, or a full read.
     */
    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c)
            throws Exception {

        index.setValue(br.readInt());

        ISerializable oReturn = null;

        OxfordServices_SendExteriorTasksDTO oOxfordServices_SendExteriorTasksDTO;
        if (c.containsIndex(index.getValue(), OxfordServices_SendExteriorTasksDTO.class)) {
            long dtoID = br.readLong();
            oOxfordServices_SendExteriorTasksDTO = (OxfordServices_SendExteriorTasksDTO) c.objectAt(index.getValue(), this.getClass());
            oReturn = oOxfordServices_SendExteriorTasksDTO;
        } else if (c.getHighestReached() > index.getValue()) {
            long dtoID = br.readLong();
            oOxfordServices_SendExteriorTasksDTO = null;
        } else {
            // Marks this index as the highest reached before the body is read.
            c.setHighest(index.getValue());
            long dtoID = br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);
            List<Guid> oTaskIDs = null;
            // Reads the discarded type name, then the count, then that many Guids. A count of 0
            // yields an empty list, and the null case is reserved for a cleared bit 0.
            if ((header[0] & (byte) (1 << 0)) > 0) {
                // skip the collection type name written before the count
                br.readString();
                int iCount = br.readInt();
                oTaskIDs = new ArrayList<Guid>();
                for (int iIndex = 0; iIndex < iCount; iIndex++) {
                    oTaskIDs.add(br.readGuid());
                }
            }
            String oUserName = null;
            if ((header[0] & (byte) (1 << 1)) > 0) {
                oUserName = br.readString();
            }

            // The location Guid and timestamp are read unconditionally, after the optional fields,
            // matching the writer's order.
            Guid oLocationID = br.readGuid();

            DateTimeOffset oTimeStamp = br.readDateTimeOffset();
            // Cloned so that the registered index is not changed when the shared RefInt is reused
            // by later reads.
            RefInt savedIndex = index.clone();
            oOxfordServices_SendExteriorTasksDTO = new OxfordServices_SendExteriorTasksDTO(oTaskIDs, oUserName, oLocationID, oTimeStamp);
            c.add(oOxfordServices_SendExteriorTasksDTO, savedIndex);
            oReturn = oOxfordServices_SendExteriorTasksDTO;
        }
        return oReturn;
    }

    /**
     * No-op; all fields arrive through the constructor during reading, so no reference needs to be
     * set later.
     */
    @Override
    public void setRef(Object childObject, int index) {
    }

    @Override
    public void setRef(Object childObject, int index, int aIndex) {
    }
}
