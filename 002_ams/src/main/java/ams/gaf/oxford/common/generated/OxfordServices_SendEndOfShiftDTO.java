/*
 * Turns an end-of-shift record, holding a user name and a timestamp, into a compact binary message
 * and back. Writing goes from toByteArray to serialize(BinaryWriter), which makes a fresh
 * SerializationContext, and then to serialize(bw, c). Reading goes from deserialize(byte[]) to
 * deserialize(BinaryReader), which owns a DeserializationContext, and then to deserialize(br,
 * index, c). Both sides keep one byte order: object index, DTO id, a one-byte presence header, the
 * user name when present, and then the timestamp. The reader must consume fields in exactly the
 * order the writer emits them.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class OxfordServices_SendEndOfShiftDTO implements ISerializable {
    /**
     * getDTOId and serialize use the final _dtoId, so reassigning this public, non-final field
     * does not change the id written or reported.
     */
    public static long ID = 110000009;

    private static final long _dtoId = 110000009;

    protected String _userName = null;
    /**
     * The timestamp starts as an empty DateTimeOffset rather than null, because it has no header
     * bit and is always written.
     */
    protected DateTimeOffset _timeStamp = new DateTimeOffset();

    public OxfordServices_SendEndOfShiftDTO() {
    }

    public OxfordServices_SendEndOfShiftDTO(OxfordServices_SendEndOfShiftDTO oOxfordServices_SendEndOfShiftDTO) {
        this.copy(oOxfordServices_SendEndOfShiftDTO);
    }

    public OxfordServices_SendEndOfShiftDTO(String oUserName, DateTimeOffset oTimeStamp) {
        _userName = oUserName;
        _timeStamp = oTimeStamp;
    }

    @Override
    public Object clone() {
        OxfordServices_SendEndOfShiftDTO oOxfordServices_SendEndOfShiftDTO = new OxfordServices_SendEndOfShiftDTO();
        oOxfordServices_SendEndOfShiftDTO.copy(this);
        return oOxfordServices_SendEndOfShiftDTO;
    }

    /**
     * Copies references, not values, so both objects share the same DateTimeOffset afterwards; a
     * null source leaves this object unchanged.
     */
    public void copy(OxfordServices_SendEndOfShiftDTO oOxfordServices_SendEndOfShiftDTO) {
        if (oOxfordServices_SendEndOfShiftDTO != null) {
            _userName = oOxfordServices_SendEndOfShiftDTO._userName;
            _timeStamp = oOxfordServices_SendEndOfShiftDTO._timeStamp;
        }
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String oUserName) {
        _userName = oUserName;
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
     * Each call writes the object with a new SerializationContext, so the output always holds the
     * full body rather than a back-reference.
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

        // An object already recorded in this context is written only as its index and id, which
        // keeps an object reached twice from being written twice.
        if (c.contains(this, OxfordServices_SendEndOfShiftDTO.class)) {
            bw.write(c.indexOf(this, OxfordServices_SendEndOfShiftDTO.class));
            bw.writeLong(_dtoId);
        } else {
            // The context assigns and returns this object's index. Bit 0 of the header marks a
            // non-null user name; for example, user name "a" gives header 0x01, and null gives
            // 0x00 with no string after it.
            bw.writeInt(c.add(this, OxfordServices_SendEndOfShiftDTO.class));
            byte[] header = new byte[1];

            bw.writeLong(_dtoId);
            if (_userName != null) {
                header[0] |= (byte) (1 << 0);    //First
            }

            bw.write(header);

            if (_userName != null) {
                bw.write(_userName);
            }

            bw.writeDateTimeOffset(_timeStamp);

        }
    }

    /**
     * Wraps the array in streams, reads one object, then closes the reader and the stream.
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

        // A fresh context per top-level read means indexes from earlier messages are never reused.
        DeserializationContext c = new DeserializationContext();

        RefInt index = new RefInt(0);

        OxfordServices_SendEndOfShiftDTO oOxfordServices_SendEndOfShiftDTO = (OxfordServices_SendEndOfShiftDTO) this.deserialize(br, index, c);
        // Runs only after the whole object graph is read, so references recorded as owed can be
        // filled in; the replacement map for this context is then dropped.
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return oOxfordServices_SendEndOfShiftDTO;
    }

    /**
     * Uses none of the receiver's fields and returns another instance or null. The index read
     * first selects the branch: an already-registered index reuses the stored object.
     */
    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c)
            throws Exception {

        index.setValue(br.readInt());

        ISerializable oReturn = null;

        OxfordServices_SendEndOfShiftDTO oOxfordServices_SendEndOfShiftDTO;
        if (c.containsIndex(index.getValue(), OxfordServices_SendEndOfShiftDTO.class)) {
            long dtoID = br.readLong();
            oOxfordServices_SendEndOfShiftDTO = (OxfordServices_SendEndOfShiftDTO) c.objectAt(index.getValue(), this.getClass());
            oReturn = oOxfordServices_SendEndOfShiftDTO;
        } else if (c.getHighestReached() > index.getValue()) {
            long dtoID = br.readLong();
            oOxfordServices_SendEndOfShiftDTO = null;
        } else {
            c.setHighest(index.getValue());
            long dtoID = br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);
            String oUserName = null;
            // The field is read only when bit 0 is set, which mirrors the writer's header.
            if ((header[0] & (byte) (1 << 0)) > 0) {
                oUserName = br.readString();
            }
            DateTimeOffset oTimeStamp = br.readDateTimeOffset();
            // The index is cloned before registering, because the shared RefInt is overwritten by
            // later reads in the same context.
            RefInt savedIndex = index.clone();
            oOxfordServices_SendEndOfShiftDTO = new OxfordServices_SendEndOfShiftDTO(oUserName, oTimeStamp);
            c.add(oOxfordServices_SendEndOfShiftDTO, savedIndex);
            oReturn = oOxfordServices_SendEndOfShiftDTO;
        }
        return oReturn;
    }

    /**
     * Does nothing; the fields are set directly through the constructor while reading, so no
     * reference is patched afterwards.
     */
    @Override
    public void setRef(Object childObject, int index) {
    }

    @Override
    public void setRef(Object childObject, int index, int aIndex) {
    }
}
