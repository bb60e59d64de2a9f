/*
 * Turns an equipment-inspection record into a binary message and back. The record holds an
 * odometer text, comments, a list of inspection Guids, a user name, an equipment Guid and a
 * timestamp. toByteArray and serialize(BinaryWriter) make a fresh SerializationContext and hand it
 * to serialize(bw, c). deserialize(byte[]) and deserialize(BinaryReader) own a
 * DeserializationContext and call deserialize(br, index, c), then settle deferred references. The
 * byte layout is: object index, DTO id, one presence-header byte, the four nullable fields in bit
 * order 0 to 3, then the equipment Guid and the timestamp. Reader and writer must keep this exact
 * order.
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

public class OxfordServices_SendEquipmentInspectionDTO implements ISerializable {
    /**
     * getDTOId and serialize rely on the final _dtoId, so changing this public static field alters
     * neither the written id nor the id reported.
     */
    public static long ID = 110000012;

    private static final long _dtoId = 110000012;

    protected String _odometer = null;
    protected String _comments = null;
    protected String _userName = null;
    /**
     * The Guid and timestamp start non-null because they are written unconditionally, with no
     * header bit.
     */
    protected Guid _equipID = new Guid();
    protected DateTimeOffset _timeStamp = new DateTimeOffset();
    /**
     * A null list and an empty list differ on the wire: null clears bit 2, while an empty list
     * sets it and writes a count of 0.
     */
    protected List<Guid> _inspections = null;

    public OxfordServices_SendEquipmentInspectionDTO() {
    }

    public OxfordServices_SendEquipmentInspectionDTO(OxfordServices_SendEquipmentInspectionDTO oOxfordServices_SendEquipmentInspectionDTO) {
        this.copy(oOxfordServices_SendEquipmentInspectionDTO);
    }

    public OxfordServices_SendEquipmentInspectionDTO(String oOdometer, String oComments, List<Guid> oInspections, String oUserName, Guid oEquipID, DateTimeOffset oTimeStamp) {
        _odometer = oOdometer;
        _comments = oComments;
        _inspections = oInspections;
        _userName = oUserName;
        _equipID = oEquipID;
        _timeStamp = oTimeStamp;
    }

    @Override
    public Object clone() {
        OxfordServices_SendEquipmentInspectionDTO oOxfordServices_SendEquipmentInspectionDTO = new OxfordServices_SendEquipmentInspectionDTO();
        oOxfordServices_SendEquipmentInspectionDTO.copy(this);
        return oOxfordServices_SendEquipmentInspectionDTO;
    }

    /**
     * Field references are shared, not duplicated, so the inspections list is the same List object
     * in both instances; a null argument changes nothing.
     */
    public void copy(OxfordServices_SendEquipmentInspectionDTO oOxfordServices_SendEquipmentInspectionDTO) {
        if (oOxfordServices_SendEquipmentInspectionDTO != null) {
            _odometer = oOxfordServices_SendEquipmentInspectionDTO._odometer;
            _comments = oOxfordServices_SendEquipmentInspectionDTO._comments;
            _inspections = oOxfordServices_SendEquipmentInspectionDTO._inspections;
            _userName = oOxfordServices_SendEquipmentInspectionDTO._userName;
            _equipID = oOxfordServices_SendEquipmentInspectionDTO._equipID;
            _timeStamp = oOxfordServices_SendEquipmentInspectionDTO._timeStamp;
        }
    }

    public String getOdometer() {
        return _odometer;
    }

    public void setOdometer(String oOdometer) {
        _odometer = oOdometer;
    }

    public String getComments() {
        return _comments;
    }

    public void setComments(String oComments) {
        _comments = oComments;
    }

    public List<Guid> getInspections() {
        return _inspections;
    }

    public void setInspections(List<Guid> oInspections) {
        _inspections = oInspections;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String oUserName) {
        _userName = oUserName;
    }

    public Guid getEquipID() {
        return _equipID;
    }

    public void setEquipID(Guid oEquipID) {
        _equipID = oEquipID;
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
     * A new SerializationContext on every call means the object is always written in full.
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

        // When the context has already seen this object, only its index and id are written, so
        // shared objects are not written twice.
        if (c.contains(this, OxfordServices_SendEquipmentInspectionDTO.class)) {
            bw.write(c.indexOf(this, OxfordServices_SendEquipmentInspectionDTO.class));
            bw.writeLong(_dtoId);
        } else {
            bw.writeInt(c.add(this, OxfordServices_SendEquipmentInspectionDTO.class));
            // One header byte holds one presence bit for each nullable field. For example, a
            // non-null odometer and inspections list with null comments and user name give bits 0
            // and 2, so the header is 0x05.
            byte[] header = new byte[1];

            bw.writeLong(_dtoId);
            if (_odometer != null) {
                header[0] |= (byte) (1 << 0);    //First
            }
            if (_comments != null) {
                header[0] |= (byte) (1 << 1);    //Second
            }
            if (_inspections != null) {
                header[0] |= (byte) (1 << 2);    //Third
            }
            if (_userName != null) {
                header[0] |= (byte) (1 << 3);    //Fourth
            }

            // The header must come before the optional fields, because the reader uses it to
            // decide which fields follow.
            bw.write(header);

            if (_odometer != null) {
                bw.write(_odometer);
            }
            if (_comments != null) {
                bw.write(_comments);
            }
            if (_inspections != null) {
                // A type-name string is written ahead of the count; the reader discards it, but it
                // takes up bytes on the wire. The list elements follow the count in list order.
                bw.write("ObservableList`1");
                bw.write(_inspections.size());
                for (int iIndex = 0; iIndex < _inspections.size(); iIndex++) {
                    bw.write(_inspections.get(iIndex));
                }
            }
            if (_userName != null) {
                bw.write(_userName);
            }

            // The equipment Guid and timestamp always appear last, after every optional field.
            bw.writeGuid(_equipID);

            bw.writeDateTimeOffset(_timeStamp);

        }
    }

    /**
     * Wraps the bytes in streams, decodes one object, and closes both before returning.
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

        // The context lives for one top-level read, so object indexes are resolved only within
        // this message.
        DeserializationContext c = new DeserializationContext();

        RefInt index = new RefInt(0);

        OxfordServices_SendEquipmentInspectionDTO oOxfordServices_SendEquipmentInspectionDTO = (OxfordServices_SendEquipmentInspectionDTO) this.deserialize(br, index, c);
        // This must run after the full read so that owed references can be resolved; then this
        // context's map is removed from DeserializationReplacementCache.
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return oOxfordServices_SendEquipmentInspectionDTO;
    }

    /**
     * The receiver's fields are not touched; the result is a stored instance, a new instance, or
     * null, chosen by the index read first.
     */
    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c)
            throws Exception {

        index.setValue(br.readInt());

        ISerializable oReturn = null;

        OxfordServices_SendEquipmentInspectionDTO oOxfordServices_SendEquipmentInspectionDTO;
        if (c.containsIndex(index.getValue(), OxfordServices_SendEquipmentInspectionDTO.class)) {
            long dtoID = br.readLong();
            oOxfordServices_SendEquipmentInspectionDTO = (OxfordServices_SendEquipmentInspectionDTO) c.objectAt(index.getValue(), this.getClass());
            oReturn = oOxfordServices_SendEquipmentInspectionDTO;
        } else if (c.getHighestReached() > index.getValue()) {
            long dtoID = br.readLong();
            oOxfordServices_SendEquipmentInspectionDTO = null;
        } else {
            // Records this index as the highest reached before reading the body, so later lower
            // indexes take the branch above.
            c.setHighest(index.getValue());
            long dtoID = br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);
            String oOdometer = null;
            if ((header[0] & (byte) (1 << 0)) > 0) {
                oOdometer = br.readString();
            }
            String oComments = null;
            if ((header[0] & (byte) (1 << 1)) > 0) {
                oComments = br.readString();
            }
            List<Guid> oInspections = null;
            // The list branch must skip the type-name string before reading the int count; a count
            // of 0 still produces an empty ArrayList rather than null.
            if ((header[0] & (byte) (1 << 2)) > 0) {
                // skip the collection type name written before the count
                br.readString();
                int iCount = br.readInt();
                oInspections = new ArrayList<Guid>();
                for (int iIndex = 0; iIndex < iCount; iIndex++) {
                    oInspections.add(br.readGuid());
                }
            }
            String oUserName = null;
            // Bit 3 is tested last, matching the writer, which places the user name after the
            // list.
            if ((header[0] & (byte) (1 << 3)) > 0) {
                oUserName = br.readString();
            }

            Guid oEquipID = br.readGuid();

            DateTimeOffset oTimeStamp = br.readDateTimeOffset();
            // Cloned because the caller's RefInt is reassigned by later reads, and the context
            // needs this object's own index.
            RefInt savedIndex = index.clone();
            oOxfordServices_SendEquipmentInspectionDTO = new OxfordServices_SendEquipmentInspectionDTO(oOdometer, oComments, oInspections, oUserName, oEquipID, oTimeStamp);
            c.add(oOxfordServices_SendEquipmentInspectionDTO, savedIndex);
            oReturn = oOxfordServices_SendEquipmentInspectionDTO;
        }
        return oReturn;
    }

    /**
     * Left empty; every field is filled through the constructor while reading, so there is nothing
     * to patch afterwards.
     */
    @Override
    public void setRef(Object childObject, int index) {
    }

    @Override
    public void setRef(Object childObject, int index, int aIndex) {
    }
}
