/*
 * Carries an optional list of OxfordLocation objects around the base Response, using the same
 * binary record layout as the other responses. Each non-null location is written as its own nested
 * record under the shared context. On reading, each element's index and type tag are peeked so
 * SerializableMapper can pick the DTO that parses it. An element that cannot be resolved yet is
 * recorded as an owed reference against this object. copy and clone share the list instance, and
 * syncTo merges another response's list into this one, syncing matched locations one by one.
 */
package ams.cleaning.oxford.genresponses;

import ams.gaf.oxford.common.model.generated.OxfordLocation;
import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializableMapper;
import ams.gelato.dto.SerializationContext;

import aw.cello.core.model.interfaces.Reflective;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class LocationsResponse extends Response implements Reflective {
    private static final long _dtoId                        = 120000003;
    public  static long ID                                  = _dtoId;
    public  static java.util.Hashtable<String, Field> Extensions = new Hashtable<String, Field>();
    /**
     * Null means no list: header bit 0 stays clear and no list data is written or read.
     */
    protected ObservableList<OxfordLocation > _locations;

    public LocationsResponse() {
    } // end <public> Constructor <init>

    public LocationsResponse(final ObservableList<OxfordLocation> locations, final Response oResponse) {
        super(oResponse);

        _locations = locations;
    } // end <public> Constructor <init>

    /**
     * Shallow: the clone shares the list object with this response.
     */
    public Object clone() {
        final LocationsResponse clone = new LocationsResponse();
        clone.copy(this);

        return clone;
    } // end <public> Method clone

    public LocationsResponse(final LocationsResponse oLocationsResponse) {
        copy(oLocationsResponse);
    } // end <public> Constructor <init>

    public void copy(final LocationsResponse oLocationsResponse) {
        if(oLocationsResponse != null) {
            _locations  = oLocationsResponse._locations;

            super.copy(oLocationsResponse);
        }
    } // end <public> Method copy

    /**
     * Removes locations that are not in the other list (by equals), calls syncTo on each kept one
     * with its first equal counterpart, then appends the other's new locations. For example,
     * current [A, B] and changes [B2, C], where B equals B2, give [B] updated from B2, then [B,
     * C]. A null argument does nothing, and a null list on the other side empties this one.
     */
    public void syncTo(final LocationsResponse oLocationsResponse) {
        if(oLocationsResponse != null) {
            if(_locations == null) _locations = new ObservableList<OxfordLocation >();

            ObservableList<OxfordLocation > locationsCurrent = _locations;
            ObservableList<OxfordLocation > locationsChanges = oLocationsResponse._locations; if(locationsChanges == null) locationsChanges = new ObservableList<OxfordLocation >();

            ObservableList<OxfordLocation > locationsToRemove = new ObservableList<OxfordLocation >();
            for(OxfordLocation item : locationsCurrent) if(!locationsChanges.contains(item)) locationsToRemove.add(item); 
            locationsCurrent.removeAll(locationsToRemove); 
            for(OxfordLocation item : locationsCurrent) { int ix = locationsChanges.indexOf(item); if(ix > -1) item.syncTo(locationsChanges.get(ix));
            }
            // Appended locations are the other response's own objects, not copies, and contains is
            // rechecked so duplicates are added once.
            for(OxfordLocation item : locationsChanges) if(!locationsCurrent.contains(item)) locationsCurrent.add(item); 

            super.syncTo(oLocationsResponse);
        }
    } // end <public> Method syncTo

    public ObservableList<OxfordLocation> getLocations() { return _locations; }

    public void setLocations(final ObservableList<OxfordLocation> value) { _locations = value; }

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
        if(c.contains(this, LocationsResponse.class)) {
            bw.write(c.indexOf(this, LocationsResponse.class));
            bw.writeLong(_dtoId);

        } else {
            // Registers this object and writes the int the context returns, which the reader takes
            // as this record's index.
            bw.writeInt(c.add(this, LocationsResponse.class));

            byte[] header = new byte[1]; 
            bw.writeLong(_dtoId);
            if(_locations != null) header[0] |= 1; 
            bw.write(header);
            if(_locations != null) { 
                bw.write("ObservableList`1");

                // Each non-null location follows a presence byte of 1 and is written through its
                // own serialize with this context. It becomes a full record, or a back-reference
                // if this context has already written it.
                bw.write(_locations.size());
                for(int iIndex = 0; iIndex < _locations.size(); iIndex++) {
                    if(_locations.get(iIndex) != null) {
                        bw.writeByte((byte)1);
                        _locations.get(iIndex).serialize(bw, c);
                    } else {
                        bw.writeByte((byte)0);
                    }
                }
            }
            // The Response part is written after the list and read back in the same order.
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
     * Top-level read: the graph is read with a fresh context, then owed references are fulfilled
     * and the replacement map for that context is removed.
     */
    public ISerializable deserialize(final BinaryReader br) throws Exception {
        DeserializationContext   c = new DeserializationContext();
        RefInt                   index  = new RefInt(0);

        LocationsResponse oLocationsResponse = (LocationsResponse)deserialize(br, index, c);

        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);

        return oLocationsResponse;
    } // end <public> Method deserialize

    public ISerializable deserialize(final BinaryReader br, final RefInt index, final DeserializationContext c) throws Exception {
        LocationsResponse tmp = null;
        // The record's leading int is its index; it is stored into the caller's RefInt whichever
        // branch is taken.
        index.setValue(br.readInt()); // Allows replaced objects to be added to context

        if(c.containsIndex(index.getValue(), LocationsResponse.class)) {
            br.readLong();

            tmp = (LocationsResponse)c.objectAt(index.getValue(), getClass());

        } else if(c.getHighestReached() > index.getValue()) {
            br.readLong();
            tmp = null;

        } else {
            // Marks this index as reached before any child is read, so children that point back
            // here get null and an owed reference.
            c.setHighest(index.getValue());
            br.readLong();

            byte[] header = new byte[1];
            byte nextByte;

            br.read(header, 0, 1);
            ObservableList<OxfordLocation > oLocations = null;
            if((header[0] & 0x1) > 0) { 
                ISerializable oSerializable;
                br.readString();
                int iCount = br.readInt();

                oLocations = new ObservableList<OxfordLocation >(); int iIndex;
                // Pre-fills count nulls so each slot can be set by position.
                for(iIndex = 0; iIndex < iCount; iIndex++) oLocations.add(null); 
                for(iIndex = 0; iIndex < iCount; iIndex++) {
                    nextByte = br.readByte();
                    if(nextByte == 0x1) { 
                        RefInt  childIndex = new RefInt(0);

                        // Peeks the child's index and type tag, then rewinds so the chosen DTO
                        // reads the record from its start. The 100-byte mark limit must cover the
                        // int and long read in between.
                        br.mark(100);
                        br.readInt();

                        long nextID = br.readLong(); br.reset();
                        // The tag picks which DTO instance parses the record; its deserialize
                        // shares this context, so indices stay consistent across the graph.
                        oSerializable = SerializableMapper.getInstance().createDTO(nextID);
                        oLocations.set(iIndex , (OxfordLocation)oSerializable.deserialize(br, childIndex, c));


                        // A null child means its record points at an object still being read. The
                        // owed reference stores this object's index, the child's index, field 0
                        // and the slot, and the top-level deserialize passes it to
                        // FulfilOwedReferences once the graph is complete.
                        if(oLocations.get(iIndex) == null) {
                            c.addOwedReference(index.getValue(), childIndex.getValue(), 0, LocationsResponse.class, OxfordLocation.class, iIndex);
                        }
                    } else {
                        oLocations.set(iIndex, null);
                    } 
                }


            }

            // The Response part's read overwrites index with its own record index, so this
            // record's index is kept for c.add.
            final RefInt  savedIndex   = index.clone();
            final Response oResponse   = (Response)new Response().deserialize(br, index, c);

            final LocationsResponse oLocationsResponse = new LocationsResponse(oLocations, oResponse);
            // The clone, which shares oLocations, is what gets registered and returned.
            final LocationsResponse oLocationsResponse1 = (LocationsResponse)oLocationsResponse.clone();
            c.add(oLocationsResponse1, savedIndex);
            if(oResponse != null) { 
                // The object registered for the Response part's record is replaced in the context
                // by this full response.
                DeserializationReplacementCache.replaceObject(c, oResponse, oLocationsResponse1);
            }

            tmp = null;;
            // If the carried class name is a subclass of this type that has a public constructor
            // taking this type, an instance built from the clone replaces it; otherwise the clone
            // is used.
            if(oLocationsResponse1 != null && oLocationsResponse1.getClassName() != null) {
                Class c_loc = null;
                try { c_loc = Class.forName(oLocationsResponse1.getClassName(), false, LocationsResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }
                if(c_loc != null && LocationsResponse.class.isAssignableFrom(c_loc)) {
                    Constructor<?> ctr_dto   = null;
                    try { ctr_dto = c_loc.getConstructor(LocationsResponse.class); } catch(Exception ex) {}
                    if(ctr_dto != null) {
                        tmp = (LocationsResponse)ctr_dto.newInstance(oLocationsResponse1);
                    }
                }
            }
            if(tmp != null) {
                DeserializationReplacementCache.replaceObject(c, oLocationsResponse1, tmp);

            } else {
                tmp = oLocationsResponse1;
            }

        }

        return tmp;
    } // end <public> Method deserialize

    /**
     * Case 0 matches the field index passed to addOwedReference above; it assigns the child object
     * to the whole list field.
     */
    public void setRef(final Object child, final int fieldIndex) {
        switch(fieldIndex) {
        case 0: _locations = (ObservableList<OxfordLocation>)child; break;
        } // end switch
    } // end <public> Method setRef

    public void setRef(final Object child, final int fieldIndex, final int arrayIndex) {
        switch(fieldIndex) {
        } // end switch
    } // end <public> Method setRef

    public Object createObservableList() {
        return new ObservableList(); } // end <public> Method createObservableList

    public Boolean hasProperty(String name) {
        // Only the exact, case-sensitive name Locations is handled here; any other name goes to
        // Response.
        return ((name.equals("Locations"))?(Boolean.valueOf(true)):(super.hasProperty(name)));
    } // end <public> Method hasProperty

    public Object getProperty(String name) throws RuntimeException {
        if(name.equals("Locations")) return this.getLocations();
        else return super.getProperty(name);
    } // end <public> Method getProperty

    public void setProperty(String name, Object value) throws RuntimeException {
        if(name.equals("Locations")) this.setLocations((ObservableList<OxfordLocation >)value);
        else super.setProperty(name, value);
    } // end <public> Method setProperty

    public void setIndexedProperty(String name, int index, Object value) throws RuntimeException {
        // Needs a non-null list and an index in range; the value is cast to OxfordLocation.
        if(name.equals("Locations")) { this.getLocations().set(index, (OxfordLocation )value); } 
        else super.setIndexedProperty(name, index, value);
    } // end <public> Method setIndexedProperty

    public Object getIndexedProperty(String name, int index) throws RuntimeException {
        if(name.equals("Locations")) return this.getLocations().get(index);
        else return super.getIndexedProperty(name, index);
    } // end <public> Method getIndexedProperty
}
