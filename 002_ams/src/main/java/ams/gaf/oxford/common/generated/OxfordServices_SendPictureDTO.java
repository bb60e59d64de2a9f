/*
 * Carries a picture as a byte array together with a work-order Guid and converts it to and from a
 * binary form. serialize writes the object index, type id, a one-byte header whose bit 1 flags a
 * non-null picture, the Guid, then the picture length and bytes. The three-argument deserialize
 * reads the same sequence and builds a new instance. Entry points without a context create a fresh
 * one, while the context-taking overloads let an enclosing graph share indexes.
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
import java.io.IOException;

public class OxfordServices_SendPictureDTO implements ams.gelato.dto.ISerializable
{
    private static final long _dtoId = 110000014;

    public static long ID = _dtoId;

    protected byte[] _picture;
    protected ams.gelato.types.Guid _fieldServiceWorkOrderID = new ams.gelato.types.Guid();

    public OxfordServices_SendPictureDTO()
    {
    }

    public OxfordServices_SendPictureDTO(OxfordServices_SendPictureDTO oOxfordServices_SendPictureDTO)
    {
        copy(oOxfordServices_SendPictureDTO);
    }

    /**
     * Takes the Guid first and the picture second; deserialize calls it in this order.
     */
    public OxfordServices_SendPictureDTO(ams.gelato.types.Guid fieldServiceWorkOrderID, byte[] picture)
    {
        _fieldServiceWorkOrderID = fieldServiceWorkOrderID;
        _picture = picture;
    }

    /**
     * The clone shares the same byte array and Guid, since copy assigns references.
     */
    public Object clone()
    {
        OxfordServices_SendPictureDTO clone = new OxfordServices_SendPictureDTO();
        clone.copy(this);
        return clone;
    }
    public void copy(OxfordServices_SendPictureDTO oOxfordServices_SendPictureDTO)
    {
        if(oOxfordServices_SendPictureDTO != null)
        {
            _fieldServiceWorkOrderID = oOxfordServices_SendPictureDTO._fieldServiceWorkOrderID;
            _picture = oOxfordServices_SendPictureDTO._picture;
        }
    }
    public ams.gelato.types.Guid getFieldServiceWorkOrderID()
    {
        return _fieldServiceWorkOrderID;
    }

    public void setFieldServiceWorkOrderID(ams.gelato.types.Guid fieldServiceWorkOrderID)
    {
        _fieldServiceWorkOrderID = fieldServiceWorkOrderID;
    }

    public byte[] getPicture()
    {
        return _picture;
    }

    public void setPicture(byte[] picture)
    {
        _picture = picture;
    }

    public long getDTOId()
    {
        return _dtoId;
    }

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
        // An object already written in this context becomes a back-reference of index and type id
        // only.
        if (c.contains(this, OxfordServices_SendPictureDTO.class))
        {
            bw.write(c.indexOf(this, OxfordServices_SendPictureDTO.class));
            bw.writeLong(_dtoId);
        }
        else
        {
            // First occurrence: write the index the context assigns, then the type id, header and
            // fields.
            bw.writeInt(c.add(this, OxfordServices_SendPictureDTO.class));
            // Only bit 1 is used: a null picture gives 0x00 and writes no length or bytes, while
            // an empty array gives 0x01 and a length of 0.
            byte[] header = new byte[1];                
            bw.writeLong(_dtoId);
            if (_picture != null)
                header[0] |= 1;
            bw.write(header);
            // The Guid always sits between the header and the optional picture, and the reader
            // reads it in that position.
            bw.writeGuid(_fieldServiceWorkOrderID);
            if (_picture != null)
            {
                bw.write(_picture.length);
                for (int iIndex = 0; iIndex < _picture.length; iIndex++)
                    bw.write(_picture[iIndex]);
            }
        }
    }

    /**
     * Returns a separate new object and leaves this instance unchanged.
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
        // Called only after the top-level read returns, so the object read here is already
        // registered in the context.
        c.FulfilOwedReferences();
        //remove replacement map that was created during deserialization + fulfiling of owed references
        DeserializationReplacementCache.removeMap(c);
        
        return oReturn;
    }

    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
    {
        // The caller's RefInt receives the index even when a back-reference or null is returned.
        index.setValue(br.readInt());
        // An index already registered for this class returns the existing object after consuming
        // the type id.
        if (c.containsIndex(index.getValue(), OxfordServices_SendPictureDTO.class))
        {
            br.readLong();
            return (OxfordServices_SendPictureDTO)c.objectAt(index.getValue(), this.getClass());
        }
        else if (c.getHighestReached() > index.getValue())
        {
            // An unregistered index below the highest reached yields null once the type id is
            // consumed.
            br.readLong();
            return null;
        }
        c.setHighest(index.getValue());
        br.readLong();
        byte[] header = new byte[1];
        br.read(header, 0, 1);
        // Read before checking the header bit, mirroring the write order.
        ams.gelato.types.Guid oFieldServiceWorkOrderID = br.readGuid();

        byte[] oPicture = null;
        if ((header[0] & 1) > 0)
        {
            int iCount = br.readInt();
            // A negative length is rejected before any byte is read; a length of 0 yields an empty
            // array rather than null.
            if (iCount < 0)
                throw new IOException("Invalid picture length: " + iCount);
            ByteArrayOutputStream oPictureStream = new ByteArrayOutputStream();
            // Collects the bytes one at a time into a buffer, then turns them into an array of
            // exactly the counted length.
            for (int iIndex = 0; iIndex < iCount; iIndex++)
                oPictureStream.write(br.readByte());
            oPicture = oPictureStream.toByteArray();
        }
        RefInt savedIndex = index.clone();
        OxfordServices_SendPictureDTO oOxfordServices_SendPictureDTO = new OxfordServices_SendPictureDTO(oFieldServiceWorkOrderID, oPicture);
        c.add(oOxfordServices_SendPictureDTO, savedIndex);

        return oOxfordServices_SendPictureDTO;
    }
    
    /**
     * Both setRef overloads are empty because deserialize never leaves a field to be filled in
     * afterwards.
     */
    public void setRef(Object child, int fieldIndex)
    {
    }
    
    public void setRef(Object child, int fieldIndex, int arrayIndex)
    {
    }
}
