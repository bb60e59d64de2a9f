/*
 * Carries a list of Guid values on top of the base Response and moves it through a
 * reference-tracking binary format. Guids are treated as plain values: serialize writes each one
 * directly with no presence byte or reference id, and deserialize reads exactly the stated count,
 * so the list never creates owed references. The rest of the layout is the reference id, the DTO
 * id, one header byte whose bit 0 marks a non-null list, the list, and then the base Response
 * fields. syncTo merges another response's id list into this one in place, and the property
 * methods expose it under the name "IdList".
 */
package ams.cleaning.oxford.genresponses;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;
import ams.gelato.types.Guid;

import aw.cello.core.model.interfaces.Reflective;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class DeficiencyIDListResponse extends Response implements Reflective {

    /**
     * Identifies this type on the wire and is written after every reference id.
     */
    private static final long _dtoId = 120000005;
    public static long ID = _dtoId;

    public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();

    /**
     * May be null. Null is encoded as a clear header bit, not as an empty list, so null and empty
     * stay distinct across a round trip.
     */
    protected ObservableList<Guid> _idList;

    public DeficiencyIDListResponse() {
    }

    /**
     * Used by deserialize: oResponse goes to the base constructor, and the list reference is
     * stored as is.
     */
    public DeficiencyIDListResponse(ObservableList<Guid> idList, Response oResponse) {
        super(oResponse);
        this._idList = idList;
    }

    @Override
    public Object clone() {
        // Shallow copy: copy shares the same list instance with the original.
        DeficiencyIDListResponse oClone = new DeficiencyIDListResponse();
        oClone.copy(this);
        return oClone;
    }

    public DeficiencyIDListResponse(DeficiencyIDListResponse oDeficiencyIDListResponse) {
        copy(oDeficiencyIDListResponse);
    }

    /**
     * A null source is ignored. The list reference is shared, and the base fields are copied after
     * it.
     */
    public void copy(DeficiencyIDListResponse oDeficiencyIDListResponse) {
        if (oDeficiencyIDListResponse != null) {
            this._idList = oDeficiencyIDListResponse._idList;
            super.copy(oDeficiencyIDListResponse);
        }
    }

    /**
     * Reconciles this id list with the other's, matching Guids by equals. It removes ids the other
     * list lacks and appends ids it lacks, mutating this list in place. Example: current [g1, g2]
     * and changes [g2, g3] give [g2, g3].
     */
    public void syncTo(DeficiencyIDListResponse oDeficiencyIDListResponse) {

        if (oDeficiencyIDListResponse != null) {

            // A null current list is created empty so that the passes below have a list to mutate.
            if (this._idList == null) {
                this._idList = new ObservableList<Guid>();
            }
            ObservableList<Guid> idListCurrent = this._idList;
            ObservableList<Guid> idListChanges = oDeficiencyIDListResponse._idList;
            // A null incoming list acts as an empty one, so every current id is removed.
            if (idListChanges == null) {
                idListChanges = new ObservableList<Guid>();
            }

            // Removals are gathered first and applied after the loop, so the list is not changed
            // while the for-each is still walking it.
            ObservableList<Guid> idListToRemove = new ObservableList<>();
            for (Guid item : idListCurrent) {
                if (!idListChanges.contains(item)) {
                    idListToRemove.add(item);
                }
            }
            idListCurrent.removeAll(idListToRemove);

            for (Guid item : idListCurrent) {
                int ix = idListChanges.indexOf(item);
                if (ix > -1) {
                }
            }

            // An id that appears twice in the changes list is appended only once, because contains
            // sees the first copy.
            for (Guid item : idListChanges) {
                if (!idListCurrent.contains(item)) {
                    idListCurrent.add(item);
                }
            }

            // Base fields are merged after the list.
            super.syncTo(oDeficiencyIDListResponse);
        }
    }

    public ObservableList<Guid> getIdList() {
        return this._idList;
    }

    public void setIdList(ObservableList<Guid> idList) {
        this._idList = idList;
    }

    @Override
    public long getDTOId() {
        return _dtoId;
    }

    /**
     * Builds the whole encoding in memory and returns it as one array.
     */
    @Override
    public byte[] toByteArray() throws Exception {
        byte[] oReturn = null;
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(memStream);

        serialize(bw);

        oReturn = memStream.toByteArray();

        return oReturn;
    }

    /**
     * Each call starts a fresh SerializationContext, so reference sharing only covers one write.
     */
    @Override
    public void serialize(BinaryWriter bw) throws Exception {
        SerializationContext c = new SerializationContext();
        serialize(bw, c);
    }

    @Override
    public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
        // An object already written in this context is emitted as its reference id and DTO id
        // only, with no body.
        if (c.contains(this, DeficiencyIDListResponse.class)) {
            // write the reference id;
            bw.write(c.indexOf(this, DeficiencyIDListResponse.class));
            bw.writeLong(_dtoId);
        } else {
            // write the reference id;
            bw.writeInt(c.add(this, DeficiencyIDListResponse.class));
            // write the DTO id, then the byte flags;
            byte[] header = new byte[1];
            bw.writeLong(_dtoId);
            // Bit 0 of the header marks a non-null list; deserialize tests the same bit.
            if (this._idList != null) {
                header[0] |= (byte) 1;
            }

            bw.write(header);// hdr

            // List layout: a type-name string, the count, then each Guid in order, with no
            // per-entry presence byte.
            if (this._idList != null) {
                bw.write("ObservableList`1");
                bw.write(this._idList.size());
                for (int iIndex = 0; iIndex < this._idList.size(); iIndex++) {
                    {
                        bw.write(this._idList.get(iIndex));
                    }
                }
            }
            // The base Response fields come last, matching the read order.
            super.serialize(bw, c);
        }
    }

    /**
     * Reads one top-level object, then closes the reader and the stream.
     */
    @Override
    public ISerializable deserialize(byte[] array) throws Exception {
        ISerializable oReturn = null;
        ByteArrayInputStream memStream = new ByteArrayInputStream(array);
        BinaryReader br = new BinaryReader(memStream);

        oReturn = deserialize(br);

        br.close();
        memStream.close();

        return oReturn;
    }

    /**
     * Handles a whole top-level read. One context serves all nested objects, owed references are
     * fulfilled afterward, and the context's replacement map is removed.
     */
    @Override
    public ISerializable deserialize(BinaryReader br) throws Exception {
        DeserializationContext c = new DeserializationContext();
        RefInt index = new RefInt(0);
        DeficiencyIDListResponse oDeficiencyIDListResponse = (DeficiencyIDListResponse) deserialize(br, index, c);
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return oDeficiencyIDListResponse;
    }

    /**
     * index is set from the stream's reference id before a case is chosen. A known id returns the
     * registered object. An id below the highest reached returns null. Any other id reads a new
     * object.
     */
    @Override
    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception {
        index.setValue(br.readInt());
        DeficiencyIDListResponse tmp = null;

        if (c.containsIndex(index.getValue(), DeficiencyIDListResponse.class)) {
            // The DTO id is still consumed so the stream stays aligned.
            br.readLong();
            tmp = ((DeficiencyIDListResponse) c.objectAt(index.getValue(), this.getClass()));
        } else if (c.getHighestReached() > index.getValue()) {
            br.readLong();
            tmp = null;
        } else {
            // Mark the "highest" object deserialized for this context, so that circular references can see if they need to be deserialized or not
            c.setHighest(index.getValue());

            // The DTO id is skipped because this method's class already fixes the type.
            br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);
            ObservableList<Guid> oIdList = null;
            if ((header[0] & 1) > 0) {
                // The type-name string is read and discarded.
                br.readString();
                int iCount = br.readInt();
                oIdList = new ObservableList<Guid>();
                int iIndex;
                for (iIndex = 0; iIndex < iCount; iIndex++) {
                    // Each Guid is read inline as a value, with no reference lookup.
                    oIdList.add(br.readGuid());
                }
            }
            // index is passed to the base read, which overwrites it, so this object's own
            // reference id is saved here for registration.
            RefInt savedIndex = index.clone();
            Response oResponse = (Response) (new Response()).deserialize(br, index, c);

            // The object is built from its parts and then copied through the copy constructor; the
            // copy is registered and returned.
            DeficiencyIDListResponse oDeficiencyIDListResponse = new DeficiencyIDListResponse(oIdList, oResponse);
            DeficiencyIDListResponse oDeficiencyIDListResponse1 = new DeficiencyIDListResponse(oDeficiencyIDListResponse);
            c.add(oDeficiencyIDListResponse1, savedIndex);
            // Records the copy as the replacement for the base-only Response object in the
            // context's cache.
            if (oResponse != null) {
                DeserializationReplacementCache.replaceObject(c, oResponse, oDeficiencyIDListResponse1);
            }

            tmp = null;

            // Support for custom deserializable polymorphic types
            if (oDeficiencyIDListResponse1 != null && oDeficiencyIDListResponse1.getClassName() != null) {

                // getClassName names the class to rebuild as. It is loaded without running static
                // initializers, and a missing class is ignored. Only this type or one of its
                // subclasses is used.
                Class<?> __oCelloDtoBaseType = null;
                try { __oCelloDtoBaseType = Class.forName(oDeficiencyIDListResponse1.getClassName(), false, DeficiencyIDListResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }

                if (__oCelloDtoBaseType != null && DeficiencyIDListResponse.class.isAssignableFrom(__oCelloDtoBaseType)) {
                    Constructor<?> ctor = null;
                    try {
                        ctor = __oCelloDtoBaseType.getConstructor(DeficiencyIDListResponse.class);
                    } catch (Exception ex) {
                        // no copy constructor, so just use the current object
                    }
                    // A class without a public constructor taking a DeficiencyIDListResponse
                    // leaves tmp null, so the registered object is kept.
                    if (ctor != null) {
                        tmp = (DeficiencyIDListResponse) ctor.newInstance(oDeficiencyIDListResponse1);
                    }
                }
            }
            // After a rebuild, the cache maps the registered object to the rebuilt one.
            if (tmp != null) {
                DeserializationReplacementCache.replaceObject(c, oDeficiencyIDListResponse1, tmp);
            } else {
                tmp = oDeficiencyIDListResponse1;
            }
        }

        return tmp;
    }

    @Override
   public void setRef(Object child, int fieldIndex) {
      switch (fieldIndex) {
        case 0:
           break;
      }
   }

    @Override
   public void setRef(Object child, int fieldIndex, int arrayIndex) {
      switch (fieldIndex) {
        case 0:
           break;
      }
   }

    /**
     * Returns an empty list typed for Guid entries.
     */
    @Override
   public Object createObservableList() {
      return new ObservableList<Guid>();
   }
   
    /**
     * name must be non-null; any name other than "IdList" is passed to the base class.
     */
    @Override
   public Boolean hasProperty(String name) {
        return name.equals("IdList") ? Boolean.TRUE : super.hasProperty(name);
   }

    @Override
    public Object getProperty(String name) throws RuntimeException {
        if (name.equals("IdList")) {
            return this.getIdList();
        }
        return super.getProperty(name);
    }

    @Override
    public void setProperty(String name, Object value) throws RuntimeException {
        // The cast is unchecked: a non-list value fails with ClassCastException, while a list of
        // any element type is accepted.
        if (name.equals("IdList")) {
            this.setIdList((ObservableList<Guid>) value);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Requires a non-null list. value is cast to Guid, so a value of another type fails with
     * ClassCastException.
     */
    @Override
    public void setIndexedProperty(String name, int index, Object value) throws RuntimeException {
        if (name.equals("IdList")) {
            this.getIdList().set(index, (Guid) value);
        } else {
            super.setIndexedProperty(name, index, value);
        }
    }

    /**
     * Reads through getIdList, so a null list fails here rather than returning null.
     */
    @Override
    public Object getIndexedProperty(String name, int index) throws RuntimeException {
        if (name.equals("IdList")) {
            return this.getIdList().get(index);
        }
        return super.getIndexedProperty(name, index);
    }
}
