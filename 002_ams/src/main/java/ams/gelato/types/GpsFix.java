package ams.gelato.types;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

/** Represents a recorded GPS fix. It is stored as a compact type to save bandwidth.*/
public class GpsFix implements ISerializable {
    /**
     * Accuracy is stored in quarter metres: 2.5 m encodes to 10 and decodes as 10 * 0.25 = 2.5.
     */
    private static final float AccuracyDecoderM = 1f / 4.0f;
    private static final float AccuracyEncoderM = 4.0f;
    private static final float AccuracyLimitM = 8191.0f;
    /**
     * Altitude is stored as whole metres. Feet are derived, e.g. 100 m gives 328.084 ft.
     */
    private static final float AltitudeDecoderFt = 3.28084f;
    private static final float AltitudeDecoderM = 1.0f;
    private static final float AltitudeEncoderFt = 0.3048f;
    private static final float AltitudeEncoderM = 1.0f;
    /**
     * Coordinates are stored as 1e-7 degree integers: 12.3456789 becomes 123456789. The ±180 limit
     * gives ±1,800,000,000, inside int range.
     */
    private static final double CoordinateDecoder = 0.0000001d;
    private static final double CoordinateEncoder = 10000000.0d;
    private static final float SpeedDecoderKmH = 10.0f;
    private static final float SpeedDecoderKn = 5.399568f;
    private static final float SpeedDecoderMpH = 6.2137117f;
    private static final float SpeedEncoderKmH = 0.1f;
    private static final float SpeedEncoderKn = 0.1852f;
    private static final float SpeedEncoderMpH = 0.1609344f;
    /**
     * The header byte tells the reader whether an accuracy short follows the fixed fields.
     */
    private static final byte _headerNoAccuracy = 0;
    private static final byte _headerWithAccuracy = 1;
    //recorded time; encoded longitude, latitude, altitude, speed and accuracy
    private DateTime _recordedTime;
    private int _ilongitude;
    private int _ilatitude;
    private short _ialtitude;
    private short _ispeed;
    private short _iaccuracy;

    private GpsFix(final int lon, final int lat, final short alt, final short spd, final long time, final short acc) {
        // Here time is in ticks as written by serialize, not Unix milliseconds.
        _recordedTime = new DateTime(time);
        _ilongitude = lon;
        _ilatitude = lat;
        _ialtitude = alt;
        _ispeed = spd;
        _iaccuracy = acc;
    }

    /**
     * Constructs an invalid GpsFix with specified recordedTime and missing
     * values for longitude, latitude, altitude, speed and accuracy. Able to be serialized and
     * deserialized, but perhaps not very useful.
     */
    public GpsFix(final Date recordedTime) {
        _recordedTime = new DateTime(recordedTime);
        //Missing values
        _ilongitude = 0x80000000;
        _ilatitude = 0x80000000;
        _ialtitude = (short) 0x8000;
        _ispeed = (short) 0x8000;
        _iaccuracy = (short) 0x8000;
    }

    /**
     * Constructs a new GPS fix, containing only a position.
     * @param longitude Degrees, positive is east of the Prime meridian.
     * @param latitude Degrees, positive is north of the equator
     * @param accuracy_M Horizontal position accuracy, in meters; zero or negative if unknown.
     */
    public GpsFix(final Date recordedTime, final double longitude, final double latitude, final float accuracy_M) {
        if (longitude < -180.0d || longitude > 180.0d) {
            throw new IllegalArgumentException("Invalid longitude value");
        }
        if (latitude < -90.0d || latitude > 90.0d) {
            throw new IllegalArgumentException("Invalid latitude value");
        }
        _recordedTime = new DateTime(recordedTime);
        _ilongitude = (int) Math.round(longitude * CoordinateEncoder);
        _ilatitude = (int) Math.round(latitude * CoordinateEncoder);
        _ialtitude = (short) 0x8000; //Missing value
        _ispeed = (short) 0x8000; //Missing value
        _iaccuracy = encodeAccuracy(accuracy_M);
    }

    /**
     * Constructs a new GPS fix, containing a position and altitude, but no motion information.
     * @param longitude Degrees, positive is east of the Prime meridian.
     * @param latitude Degrees, positive is north of the equator
     * @param altitude_M Ellipsoidal altitude (above datum), mAMSL.
     * @param accuracy_M Horizontal position accuracy, in meters; zero or negative if unknown.
     */
    public GpsFix(final Date recordedTime, final double longitude, final double latitude, final float altitude_M, final float accuracy_M) {
        if (longitude < -180.0d || longitude > 180.0d) {
            throw new IllegalArgumentException("Invalid longitude value");
        }
        if (latitude < -90.0d || latitude > 90.0d) {
            throw new IllegalArgumentException("Invalid latitude value");
        }
        // ±32000 keeps rounded metres inside short range and clear of the -32768 marker.
        if (altitude_M < -32000 || altitude_M > 32000) {
            throw new IllegalArgumentException("Invalid altitude value");
        }
        _recordedTime = new DateTime(recordedTime);
        _ilongitude = (int) Math.round(longitude * CoordinateEncoder);
        _ilatitude = (int) Math.round(latitude * CoordinateEncoder);
        _ialtitude = (short) Math.round(altitude_M * AltitudeEncoderM);
        _ispeed = (short) 0x8000; //Missing value
        _iaccuracy = encodeAccuracy(accuracy_M);
    }

    /**
     * Constructs a new fully-specified GPS fix.
     * @param longitude Degrees, positive is east of the Prime meridian.
     * @param latitude Degrees, positive is north of the equator.
     * @param altitude_M Ellipsoidal altitude (above datum), mAMSL.
     * @param speed_Kn Ground speed, in knots.
     * @param accuracy_M Horizontal position accuracy, in meters; zero or negative if unknown.
     */
    public GpsFix(final Date recordedTime, final double longitude, final double latitude, final float altitude_M, final float speed_Kn, final float accuracy_M) {
        if (longitude < -180.0d || longitude > 180.0d) {
            throw new IllegalArgumentException("Invalid longitude value");
        }
        if (latitude < -90.0d || latitude > 90.0d) {
            throw new IllegalArgumentException("Invalid latitude value");
        }
        if (altitude_M < -32000 || altitude_M > 32000) {
            throw new IllegalArgumentException("Invalid altitude value");
        }
        if (speed_Kn < -1700 || speed_Kn > 1700) {
            throw new IllegalArgumentException("Invalid speed value");
        }
        _recordedTime = new DateTime(recordedTime);
        _ilongitude = (int) Math.round(longitude * CoordinateEncoder);
        _ilatitude = (int) Math.round(latitude * CoordinateEncoder);
        _ialtitude = (short) Math.round(altitude_M * AltitudeEncoderM);
        _ispeed = (short) Math.round(speed_Kn * SpeedEncoderKn);
        _iaccuracy = encodeAccuracy(accuracy_M);
    }

    public Date getRecordedTime() {
        return _recordedTime.getDate();
    }

    public boolean hasCoordinates() {
        // Both coordinates must be present; one missing value makes the position absent.
        return _ilongitude != 0x80000000 && _ilatitude != 0x80000000;
    }
    //Degrees, positive is east of the Prime meridian

    public double getLongitude() {
        return _ilongitude * CoordinateDecoder;
    }
    //Degrees, positive is north of the equator

    public double getLatitude() {
        return _ilatitude * CoordinateDecoder;
    }

    /**
     * Whether the position record has an altitude
     * @return true if altitude is specified, and getAltitude_M or getAltitude_Ft can be called to get the altitude value.
     */
    public boolean hasAltitude() {
        return _ialtitude != (short) 0x8000;
    }
    //Ellipsoidal altitude (above datum), mAMSL

    public float getAltitude_M() {
        // No marker check here: a missing altitude reads as -32768 m, so check hasAltitude first.
        return (_ialtitude) * AltitudeDecoderM;
    }

    public float getAltitude_Ft() {
        return (_ialtitude) * AltitudeDecoderFt;
    }

    /**
     * Whether the position has speed
     * @return true if speed is specified, and getSpeed_Kn, getSpeed_kmH or getSpeed_MpH can be called to get the speed value.
     */
    public boolean hasSpeed() {
        return _ispeed != (short) 0x8000;
    }
    //Ground speed

    public float getSpeed_Kn() {
        return (_ispeed) * SpeedDecoderKn;
    }

    public float getSpeed_kmH() {
        return (_ispeed) * SpeedDecoderKmH;
    }

    public float getSpeed_MpH() {
        return (_ispeed) * SpeedDecoderMpH;
    }

    /**
     * Whether the position has horizontal accuracies
     * @return true if accuracy is specified, and getAccuracy_M can be called to get the accuracy value.
     */
    public boolean hasAccuracy() {
        return _iaccuracy != (short) 0x8000;
    }

    public void resetAccuracy() {
        // After a reset, serialize writes the no-accuracy header and omits the accuracy field.
        _iaccuracy = (short) 0x8000;
    }
    //Horizontal positional accuracy

    public float getAccuracy_M() {
        // 0x7FFF means "at or beyond the limit" and decodes to exactly 8191 m, not 32767 * 0.25 =
        // 8191.75.
        return _iaccuracy == (short) 0x8000 ? Float.NaN
                : _iaccuracy == (short) 0x7FFF ? AccuracyLimitM
                : _iaccuracy * AccuracyDecoderM;
    }

    private static short encodeAccuracy(final float accuracy_M) {
        // Zero or negative accuracy becomes the missing marker, and anything above 8191 m
        // saturates to 0x7FFF. Example: 8191 m encodes to 32764.
        return accuracy_M <= 0 ? (short) 0x8000
                : (accuracy_M > AccuracyLimitM) ? (short) 0x7FFF
                : (short) Math.round(accuracy_M * AccuracyEncoderM);
    }

    @Override
    public void serialize(BinaryWriter w, SerializationContext c) throws Exception{
        // The first occurrence writes its context index, the ID and the body. Repeats write only
        // index and ID, so the reader resolves them to the same instance.
        if (!c.contains(this, GpsFix.class)) {
        	w.writeInt(c.add(this, GpsFix.class));
        	w.writeLong(DTOId);
            // Field order (header, lat, lon, alt, speed, ticks, optional accuracy) must match the
            // read order in deserialize. Latitude comes first, unlike the constructor arguments.
            w.write(hasAccuracy() ? _headerWithAccuracy : _headerNoAccuracy);
			w.write(_ilatitude);
			w.write(_ilongitude);
			w.write(_ialtitude);
			w.write(_ispeed);
			// A zero time is written as 0 ticks.
			w.write(_recordedTime.getTicks());

			if (hasAccuracy()) {
				w.write(_iaccuracy);
			}           

        } else {
        	w.write(c.indexOf(this, GpsFix.class));
        	w.writeLong(DTOId);
        }
    }

    @Override
    public ISerializable deserialize(BinaryReader r, RefInt index, DeserializationContext c) throws Exception{
 		int ref = r.readInt();
		index.setValue(ref);
		
        // An index already registered as GpsFix is a back-reference. Only the ID follows it, so no
        // body is read.
        if(c.containsIndex(index.getValue(), GpsFix.class)){
        	r.readLong(); //Discard DTO Id.
        	return (GpsFix) c.objectAt(index.getValue(), this.getClass());
        }
        else{
            // An index below the highest reached but not registered yields null; only the ID is
            // consumed.
            if (c.getHighestReached() > index.getValue())
            {
            	r.readLong(); //Discard DTO Id.
            	return null;
            }
            else
            {
                // Recorded before reading the body so later indexes compare against this one.
                c.setHighest(index.getValue());
                r.readLong(); //Discard DTO Id.

                final byte header = r.readByte();
        		final int lat = r.readInt();
        		final int lon = r.readInt();
        		final short alt = r.readShort();
        		final short spd = r.readShort();
        		final long tm = r.readLong();
                final short acc = (header == _headerWithAccuracy) ? r.readShort() : (short)0x8000;
                final GpsFix result = new GpsFix(lon, lat, alt, spd, tm, acc);
                // Registered so later back-references in the stream return this same instance.
                c.add(result, index);
            	return result;
            }
        }
    }

    @Override
    public ISerializable deserialize(BinaryReader r) throws Exception{
        // Each top-level call uses a fresh context. Owed references are fulfilled and the cache
        // entry for this context is removed before returning.
        DeserializationContext c = new DeserializationContext();
        RefInt index = new RefInt(0);
        GpsFix o = (GpsFix)deserialize(r, index, c);
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return o;
    }

    @Override
    public void setRef(Object child, int fieldIndex)
    {
    }

    @Override
    public void setRef(Object child, int fieldIndex, int arrayIndex)
    {
    }

    @Override
    public void serialize(BinaryWriter w) throws Exception {
        // A fresh context means duplicates are collapsed only within a single call.
        SerializationContext c = new SerializationContext();
        serialize(w, c);
    }

    @Override
    public ISerializable deserialize(byte[] array) throws Exception{
        final ByteArrayInputStream memStream = new ByteArrayInputStream(array);
        final BinaryReader br = new BinaryReader(memStream);
        final ISerializable oReturn = deserialize(br);
        br.close();
        memStream.close();
        return oReturn;
    }
    
    @Override
    public byte[] toByteArray() throws Exception {
        final ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        final BinaryWriter bw = new BinaryWriter(memStream);
        this.serialize(bw);
        return memStream.toByteArray();
    }
    
    /**
     * The key SerializableMapper registers this type under. It must be unique across DTO types, or
     * the later type is dropped with a warning.
     */
    public static final long DTOId = 100100;
    
    @Override
    public long getDTOId(){
        return DTOId;
    }
}
