/*
 * Holds a list of GUIDs on top of the fields inherited from Response, and reads and writes it on a
 * binary stream. Writing puts out this object's context index, its type id, a one-byte presence
 * header, the list, and then the base Response fields. Reading takes them back in that same order,
 * so both sides must change together. A context shared across one pass lets an object met twice be
 * written once and read back by index. Named-property accessors expose the list as "IdList" and
 * pass every other name to Response.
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

public class TaskIDListResponse extends Response implements Reflective {

    /**
     * May be null: serialization marks a null list by leaving bit 0x01 of the header clear, and
     * syncTo replaces null with an empty list.
     */
    protected ObservableList<Guid> _idList;
    /**
     * Type id written after the object index in both the full and the back-reference form;
     * deserialize reads it back but does not compare it.
     */
    private static final long _dtoId = 120000004;
    public static long ID = _dtoId;

    public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();

    public TaskIDListResponse() {
        super();
    }

    /**
     * Base fields come through the Response constructor from oResponse; the list is stored as
     * given, not copied.
     */
    public TaskIDListResponse(ObservableList<Guid> idList, Response oResponse) {
        super(oResponse);
        _idList = idList;
    }

    @Override
    public Object clone() {
        // Shallow: the clone shares the same list object as this instance.
        TaskIDListResponse clone = new TaskIDListResponse();
        clone.copy(this);
        return clone;
    }

    public TaskIDListResponse(TaskIDListResponse oTaskIDListResponse) {
        copy(oTaskIDListResponse);
    }

    /**
     * The list reference is shared rather than copied, then Response copies its own fields; a null
     * argument leaves this object unchanged.
     */
    public void copy(TaskIDListResponse oTaskIDListResponse) {
        if (oTaskIDListResponse != null) {

            _idList = oTaskIDListResponse._idList;

            super.copy(oTaskIDListResponse);
        }
    }

    /**
     * Merges the other list into this one in place: entries missing from the other list are
     * removed, survivors keep their order, and entries only in the other list are appended in its
     * order. For current [A, B, C] and other [C, D] the result is [C, D]. A null other list counts
     * as empty and so clears this list. An entry repeated in the other list is added once, since
     * contains already sees the first copy.
     */
    public void syncTo(TaskIDListResponse oTaskIDListResponse) {
        if (oTaskIDListResponse != null) {

            if (_idList == null)
                _idList = new ObservableList<Guid>();
            ObservableList<Guid> idListCurrent = _idList;
            ObservableList<Guid> idListChanges = oTaskIDListResponse._idList;
            if (idListChanges == null)
                idListChanges = new ObservableList<Guid>();

            // Removal waits until the scan ends so the list is not changed while it is being
            // iterated.
            ObservableList<Guid> idListToRemove = new ObservableList<Guid>();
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

            for (Guid item : idListChanges) {
                if (!idListCurrent.contains(item)) {
                    idListCurrent.add(item);
                }
            }

            super.syncTo(oTaskIDListResponse);
        }
    }

    public ObservableList<Guid> getIdList() {
        return _idList;
    }

    public void setIdList(ObservableList<Guid> idList) {
        _idList = idList;
    }

    @Override
    public long getDTOId() {
        return _dtoId;
    }

    @Override
    public byte[] toByteArray() throws Exception {
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(memStream);
        serialize(bw);
        return memStream.toByteArray();
    }

    @Override
    public void serialize(BinaryWriter bw) throws Exception {
        // A fresh context means repeated references are tracked only within this one call.
        SerializationContext c = new SerializationContext();
        serialize(bw, c);
    }

    @Override
    public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
        // Already written in this pass: only the earlier index and the type id are emitted, so a
        // shared or cyclic reference is not written twice.
        if (c.contains(this, TaskIDListResponse.class)) {
            bw.write(c.indexOf(this, TaskIDListResponse.class));
            bw.writeLong(_dtoId);
        } else {
            // Registering before the fields are written means any nested reference back to this
            // object takes the short branch above.
            bw.writeInt(c.add(this, TaskIDListResponse.class));
            int iIndex = 0;
            byte[] header = new byte[1];
            bw.writeLong(_dtoId);

            // Bit 0x01 tells the reader whether a list follows; with no list, nothing more is
            // written for it.
            if (_idList != null)
                header[0] |= 0x01;

            bw.write(header);

            if (_idList != null) {
                // Type-name marker, then the element count and each GUID in order; the reader
                // reads the marker and discards it.
                bw.write("ObservableList`1");
                bw.write(_idList.size());
                for (iIndex = 0; iIndex < _idList.size(); iIndex++) {
                    bw.write(_idList.get(iIndex));
                }
            }

            // Base Response fields follow this class's fields, and deserialize reads them at the
            // same point.
            super.serialize(bw, c);
        }

    }

    @Override
    public ISerializable deserialize(byte[] array) throws Exception {
        ByteArrayInputStream memStream = new ByteArrayInputStream(array);
        BinaryReader br = new BinaryReader(memStream);
        ISerializable oReturn = deserialize(br);
        br.close();
        memStream.close();
        return oReturn;

    }

    @Override
    public ISerializable deserialize(BinaryReader br) throws Exception {
        // Top-level entry: once the graph is read, owed references recorded for objects that were
        // not yet built are resolved, and this context's replacement map is dropped.
        DeserializationContext c = new DeserializationContext();
        RefInt index = new RefInt(0);
        TaskIDListResponse oTaskIDListResponse = (TaskIDListResponse) deserialize(br, index, c);
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return oTaskIDListResponse;
    }

    @Override
    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception {

        index.setValue(br.readInt());
        TaskIDListResponse tmp;
        // Index already registered in this pass: the type id is consumed and the instance built
        // earlier is returned.
        if (c.containsIndex(index.getValue(), TaskIDListResponse.class)) {
            long classID = br.readLong();
            tmp = (TaskIDListResponse) c.objectAt(index.getValue(), this.getClass());
        } else {

            // An index below the highest one reached but not yet registered belongs to an object
            // still being built, so only its type id is consumed and null is returned.
            if (c.getHighestReached() > index.getValue()) {
                long classID = br.readLong();
                return null;
            }

            c.setHighest(index.getValue());

            int iIndex = 0;
            long classID = br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);

            ObservableList<Guid> oIdList = null;

            if ((header[0] & 0x01) > 0) {
                String genericArgument = br.readString();
                int iCount = br.readInt();
                // Sized with empty GUIDs and then filled by position; for a count of 3, the three
                // placeholders are overwritten by the next three GUIDs on the stream.
                oIdList = new ObservableList<Guid>();
                for (iIndex = 0; iIndex < iCount; iIndex++) {
                    oIdList.add(Guid.empty());
                }
                for (iIndex = 0; iIndex < iCount; iIndex++) {
                    oIdList.set(iIndex, br.readGuid());
                }

            }

            // Response.deserialize gets the same RefInt and may change it, so this object's index
            // is saved first and used to register it.
            RefInt savedIndex = index.clone();
            Response oResponse = (Response) new Response().deserialize(br, index, c);

            TaskIDListResponse oTaskIDListResponse = new TaskIDListResponse(oIdList, oResponse);
            TaskIDListResponse oTaskIDListResponse1 = new TaskIDListResponse(oTaskIDListResponse);
            // Registers the finished instance under its own index and has the replacement cache
            // substitute it for the separately read base Response.
            c.add(oTaskIDListResponse1, savedIndex);
            if(oResponse != null)
                DeserializationReplacementCache.replaceObject(c,oResponse,oTaskIDListResponse1);

            tmp = null;

            // If the stored class name loads a subclass with a public constructor taking
            // TaskIDListResponse, that subclass is built from the result and substituted. The
            // class is loaded without being initialized, and a missing class or constructor falls
            // back to the plain instance.
            if (oTaskIDListResponse1 != null && oTaskIDListResponse1.getClassName() != null) {
                Class __oCelloDtoBaseType = null;
                try { __oCelloDtoBaseType = Class.forName(oTaskIDListResponse1.getClassName(), false, TaskIDListResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }
                if (__oCelloDtoBaseType != null && TaskIDListResponse.class.isAssignableFrom(__oCelloDtoBaseType)) {
                    Constructor ctor = null;
                    try {
                        ctor = __oCelloDtoBaseType.getConstructor(TaskIDListResponse.class);
                    } catch (Exception e) {
                    }
                    if (ctor != null) {
                        tmp = (TaskIDListResponse) ctor.newInstance(new Object[]{oTaskIDListResponse1});
                    }
                }
            }

            if (tmp != null) {
                DeserializationReplacementCache.replaceObject(c, oTaskIDListResponse1, tmp);

            } else
                tmp = oTaskIDListResponse1;
        }
        return tmp;
    }

    @Override
    public void setRef(Object child, int fieldIndex) {


    }

    @Override
    public void setRef(Object child, int fieldIndex, int arrayIndex) {


    }

    @Override
    public Object createObservableList() {
        return new ObservableList<Object>();
    }

    @Override
    public Boolean hasProperty(String name) {

        // Only "IdList" is handled here; every other name goes to Response.
        if (name.equals("IdList"))
            return true;
        else
            return super.hasProperty(name);
    }

    @Override
    public Object getProperty(String name) throws RuntimeException {

        if (name.equals("IdList"))
            return this.getIdList();
        else
            return super.getProperty(name);

    }

    @Override
    public void setProperty(String name, Object value) throws RuntimeException {

        if (name.equals("IdList"))
            this.setIdList((ObservableList<Guid>) value);
        else
            super.setProperty(name, value);

    }

    @Override
    public void setIndexedProperty(String name, int index, Object value) throws RuntimeException {

        // The list must already exist and index must lie within its size; the element is replaced,
        // not inserted.
        if (name.equals("IdList"))
            this.getIdList().set(index, (Guid) value);
        else
            super.setIndexedProperty(name, index, value);

    }

    @Override
    public Object getIndexedProperty(String name, int index) throws RuntimeException {

        if (name.equals("IdList"))
            return this.getIdList().get(index);
        else
            return super.getIndexedProperty(name, index);

    }

}
