/*
 * Carries a list of OxfordDeficiency objects on top of the base Response and moves it through a
 * reference-tracking binary format. serialize writes a reference id, the DTO id, a one-byte
 * presence header, the list (each entry with a presence byte and then its own encoding) and
 * finally the base Response fields. deserialize reads the same layout back in the same order. Both
 * directions share one context that maps objects to reference ids, so an object met twice is
 * written or read once, and circular links are left null and patched after the top-level read
 * ends. syncTo merges another response's list into this one in place, and the property methods
 * expose the list under the name "Deficiencies".
 */
package ams.cleaning.oxford.genresponses;

import ams.gaf.oxford.common.model.generated.OxfordDeficiency;
import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializableMapper;
import ams.gelato.dto.SerializationContext;

import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class DeficienciesResponse extends Response {

    /**
     * Identifies this type on the wire and is written after every reference id. A reader that
     * peeks at it passes it to SerializableMapper.createDTO to choose which class to build.
     */
    private static final long _dtoId = 120000002;
    public static long ID = _dtoId;

    public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();

    /**
     * May be null. serialize records null as a clear header bit rather than as an empty list, so
     * null and empty survive a round trip as different values.
     */
    protected ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency> _deficiencies;

    public DeficienciesResponse() {
    }

    /**
     * Used by deserialize to assemble the result: oResponse goes to the base constructor, and the
     * list reference is stored as is.
     */
    public DeficienciesResponse(ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency> deficiencies, Response oResponse) {
        super(oResponse);
        this._deficiencies = deficiencies;
    }

    @Override
    public Object clone() {
        // Shallow copy: copy shares the same list instance, so changes made through the clone's
        // list show in the original.
        DeficienciesResponse oClone = new DeficienciesResponse();
        oClone.copy(this);
        return oClone;
    }

    public DeficienciesResponse(DeficienciesResponse oDeficienciesResponse) {
        copy(oDeficienciesResponse);
    }

    /**
     * A null source is ignored. The list reference is shared rather than duplicated, and the base
     * fields are copied after it.
     */
    public void copy(DeficienciesResponse oDeficienciesResponse) {
        if (oDeficienciesResponse != null) {
            this._deficiencies = oDeficienciesResponse._deficiencies;
            super.copy(oDeficienciesResponse);
        }
    }

    /**
     * Reconciles this list with the other's in three passes, matching items with contains and
     * indexOf (so by equals). It drops items the other list lacks, syncs the items both lists
     * hold, then appends the other list's new items. Example: current [A, B] and changes [B, C]
     * give [B, C], with B synced from the copy in the changes list.
     */
    public void syncTo(DeficienciesResponse oDeficienciesResponse) {

        if (oDeficienciesResponse != null) {

            // A null current list is created empty so that the passes below have a list to mutate.
            if (this._deficiencies == null) {
                this._deficiencies = new ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency>();
            }
            ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency> deficienciesCurrent = this._deficiencies;
            ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency> deficienciesChanges = oDeficienciesResponse._deficiencies;
            // A null incoming list acts as an empty one, so every current item is removed.
            if (deficienciesChanges == null) {
                deficienciesChanges = new ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency>();
            }

            // Removals are gathered first and applied after the loop, so the list is not changed
            // while the for-each is still walking it.
            ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency> deficienciesToRemove = new ObservableList<>();
            for (ams.gaf.oxford.common.model.generated.OxfordDeficiency item : deficienciesCurrent) {
                if (!deficienciesChanges.contains(item)) {
                    deficienciesToRemove.add(item);
                }
            }
            deficienciesCurrent.removeAll(deficienciesToRemove);

            // This pass runs after removal, so only items kept in both lists are synced, each from
            // its equal item in the changes list.
            for (ams.gaf.oxford.common.model.generated.OxfordDeficiency item : deficienciesCurrent) {
                int ix = deficienciesChanges.indexOf(item);
                if (ix > -1) {
                    item.syncTo(deficienciesChanges.get(ix));
                }
            }

            // Appending comes last so newly added items are not synced against themselves. An item
            // that appears twice in the changes list is added only once.
            for (ams.gaf.oxford.common.model.generated.OxfordDeficiency item : deficienciesChanges) {
                if (!deficienciesCurrent.contains(item)) {
                    deficienciesCurrent.add(item);
                }
            }

            super.syncTo(oDeficienciesResponse);
        }
    }

    public ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency> getDeficiencies() {
        return this._deficiencies;
    }

    public void setDeficiencies(ObservableList<ams.gaf.oxford.common.model.generated.OxfordDeficiency> deficiencies) {
        this._deficiencies = deficiencies;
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
     * Each call starts a fresh SerializationContext, so reference sharing only covers objects
     * reached within this one write.
     */
    @Override
    public void serialize(BinaryWriter bw) throws Exception {
        SerializationContext c = new SerializationContext();
        serialize(bw, c);
    }

    @Override
    public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
        // An object already written in this context is emitted as its reference id and DTO id with
        // no body. This keeps shared and circular links from being written again.
        if (c.contains(this, DeficienciesResponse.class)) {
            // write the reference id;
            bw.write(c.indexOf(this, DeficienciesResponse.class));
            bw.writeLong(_dtoId);
        } else {
            // write the reference id;
            bw.writeInt(c.add(this, DeficienciesResponse.class));
            // write the DTO id, then the byte flags;
            byte[] header = new byte[1];
            bw.writeLong(_dtoId);
            // Bit 0 of the header marks a non-null list; deserialize tests the same bit.
            if (this._deficiencies != null) {
                header[0] |= (byte) 1;
            }

            bw.write(header);// hdr

            // List layout: a type-name string, the count, then for each entry a presence byte of 1
            // or 0. An entry marked 1 is followed by its own encoding, written in the same
            // context.
            if (this._deficiencies != null) {
                bw.write("ObservableList`1");
                bw.write(this._deficiencies.size());
                for (int iIndex = 0; iIndex < this._deficiencies.size(); iIndex++) {
                    if (this._deficiencies.get(iIndex) != null) {
                        bw.writeByte((byte) 1);
                        this._deficiencies.get(iIndex).serialize(bw, c);
                    } else {
                        bw.writeByte((byte) 0);
                    }
                }
            }
            // The base Response fields come last, matching the order in which deserialize reads
            // them.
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
     * Handles a whole top-level read. One context serves all nested objects; FulfilOwedReferences
     * then fills entries left null by circular links, and the context's replacement map is
     * removed.
     */
    @Override
    public ISerializable deserialize(BinaryReader br) throws Exception {
        DeserializationContext c = new DeserializationContext();
        RefInt index = new RefInt(0);
        DeficienciesResponse oDeficienciesResponse = (DeficienciesResponse) deserialize(br, index, c);
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return oDeficienciesResponse;
    }

    /**
     * index is set from the stream's reference id before a case is chosen. A known id returns the
     * registered object. An id below the highest reached returns null. Any other id reads a new
     * object.
     */
    @Override
    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception {
        index.setValue(br.readInt());
        DeficienciesResponse tmp = null;

        if (c.containsIndex(index.getValue(), DeficienciesResponse.class)) {
            // The DTO id is still consumed so the stream stays aligned for the next read.
            br.readLong();
            tmp = ((DeficienciesResponse) c.objectAt(index.getValue(), this.getClass()));
        } else if (c.getHighestReached() > index.getValue()) {
            br.readLong();
            tmp = null;
        } else {
            // Mark the "highest" object deserialized for this context, so that circular references can see if they need to be deserialized or not
            c.setHighest(index.getValue());

            // The DTO id is skipped because the type is already fixed by this method's class.
            br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);
            ObservableList<OxfordDeficiency> oDeficiencies = null;
            if ((header[0] & 1) > 0) {
                // The type-name string is read and discarded.
                br.readString();
                int iCount = br.readInt();
                oDeficiencies = new ObservableList<OxfordDeficiency>();
                int iIndex;
                for (iIndex = 0; iIndex < iCount; iIndex++) {
                    byte bValueExists = br.readByte();
                    if (bValueExists == 1) {
                        RefInt iLocalRef = new RefInt(0);
                        // peek at the next object's reference id and DTO id to pick its type
                        br.mark(100);
                        br.readInt();
                        long nextID = br.readLong();
                        br.reset();
                        // The peeked DTO id picks the concrete class. After the reset, the element
                        // reads its own reference id from the start of its encoding.
                        ISerializable oSerializable = SerializableMapper.getInstance().createDTO(nextID);
                        oDeficiencies.add((OxfordDeficiency) oSerializable.deserialize(br, iLocalRef, c));
                        // A null result is a circular reference, filled in once the context resolves owed references
                        if (oDeficiencies.get(iIndex) == null) {
                            // Field index 0 and the position iIndex tell the context where to
                            // place the object once it has been read.
                            c.addOwedReference(index.getValue(), iLocalRef.getValue(), 0, DeficienciesResponse.class, OxfordDeficiency.class, iIndex);
                        }
                    } else {
                        oDeficiencies.add(null);
                    }
                }
            }
            // index is passed to the base read, which overwrites it, so this object's own
            // reference id is saved here for registration below.
            RefInt savedIndex = index.clone();
            Response oResponse = (Response) (new Response()).deserialize(br, index, c);

            // The object is built from its parts and then copied through the copy constructor; the
            // copy is the instance that is registered and returned.
            DeficienciesResponse oDeficienciesResponse = new DeficienciesResponse(oDeficiencies, oResponse);
            DeficienciesResponse oDeficienciesResponse1 = new DeficienciesResponse(oDeficienciesResponse);
            c.add(oDeficienciesResponse1, savedIndex);
            // Records the copy as the replacement for the base-only Response object in the
            // context's cache.
            if (oResponse != null) {
                DeserializationReplacementCache.replaceObject(c, oResponse, oDeficienciesResponse1);
            }

            tmp = null;

            // Support for custom deserializable polymorphic types
            if (oDeficienciesResponse1 != null && oDeficienciesResponse1.getClass().getName() != null) {

                // If the named class has a public constructor taking a DeficienciesResponse, the
                // result is rebuilt through it. The cache then maps the registered object to the
                // rebuilt one; otherwise the registered object is returned.
                Class<?> __oCelloDtoBaseType = Class.forName(oDeficienciesResponse1.getClass().getName());

                if (__oCelloDtoBaseType != null) {
                    Constructor<?> ctor = null;
                    try {
                        ctor = __oCelloDtoBaseType.getConstructor(DeficienciesResponse.class);
                    } catch (Exception ex) {
                        // no copy constructor, so just use the current object
                    }
                    if (ctor != null) {
                        tmp = (DeficienciesResponse) ctor.newInstance(oDeficienciesResponse1);
                    }
                }
            }
            if (tmp != null) {
                DeserializationReplacementCache.replaceObject(c, oDeficienciesResponse1, tmp);
            } else {
                tmp = oDeficienciesResponse1;
            }
        }

        return tmp;
    }

    /**
     * Field index 0 is the deficiency list and is replaced whole by child; other indexes are
     * ignored.
     */
    @Override
   public void setRef(Object child, int fieldIndex) {
      switch (fieldIndex) {
        case 0:
           this._deficiencies = (ObservableList<OxfordDeficiency>) child;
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
     * Returns an empty list typed for this response's elements.
     */
    @Override
   public Object createObservableList() {
      return new ObservableList<OxfordDeficiency>();
   }
   
    /**
     * name must be non-null; any name other than "Deficiencies" is passed to the base class.
     */
    @Override
   public Boolean hasProperty(String name) {
        return name.equals("Deficiencies") ? Boolean.TRUE : super.hasProperty(name);
   }

    @Override
    public Object getProperty(String name) throws RuntimeException {
        if (name.equals("Deficiencies")) {
            return this.getDeficiencies();
        }
        return super.getProperty(name);
    }

    /**
     * The cast is unchecked: a value that is not an ObservableList fails with ClassCastException,
     * while a list of any element type is accepted.
     */
    @Override
    public void setProperty(String name, Object value) throws RuntimeException {
        if (name.equals("Deficiencies")) {
            this.setDeficiencies((ObservableList<OxfordDeficiency>) value);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Requires a non-null list. value is cast to OxfordDeficiency, so a value of another type
     * fails with ClassCastException.
     */
    @Override
    public void setIndexedProperty(String name, int index, Object value) throws RuntimeException {
        if (name.equals("Deficiencies")) {
            this.getDeficiencies().set(index, (OxfordDeficiency) value);
        } else {
            super.setIndexedProperty(name, index, value);
        }
    }

    /**
     * Reads through getDeficiencies, so a null list fails here rather than returning null.
     */
    @Override
    public Object getIndexedProperty(String name, int index) throws RuntimeException {
        if (name.equals("Deficiencies")) {
            return this.getDeficiencies().get(index);
        }
        return super.getIndexedProperty(name, index);
    }
}
