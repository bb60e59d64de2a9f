/*
 * Wraps an optional list of string IDs around the base Response, which holds a result code and
 * extensible fields, and writes it to or reads it from a binary record. Writing goes through
 * serialize with a SerializationContext, so an object written once can be written again as a short
 * back-reference. Reading goes through the three-argument deserialize with a
 * DeserializationContext: it reads this type's fields, then the Response part, from the same
 * stream. copy and clone share the list instance, while syncTo edits the current list in place to
 * match another response's list.
 */
package ams.cleaning.oxford.genresponses;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;

import aw.cello.core.model.interfaces.Reflective;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class LocationIDListResponse extends Response implements Reflective {
    /**
     * Type tag written after the index in both full and back-reference records; getDTOId returns
     * it, and the reader here consumes it with readLong and ignores the value.
     */
    private static final long _dtoId                        = 120000006;
    public  static long ID                                  = _dtoId;
    public  static java.util.Hashtable<String, Field> Extensions = new Hashtable<String, Field>();
    /**
     * Null means no list: serialize leaves header bit 0 clear and writes no list data, and
     * deserialize leaves the field null.
     */
    protected ObservableList<String > _idList = null;

    public LocationIDListResponse() {
    } // end <public> Constructor <init>

    public LocationIDListResponse(final LocationIDListResponse oLocationIDListResponse) {
        copy(oLocationIDListResponse);
    } // end <public> Constructor <init>

    public LocationIDListResponse(final ObservableList<String> idList, final Response oResponse) {
        super(oResponse);

        _idList = idList;
    } // end <public> Constructor <init>

    /**
     * Shallow: the clone holds the same list object, so changing its elements shows in this
     * response too.
     */
    public Object clone() {
        final LocationIDListResponse clone = new LocationIDListResponse();
        clone.copy(this);

        return clone;
    } // end <public> Method clone

    public void copy(final LocationIDListResponse oLocationIDListResponse) {
        if(oLocationIDListResponse != null) {
            _idList = oLocationIDListResponse._idList;

            super.copy(oLocationIDListResponse);
        }
    } // end <public> Method copy

    /**
     * Matches this list to the other's by equals, keeps surviving IDs in their current order and
     * appends new ones in the other's order. For example, current [a, b, c] and changes [b, d]
     * give [b] after removal and [b, d] after appending. The list is edited in place, so objects
     * sharing it through copy or clone see the change. A null argument does nothing.
     */
    public void syncTo(final LocationIDListResponse oLocationIDListResponse) {
        if(oLocationIDListResponse != null) {
            if(_idList == null) _idList = new ObservableList<String >();

            ObservableList<String > idListCurrent = _idList;
            // A null list on the other side counts as empty, so every current ID is removed.
            ObservableList<String > idListChanges = oLocationIDListResponse._idList; if(idListChanges == null) idListChanges = new ObservableList<String >();

            ObservableList<String > idListToRemove = new ObservableList<String >();
            for(String item : idListCurrent) if(!idListChanges.contains(item)) idListToRemove.add(item); 
            idListCurrent.removeAll(idListToRemove); 
            for(String item : idListCurrent) { if(idListChanges.indexOf(item) > -1) {}
            }
            // contains is checked against the growing list, so an ID repeated in the changes is
            // appended once.
            for(String item : idListChanges) if(!idListCurrent.contains(item)) idListCurrent.add(item); 

            super.syncTo(oLocationIDListResponse);
        }
    } // end <public> Method syncTo

    public ObservableList<String > getIdList() { return _idList; }

    public void setIdList(final ObservableList<String > value) { _idList = value; }

    public long getDTOId() { return _dtoId; }

    public byte[] toByteArray () throws Exception {
        final ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        final BinaryWriter bw = new BinaryWriter(memStream);
        this.serialize(bw);
        return memStream.toByteArray();
    } // end <public> Method toByteArray

    public void serialize(final BinaryWriter bw) throws Exception {
        SerializationContext c = new SerializationContext();
        serialize(bw, c);

    } // end <public> Method serialize

    public void serialize(final BinaryWriter bw, final SerializationContext c) throws Exception {
        // An object this context has already written is emitted as just its index and type tag;
        // the reader's first branch maps that index back to the object it built earlier.
        if(c.contains(this, LocationIDListResponse.class)) {
            bw.write(c.indexOf(this, LocationIDListResponse.class));
            bw.writeLong(_dtoId);

        } else {
            // Registers this object and writes the int the context returns; deserialize reads it
            // back as this record's index.
            bw.writeInt(c.add(this, LocationIDListResponse.class));

            byte[] header = new byte[1]; 
            bw.writeLong(_dtoId);
            if(_idList != null) header[0] |= 1; 
            bw.write(header);
            if(_idList != null) { 
                bw.write("ObservableList`1");

                bw.write(_idList.size());
                for(int iIndex = 0; iIndex < _idList.size(); iIndex++) {
                    // Each element is preceded by a presence byte: 1 and then the string, or 0
                    // alone for null. For example, ["x", null] is written as count 2, 1 "x", 0.
                    if(_idList.get(iIndex) != null) {
                        bw.writeByte((byte)1);
                        bw.write(_idList.get(iIndex));
                    } else {
                        bw.writeByte((byte)0);
                    }
                }
            }
            // The Response part, with its own index and tag, follows this type's fields, and
            // deserialize reads it in the same order.
            super.serialize(bw, c);
        }

    } // end <public> Method serialize

    public ISerializable deserialize(final byte[] array) throws Exception {
        ByteArrayInputStream memStream = new ByteArrayInputStream(array);
        BinaryReader br = new BinaryReader(memStream);

        ISerializable oReturn = deserialize(br);

        br.close();
        memStream.close();

        return oReturn;
    } // end <public> Method deserialize

    /**
     * Top-level read with a new context: after the whole graph is read, owed references are
     * fulfilled and the replacement map tied to this context is removed.
     */
    public ISerializable deserialize(final BinaryReader br) throws Exception {
        DeserializationContext   c = new DeserializationContext();
        RefInt                   index  = new RefInt(0);
        LocationIDListResponse      oLocationIDListResponse = (LocationIDListResponse)deserialize(br, index, c);

        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);

        return oLocationIDListResponse;
    } // end <public> Method deserialize

    public ISerializable deserialize(final BinaryReader br, final RefInt index, final DeserializationContext c) throws Exception {
        LocationIDListResponse tmp = null;
        // The record's leading int is its index; it is stored into the caller's RefInt even when
        // an existing object or null is returned.
        index.setValue(br.readInt()); // Allows replaced objects to be added to context

        if(c.containsIndex(index.getValue(), LocationIDListResponse.class)) {
            br.readLong();

            tmp = (LocationIDListResponse)c.objectAt(index.getValue(), getClass());

        } else if(c.getHighestReached() > index.getValue()) {
            br.readLong();
            tmp = null;

        } else {
            // Marks this index as reached before the body is read, so nested records that point
            // back here take the branch above.
            c.setHighest(index.getValue());
            br.readLong();

            byte[] header = new byte[1];
            byte nextByte;

            br.read(header, 0, 1);
            ObservableList<String > oIdList = null;
            if((header[0] & 0x1) > 0) { 
                br.readString();
                int iCount = br.readInt();

                oIdList = new ObservableList<String >(); int iIndex;
                // Pre-fills count nulls so set(i) works for each slot; a count of 0 gives an
                // empty, non-null list.
                for(iIndex = 0; iIndex < iCount; iIndex++) oIdList.add(null); 
                for(iIndex = 0; iIndex < iCount; iIndex++) {
                    nextByte = br.readByte();
                    if(nextByte == 0x1) { 
                        oIdList.set(iIndex , br.readString());
                    } else {
                        oIdList.set(iIndex, null);
                    } 
                }
            }

            // Reading the Response part overwrites index with that part's own record index, so
            // this object's index is saved first for c.add.
            final RefInt  savedIndex   = index.clone();
            final Response oResponse   = (Response)new Response().deserialize(br, index, c);

            final LocationIDListResponse oLocationIDListResponse = new LocationIDListResponse(oIdList, oResponse);
            final LocationIDListResponse oLocationIDListResponse1 = (LocationIDListResponse)oLocationIDListResponse.clone();
            c.add(oLocationIDListResponse1, savedIndex);
            if(oResponse != null) { 
                // The object registered and returned for the Response part's record is replaced in
                // the context by this full response.
                DeserializationReplacementCache.replaceObject(c, oResponse, oLocationIDListResponse1);
            }

            tmp = null;;
            // If the carried class name is a subclass of this type that has a public constructor
            // taking this type, an instance built from the clone replaces it. A missing class or
            // constructor falls back to the clone.
            if(oLocationIDListResponse1 != null && oLocationIDListResponse1.getClassName() != null) {
                Class c_loc = null;
                try { c_loc = Class.forName(oLocationIDListResponse1.getClassName(), false, LocationIDListResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }
                if(c_loc != null && LocationIDListResponse.class.isAssignableFrom(c_loc)) {
                    Constructor<?> ctr_dto   = null;
                    try { ctr_dto = c_loc.getConstructor(LocationIDListResponse.class); } catch(Exception ex) {}
                    if(ctr_dto != null) {
                        tmp = (LocationIDListResponse)ctr_dto.newInstance(oLocationIDListResponse1);
                    }
                }
            }
            if(tmp != null) {
                DeserializationReplacementCache.replaceObject(c, oLocationIDListResponse1, tmp);

            } else {
                tmp = oLocationIDListResponse1;
            }
        }

        return tmp;
    } // end <public> Method deserialize

    /**
     * Strings are read inline and no owed reference is recorded for this type, so both overloads
     * do nothing.
     */
    public void setRef(final Object child, final int fieldIndex) {
        switch(fieldIndex) {
        } // end switch
    } // end <public> Method setRef

    public void setRef(final Object child, final int fieldIndex, final int arrayIndex) {
        switch(fieldIndex) {
        } // end switch
    } // end <public> Method setRef

    public Object createObservableList() {
        return new ObservableList(); } // end <public> Method createObservableList

    public Boolean hasProperty(String name) {
        return ((name.equals("IdList"))?(Boolean.valueOf(true)):(super.hasProperty(name)));
    } // end <public> Method hasProperty

    public Object getProperty(String name) throws RuntimeException {
        if(name.equals("IdList")) return this.getIdList();
        else return super.getProperty(name);
    } // end <public> Method getProperty

    public void setProperty(String name, Object value) throws RuntimeException {
        if(name.equals("IdList")) this.setIdList((ObservableList<String >)value);
        else super.setProperty(name, value);
    } // end <public> Method setProperty

    /**
     * Needs a non-null list and an index in range; the value is cast to String.
     */
    public void setIndexedProperty(String name, int index, Object value) throws RuntimeException {
        if(name.equals("IdList")) { this.getIdList().set(index, (String )value); } 
        else super.setIndexedProperty(name, index, value);
    } // end <public> Method setIndexedProperty

    public Object getIndexedProperty(String name, int index) throws RuntimeException {
        if(name.equals("IdList")) return this.getIdList().get(index);
        else return super.getIndexedProperty(name, index);
    } // end <public> Method getIndexedProperty
}
