/*
 * Holds a 16-byte identifier and converts it to and from hex text of the form 8-4-4-4-12, separate
 * numeric fields, and random values. The first three groups are kept with their bytes reversed
 * (lowest byte first), so text and field constructors, toString and the field constructor all use
 * the same byte map, while the last eight bytes keep text order. Equality, hashing and ordering
 * all work on the byte contents.
 */
package ams.gelato.types;

import java.util.Arrays;
import java.util.Random;

public final class Guid {
    /**
     * Indexed by a 4-bit value from 0 to 15, so output text is always uppercase.
     */
    private static char[] _hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static Random _random = new Random();

    /**
     * Reads the first two characters as one hex byte, high nibble first; for example "3F" gives
     * 3*16+15 = 63, and "FF" gives 255, which the byte cast stores as -1.
     */
    private static byte parse2CharByte(final String hexString) throws IllegalArgumentException {
        byte n1, n2;
        int ret;

        String s = hexString.toUpperCase();
        char c1 = s.charAt(0), c2 = s.charAt(1);

        if (c1 >= '0' && c1 <= '9') {
            n1 = (byte)(c1 - '0');
        } else if (c1 >= 'a' && c1 <= 'f') {
            n1 = (byte)(c1 - 87);
        } else if (c1 >= 'A' && c1 <= 'F') {
            n1 = (byte)(c1 - 55);
        } else {
            throw new IllegalArgumentException("parse2CharByte: incorrectly formatted string : " + s);
        }

        if (c2 >= '0' && c2 <= '9') {
            n2 = (byte)(c2 - '0');
        } else if (c2 >= 'a' && c2 <= 'f') {
            n2 = (byte)(c2 - 87);
        } else if (c2 >= 'A' && c2 <= 'F') {
            n2 = (byte)(c2 - 55);
        } else {
            throw new IllegalArgumentException("parse2CharByte: incorrectly formatted string : " + s);
        }

        ret = (n1 * 16) + n2;

        return (byte)ret;
    }

    /**
     * Folds each signed byte into a running 31-based hash, so equal contents give equal results; a
     * null array gives 0.
     */
    private static int hashCode(byte[] a) {
        final int prime = 31;
        if (a == null)
            return 0;
        int result = 1;
        for (int i = 0; i < a.length; i++)
            result = prime * result + a[i];
        return result;
    }

    /**
     * Always 16 bytes once a constructor returns.
     */
    private byte[] _data;

    public Guid() {
        // Copies the all-zero value built by empty().
        this(empty().toByteArray());
    }

    public Guid(final byte[] bytes) throws IllegalArgumentException {
        if (bytes.length != 16) {
            throw new IllegalArgumentException("Guid ctor: byte array has to be length 16.");
        }
        // The input is copied, so later changes to the caller's array do not reach this Guid.
        _data = new byte[bytes.length];
        System.arraycopy(bytes, 0, _data, 0, bytes.length);
    }

    /**
     * Expects dashes at positions 8, 13, 18 and 23; those characters are skipped, not checked.
     */
    public Guid(final String text) throws IllegalArgumentException {
        _data = new byte[16];

        try {
            // The first three groups are written in reverse byte order, matching the order
            // toString reads them in.
            _data[3] = parse2CharByte(text.substring(0, 2));
            _data[2] = parse2CharByte(text.substring(2, 4));
            _data[1] = parse2CharByte(text.substring(4, 6));
            _data[0] = parse2CharByte(text.substring(6, 8));
            _data[5] = parse2CharByte(text.substring(9, 11));
            _data[4] = parse2CharByte(text.substring(11, 13));
            _data[7] = parse2CharByte(text.substring(14, 16));
            _data[6] = parse2CharByte(text.substring(16, 18));
            _data[8] = parse2CharByte(text.substring(19, 21));
            _data[9] = parse2CharByte(text.substring(21, 23));
            _data[10] = parse2CharByte(text.substring(24, 26));
            _data[11] = parse2CharByte(text.substring(26, 28));
            _data[12] = parse2CharByte(text.substring(28, 30));
            _data[13] = parse2CharByte(text.substring(30, 32));
            _data[14] = parse2CharByte(text.substring(32, 34));
            _data[15] = parse2CharByte(text.substring(34));
        } catch (Exception ex) {
            throw new IllegalArgumentException("String in incorrect Guid format.");
        }

    }

    public Guid(final int timeLow, final short timeMid, final short timeHiAndVersion, final byte[] clockSeqAndNode) throws IllegalArgumentException {
        if (clockSeqAndNode.length != 8) {
            throw new IllegalArgumentException("Guid ctor: byte array d has to be length 8.");
        }
        _data = new byte[16];

        // Each number is stored lowest byte first: timeLow 0x12345678 gives bytes 78 56 34 12,
        // which toString prints back as "12345678".
        _data[0] = (byte)(timeLow & 0xFF);
        _data[1] = (byte)((timeLow >> 8) & 0xFF);
        _data[2] = (byte)((timeLow >> 16) & 0xFF);
        _data[3] = (byte)((timeLow >> 24) & 0xFF);
        _data[4] = (byte)(timeMid & 0xFF);
        _data[5] = (byte)((timeMid >> 8) & 0xFF);
        _data[6] = (byte)(timeHiAndVersion & 0xFF);
        _data[7] = (byte)((timeHiAndVersion >> 8) & 0xFF);
        _data[8] = clockSeqAndNode[0];
        _data[9] = clockSeqAndNode[1];
        _data[10] = clockSeqAndNode[2];
        _data[11] = clockSeqAndNode[3];
        _data[12] = clockSeqAndNode[4];
        _data[13] = clockSeqAndNode[5];
        _data[14] = clockSeqAndNode[6];
        _data[15] = clockSeqAndNode[7];
    }

    /**
     * Fills all 16 bytes from java.util.Random; no bits are reserved for a version or variant.
     */
    public static Guid newGuid() {
        int a, b;
        short c, d;
        long e;

        a = _random.nextInt();

        b = _random.nextInt();
        // The high 16 bits of b become timeMid and the low 16 bits become timeHiAndVersion.
        c = (short)(b >> 16);
        d = (short)(b & 0x0000FFFF);

        e = _random.nextLong();
        byte[] f = new byte[] { (byte)(e & 0xFF), (byte)((e >> 8) & 0xFF), (byte)((e >> 16) & 0xFF), (byte)((e >> 24) & 0xFF),
                                (byte)((e >> 32) & 0xFF), (byte)((e >> 40) & 0xFF), (byte)((e >> 48) & 0xFF), (byte)((e >> 56) & 0xFF) };

        return new Guid(a, c, d, f);
    }

    public static Guid empty() {
        return new Guid(new byte[16]);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // The mask after the shift drops sign extension: byte 0xFF is -1, -1 >> 4 is still -1, and
        // -1 & 0x0F gives 15, which prints as 'F'.
        sb.append(_hexChars[(_data[3] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[3] & 0x0F]);
        sb.append(_hexChars[(_data[2] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[2] & 0x0F]);
        sb.append(_hexChars[(_data[1] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[1] & 0x0F]);
        sb.append(_hexChars[(_data[0] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[0] & 0x0F]);
        sb.append('-');
        sb.append(_hexChars[(_data[5] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[5] & 0x0F]);
        sb.append(_hexChars[(_data[4] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[4] & 0x0F]);
        sb.append('-');
        sb.append(_hexChars[(_data[7] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[7] & 0x0F]);
        sb.append(_hexChars[(_data[6] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[6] & 0x0F]);
        sb.append('-');
        sb.append(_hexChars[(_data[8] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[8] & 0x0F]);
        sb.append(_hexChars[(_data[9] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[9] & 0x0F]);
        sb.append('-');
        sb.append(_hexChars[(_data[10] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[10] & 0x0F]);
        sb.append(_hexChars[(_data[11] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[11] & 0x0F]);
        sb.append(_hexChars[(_data[12] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[12] & 0x0F]);
        sb.append(_hexChars[(_data[13] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[13] & 0x0F]);
        sb.append(_hexChars[(_data[14] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[14] & 0x0F]);
        sb.append(_hexChars[(_data[15] >> 4) & 0x0F]);
        sb.append(_hexChars[_data[15] & 0x0F]);

        return sb.toString();
    }

    /**
     * Returns the internal array itself, so writes into it change this Guid, its hash and its
     * equality.
     */
    public byte[] toByteArray() {
        return _data;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        // Built from the same byte contents that equals compares, so equal Guids hash alike.
        return prime + Guid.hashCode(_data);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        Guid other = (Guid)obj;
        if (!Arrays.equals(_data, other._data))
            return false;
        
        return true;
    
    }

    /**
     * Compares bytes as signed values from index 0 upward, so 0x80 (-128) sorts before 0x00. The
     * order can differ from text order, since text starts with byte 3.
     */
    public int compareTo(Guid guid) {
        
        for (int i = 0; i<16; i++) {
            if (_data[i] > guid._data[i])
                return  1;
            else if (_data[i] < guid._data[i]) 
                return -1;
        }
        
        return 0;
         
    }
}
