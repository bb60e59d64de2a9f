/*
 * Base record for these responses: a ResponseCode plus the extensible fields handled by
 * ExtensibleObject. Derived responses write their own fields in the same index, type-tag and
 * header layout, then delegate here. serialize writes the code as its ordinal byte and then the
 * extensible part. deserialize reads the code, lets ExtensibleObject fill the rest into a fresh
 * Response, and registers a copy in the context. That copy may be replaced by a subclass named in
 * the carried class name. The code is exposed for reflective access as the non-indexed property
 * Code.
 */
package ams.cleaning.oxford.genresponses;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;

import aw.cello.foundation.extensibility.ExtensibleObject;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Base response carrying a result code.
 */
public class Response extends ExtensibleObject {
    /**
     * Type tag of the base record; a derived response writes its own tag in its outer record and
     * this one in the nested base record.
     */
    private static final long _dtoId                        = 40001;
    public  static long ID                                  = _dtoId;
    public  static java.util.Hashtable<String, Field> Extensions = new Hashtable<String, Field>();

    /** @serial */
    protected ResponseCode _code;

    public Response() {

    } /* public constructor Response */

    /**
     * Sets only the code; the extensible part keeps its defaults.
     */
    public Response(final ResponseCode code) {

        _code           = code;
    } // end <public> Constructor <init>

    /**
     * Used by derived constructors and by deserialize to copy the code and extensible fields; a
     * null source leaves both unset.
     */
    public Response(final Response oResponse) {
        copy(oResponse);
    } // end <public> Constructor <init>

    /** @method <public> copy */
    public void copy(final Response target) {
        if(target != null) {
            _code           = target._code;

            super.copy(target);
        }
    } // end <public> Method copy

    /** @method <public> syncTo */
    public void syncTo(final Response target) {
        // Takes the other's code even when it is null, then lets ExtensibleObject sync the rest.
        if(target != null) {
            setCode(target.getCode());
            super.syncTo(target);
        }
    } // end <public> Method syncTo

    public ResponseCode getCode() { return _code; }

    public void setCode(final ResponseCode value) { _code = value; }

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
        // An object this context has already written is emitted as just its index and tag, which
        // the reader's first branch resolves.
        if(c.contains(this, Response.class)) {
            bw.write(c.indexOf(this, Response.class));
            bw.writeLong(_dtoId);

        } else {
            // Registers this object and writes the returned int, which the reader takes as the
            // record index.
            bw.writeInt(c.add(this, Response.class));

            byte[] header = new byte[1]; 
            bw.writeLong(_dtoId);
            // The header byte carries no flags for this type and stays 0; the reader reads it and
            // ignores it.
            bw.write(header);
            // _code must be non-null here; it is written as its ordinal, so NOT_FOUND becomes 1.
            bw.write(_code.toByte());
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

    public ISerializable deserialize(final BinaryReader br) throws Exception {
        DeserializationContext c = new DeserializationContext();
        RefInt index             = new RefInt(0);
        Response oResponse       = (Response)deserialize(br, index, c);

        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);

        return oResponse;
    } // end <public> Method deserialize

    public ISerializable deserialize(final BinaryReader br, final RefInt index, final DeserializationContext c) throws Exception {
        Response tmp = null;
        // The leading int is the record index, stored into the caller's RefInt on every path.
        index.setValue(br.readInt()); // Allows replaced objects to be added to context

        if(c.containsIndex(index.getValue(), Response.class)) {
            br.readLong();

            tmp = (Response)c.objectAt(index.getValue(), getClass());

        } else if(c.getHighestReached() > index.getValue()) {
            br.readLong();
            tmp = null;

        } else {
            c.setHighest(index.getValue());
            br.readLong();

            final byte[] header = new byte[1];
            br.read(header, 0, 1);

            // The byte is mapped back by ordinal, so 1 gives NOT_FOUND; writer and reader must
            // share the same enum order.
            final byte baseoCode = br.readByte();
            final ResponseCode oCode = ResponseCode.convert(baseoCode);

            // Saved before the extensible part is read with the same RefInt, so c.add gets this
            // record's own index.
            final RefInt  savedIndex   = index.clone();
            final Response oResponse   = new Response(oCode);
            super.deserialize(br, index, c, oResponse);

            // A copy, not oResponse itself, is registered and returned.
            final Response oResponse1 = new Response(oResponse);
            c.add(oResponse1, savedIndex);

            tmp = null;;
            // A public constructor taking Response on a subclass named by the carried class name
            // turns the copy into that subclass; a missing class or constructor falls back to the
            // copy.
            if(oResponse1 != null && oResponse1.getClassName() != null) {
                Class c_loc = null;
                try { c_loc = Class.forName(oResponse1.getClassName(), false, Response.class.getClassLoader()); } catch (ClassNotFoundException e) { }
                if(c_loc != null && Response.class.isAssignableFrom(c_loc)) {
                    Constructor<?> ctr_dto   = null;
                    try { ctr_dto = c_loc.getConstructor(Response.class); } catch(Exception ex) {}
                    if(ctr_dto != null) {
                        tmp = (Response)ctr_dto.newInstance(oResponse1);
                    }
                }
            }
            if(tmp != null) {
                DeserializationReplacementCache.replaceObject(c, oResponse1, tmp);

            } else {
                tmp = oResponse1;
            }
        }

        return tmp;
    } // end <public> Method deserialize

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
        return ((name.equals("Code"))?(Boolean.valueOf(true)):(super.hasProperty(name)));
    } // end <public> Method hasProperty

    public Object getProperty(String name) throws RuntimeException {
        if(name.equals("Code")) return this.getCode();
        else return super.getProperty(name);
    } // end <public> Method getProperty

    public void setProperty(String name, Object value) throws RuntimeException {
        if(name.equals("Code")) this.setCode((ResponseCode)value);
        else super.setProperty(name, value);
    } // end <public> Method setProperty

    public void setIndexedProperty(String name, int index, Object value) {
        // Code is not a list, so indexed access to it throws a RuntimeException.
        if(name.equals("Code")) { throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name))); } 
        else super.setIndexedProperty(name, index, value);
    } // end <public> Method setIndexedProperty

    public Object getIndexedProperty(String name, int index) {
        if(name.equals("Code")) { throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name))); }
        else return super.getIndexedProperty(name, index);
    } // end <public> Method getIndexedProperty
}
