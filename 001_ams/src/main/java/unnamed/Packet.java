/*
 * Encodes and decodes framed, encrypted messages made of a header integer and a list of tagged
 * values. send sizes the arguments, writes the header and each value into a little-endian buffer
 * through writeValue, encrypts the buffer with the given ByteCipher, and writes a length prefix
 * followed by the ciphertext. receive reads the prefix and body, decrypts the body and hands the
 * plaintext to the private constructor, which reads the header and arguments back through
 * readValue. Each value starts with a one-byte tag that selects its layout. The shared static
 * logger is set lazily by whichever constructor or receive call runs first.
 */
package unnamed;

import ams.gelato.ByteConversion;
import ams.gelato.client.ILogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds a message type, a flag byte and the argument array; the accepted argument types are null,
 * byte[], Integer, Long, Boolean, String, boolean[] and String[].
 */
final class Packet
{
    /**
     * Shared by all instances and set on first use by either constructor or by receive, so the
     * write helpers that log can rely on it once an instance exists.
     */
    private static ILogger logger;
    /**
     * Packed into the upper 16 bits of the header, so only types from 0 to 0x7fff come back
     * unchanged; the decoder shifts arithmetically, so larger values lose their high bits or
     * return negative.
     */
    int type;
    /**
     * Carried in bits 8 to 15 of the header.
     */
    byte flags;
    Object args[];

    /**
     * Builds an outgoing packet with flags 1; args is stored by reference and must not be null,
     * because send reads its length.
     */
    public Packet(int type, Object[] args)
    {
        if(logger == null)
            logger = LoggerFactory.getLogger("ams.gelato.session.galvani.Packet");
        this.type = type;
        flags = 1;
        this.args = args;
    }

    /**
     * Parses a decrypted body. If the first value is not an Integer, type stays 0, flags stays 0
     * and args stays null. Example: header 0x00030102 gives type 3, flags 1 and two arguments,
     * read in order.
     */
    private Packet(byte[] data)
    {
        if(logger == null)
            logger = LoggerFactory.getLogger("ams.gelato.session.galvani.Packet");
        // Little-endian order must match the order send writes in, or integers and longs would be
        // read with their bytes reversed.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        type = 0;
        args = null;
        Object header = readValue(buffer);
        if(header instanceof Integer)
        {
            // header: type in the upper 16 bits, flags in the next 8, argument count in the low 8
            int value = ((Integer)header).intValue();
            type = value >> 16;
            flags = (byte)(value >> 8);
            // The low byte limits a packet to 0 to 255 described arguments.
            int count = value & 0xff;
            args = new Object[count];
            for(int j = 0; j < count; j++)
                args[j] = readValue(buffer);

        }
    }

    private static int payloadSize(Object value)
        throws Exception
    {
        int size = 1;
        if(value != null)
            if(value instanceof byte[])
            {
                if(((byte[])value).length > 0xffff)
                    size = ((byte[])value).length + 4;
                else
                    size = ((byte[])value).length + 3;
            } else
            if(value instanceof Integer)
                size = 5;
            else
            if(value instanceof Long)
                size = 9;
            else
            if(value instanceof Boolean)
                size = 1;
            else
            if(value instanceof String)
                size = ((String)value).length() + 3;
            else
            if(value instanceof boolean[])
                size = ((boolean[])value).length + 3;
            else
            if(value instanceof String[])
            {
                String[] strings = (String[])value;
                size = 3;
                for(int i = 0; i < strings.length; i++)
                    size += strings[i].length() + 2;

            } else
            {
                throw new Exception("Sync Message - unsupported argument type.");
            }
        return size;
    }

    /**
     * Reads one frame and returns the parsed packet, or null after a short read, a socket or other
     * error, or a decryption failure; the caller cannot tell these cases apart.
     */
    public static Packet receive(SocketConnection connection, ByteCipher cipher)
    {
        if(logger == null)
            logger = LoggerFactory.getLogger("ams.gelato.session.galvani.Packet");
        byte[] data = null;
        try
        {
            data = new byte[2];
            int length = connection.read(data);
            // A single read must deliver both prefix bytes; a short read counts as failure and is
            // not retried.
            if(2 != length)
                return null;
            length = ByteConversion.toUInt16LE(data, 0);
            // 0xffff is the escape that send writes for bodies of 0xffff bytes or more, and the
            // real length follows in three bytes. Example: prefix FF FF 70 11 01 means 0x011170 =
            // 70000 bytes.
            if(length == 0xffff)
            {
                data = new byte[3];
                if(3 != connection.read(data))
                    return null;
                length = ByteConversion.toUInt24LE(data, 0);
            }
            data = new byte[length];
            int received;
            // Loops because one read may return fewer bytes than asked for; a zero or negative
            // count ends the loop early, and the length check below then rejects the partial body.
            for(received = 0; received < length;)
            {
                int count = connection.read(data, received, length - received);
                if(count > 0)
                    received += count;
                else
                    break;
            }

            if(received != length)
                return null;
        }
        catch(IOException ex)
        {
            logger.error("Packet receive socket error.", ex);
            return null;
        }
        catch(Exception ex)
        {
            logger.error("Packet receive error.", ex);
            return null;
        }
        byte[] decrypted;
        try
        {
            // Decryption errors are not logged; they are reported only as a null result.
            decrypted = cipher.decrypt(data);
        }
        catch(Exception ex)
        {
            return null;
        }
        return new Packet(decrypted);
    }

    /**
     * Reads one tag byte and the value it selects, advancing the buffer past that value. Tag 0,
     * which the writers use for null, and any unknown tag leave the result null after consuming
     * only the tag byte, so after an unknown tag the following bytes are read as the start of the
     * next value.
     */
    private static Object readValue(ByteBuffer buffer)
    {
        Object value = null;
        switch(buffer.get())
        {
        case 1:
            // Tag 1 is a byte array of up to 0xffff bytes with a two-byte length; tag 7 below
            // carries longer arrays with a three-byte length.
            byte[] shortBytes = new byte[ByteConversion.toUInt16LE(buffer)];
            buffer.get(shortBytes);
            value = shortBytes;
            break;

        case 2:
            value = new Integer(buffer.getInt());
            break;

        case 3:
            value = new Long(buffer.getLong());
            break;

        case 4:
            value = Boolean.FALSE;
            break;

        case 5:
            value = Boolean.TRUE;
            break;

        case 6:
            byte[] stringBytes = new byte[ByteConversion.toUInt16LE(buffer)];
            buffer.get(stringBytes);
            // A string travels as a two-byte length followed by bytes that MessageCodec turns back
            // into a String.
            value = MessageCodec.decode(stringBytes);
            break;

        case 7:
            byte[] longBytes = new byte[ByteConversion.toUInt24LE(buffer)];
            buffer.get(longBytes);
            value = longBytes;
            break;

        case 8:
            // Each boolean takes one byte, and only the value 1 reads as true.
            boolean[] booleans = new boolean[ByteConversion.toUInt16LE(buffer)];
            for(int k = 0; k < booleans.length; k++)
                booleans[k] = buffer.get() == 1;

            value = booleans;
            break;

        case 9:
            // A two-byte count is followed, for each element, by its own two-byte length and
            // encoded bytes.
            String[] strings = new String[ByteConversion.toUInt16LE(buffer)];
            value = strings;
            for(int l = 0; l < strings.length; l++)
            {
                byte[] elementBytes = new byte[ByteConversion.toUInt16LE(buffer)];
                buffer.get(elementBytes);
                strings[l] = MessageCodec.decode(elementBytes);
            }

            break;
        }
        return value;
    }

    private static void writeBoolean(Boolean value, ByteBuffer buffer)
    {
        // Booleans carry no payload: the tag itself, 5 or 4, is the value.
        buffer.put((byte)(value.booleanValue() ? 5 : 4));
    }

    private static void writeInteger(Integer value, ByteBuffer buffer)
    {
        buffer.put((byte)2);
        buffer.putInt(value.intValue());
    }

    private static void writeLong(Long value, ByteBuffer buffer)
    {
        buffer.put((byte)3);
        buffer.putLong(value.longValue());
    }

    /**
     * Dispatches on the runtime type to the writer for that tag; null goes to writeBytes, which
     * writes a lone tag 0. A type not listed writes nothing, so send rejects unknown types while
     * sizing, before any value is written.
     */
    private static void writeValue(Object value, ByteBuffer buffer)
    {
        if(value == null)
            writeBytes((byte[])value, buffer);
        else
        if(value instanceof byte[])
            writeBytes((byte[])value, buffer);
        else
        if(value instanceof Integer)
            writeInteger((Integer)value, buffer);
        else
        if(value instanceof Long)
            writeLong((Long)value, buffer);
        else
        if(value instanceof Boolean)
            writeBoolean((Boolean)value, buffer);
        else
        if(value instanceof String)
            writeString((String)value, buffer);
        else
        if(value instanceof boolean[])
            writeBooleans((boolean[])value, buffer);
        else
        if(value instanceof String[])
            writeStrings((String[])value, buffer);
    }

    /**
     * The length field is the character count, and send sizes the buffer from that count too, so
     * the output fits only when MessageCodec.encode yields one byte per character.
     */
    private static void writeString(String value, ByteBuffer buffer)
    {
        if(value == null)
        {
            buffer.put((byte)0);
        } else
        {
            buffer.put((byte)6);
            ByteConversion.fromUInt16LE(value.length(), buffer);
            buffer.put(MessageCodec.encode(value));
        }
    }

    /**
     * Uses the short form (tag 1, two-byte length) for up to 0xffff bytes and the long form (tag
     * 7, three-byte length) above that; the sizing in send uses the same threshold and adds 3 or 4
     * bytes of overhead.
     */
    private static void writeBytes(byte[] value, ByteBuffer buffer)
    {
        if(value == null)
        {
            buffer.put((byte)0);
        } else
        {
            if(value.length > 0xffff)
            {
                buffer.put((byte)7);
                ByteConversion.fromUInt24LE(value.length, buffer);
                buffer.put(value);
            } else
            {
                buffer.put((byte)1);
                ByteConversion.fromUInt16LE(value.length, buffer);
                buffer.put(value);
            }
        }
    }

    /**
     * Writes tag 9, the element count, and each element as a two-byte length plus its bytes,
     * matching the 3 + sum of (length + 2) used when sizing.
     */
    private static void writeStrings(String[] values, ByteBuffer buffer)
    {
        if(values.length > 0xffff)
            logger.error("string array to large, truncated to 64K from " + values.length + " items");
        buffer.put((byte)9);
        ByteConversion.fromUInt16LE(values.length, buffer);
        for(int i = 0; i < values.length; i++)
        {
            if(values[i].length() > 0xffff)
                logger.error("string array element #{0} to large, truncated to 64K from " + values[i].length() + " chars");
            ByteConversion.fromUInt16LE(values[i].length(), buffer);
            buffer.put(MessageCodec.encode(values[i]));
        }

    }

    /**
     * Writes tag 8, a two-byte count and one byte, 1 or 0, per element, which is why sizing adds
     * length + 3.
     */
    private static void writeBooleans(boolean[] values, ByteBuffer buffer)
    {
        if(values.length > 0xffff)
            logger.error("boolean array to large, truncated to 64K from " + values.length + " items");
        buffer.put((byte)8);
        ByteConversion.fromUInt16LE(values.length, buffer);
        for(int i = 0; i < values.length; i++)
            buffer.put(values[i] ? (byte)1 : 0);

    }

    private int getType()
    {
        return type;
    }

    private byte getFlags()
    {
        return flags;
    }

    private Object[] getArgs()
    {
        return args;
    }

    private byte[] serialize()
        throws Exception
    {
        int size = 5;
        for(int j = 0; j < args.length; j++)
            if(args[j] == null)
                size++;
            else
            if(args[j] instanceof byte[])
                if(((byte[])args[j]).length > 0xffff)
                    size += ((byte[])args[j]).length + 4;
                else
                    size += ((byte[])args[j]).length + 3;
            else
            if(args[j] instanceof Integer)
                size += 5;
            else
            if(args[j] instanceof Long)
                size += 9;
            else
            if(args[j] instanceof Boolean)
                size++;
            else
            if(args[j] instanceof String)
                size += ((String)args[j]).length() + 3;
            else
            if(args[j] instanceof boolean[])
                size += ((boolean[])args[j]).length + 3;
            else
            if(args[j] instanceof String[])
            {
                String[] strings = (String[])args[j];
                size += 3;
                for(int k = 0; k < strings.length; k++)
                    size += strings[k].length() + 2;

            } else
            {
                throw new Exception("Sync Message - unsupported argument type.");
            }

        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        int header = (type << 16) + (flags << 8) + args.length;
        writeInteger(new Integer(header), buffer);
        for(int i = 0; i < args.length; i++)
            writeValue(args[i], buffer);

        return buffer.array();
    }

    /**
     * Encodes, encrypts and writes this packet, returning true only when the prefix and the whole
     * ciphertext were written. Socket errors and size errors are logged and give false. An
     * unsupported argument type, found during sizing, reaches the caller through sneakyThrow as an
     * undeclared checked Exception.
     */
    public final boolean send(SocketConnection connection, ByteCipher cipher)
    {
        try
        {
            boolean sent = false;
            // Sizing mirrors the writers exactly: 5 bytes for the header integer, then the tag
            // plus its payload for each argument. Example: args {Integer, Boolean, null} need 5 +
            // 5 + 1 + 1 = 12 bytes.
            int size = 5;
            for(int j = 0; j < args.length; j++)
                if(args[j] == null)
                    size++;
                else
                if(args[j] instanceof byte[])
                    if(((byte[])args[j]).length > 0xffff)
                        size += ((byte[])args[j]).length + 4;
                    else
                        size += ((byte[])args[j]).length + 3;
                else
                if(args[j] instanceof Integer)
                    size += 5;
                else
                if(args[j] instanceof Long)
                    size += 9;
                else
                if(args[j] instanceof Boolean)
                    size++;
                else
                if(args[j] instanceof String)
                    size += ((String)args[j]).length() + 3;
                else
                if(args[j] instanceof boolean[])
                    size += ((boolean[])args[j]).length + 3;
                else
                if(args[j] instanceof String[])
                {
                    String[] strings = (String[])args[j];
                    size += 3;
                    for(int k = 0; k < strings.length; k++)
                        size += strings[k].length() + 2;

                } else
                {
                    throw new Exception("Sync Message - unsupported argument type.");
                }

            // Allocates exactly the computed size; the writers would overflow the buffer if any
            // term above undercounted.
            ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            // Packs type, flags and argument count into one integer. Example: type 3, flags 1 and
            // two args give 0x30000 + 0x100 + 2 = 0x30102.
            int header = (type << 16) + (flags << 8) + args.length;
            writeInteger(new Integer(header), buffer);
            for(int i = 0; i < args.length; i++)
                writeValue(args[i], buffer);

            byte[] encrypted = cipher.encrypt(buffer.array());
            try
            {
                // The long prefix has only three length bytes, so ciphertext of 0x1000000 bytes or
                // more cannot be framed.
                if(encrypted.length >= 0x1000000)
                    throw new Exception("Synch Message too large");
                byte[] lengthPrefix;
                // Uses >= so that a body of exactly 0xffff bytes takes the long form, which keeps
                // the two-byte value 0xffff free as the escape receive checks for. Example: 300
                // bytes give the prefix 2C 01.
                if(encrypted.length >= 0xffff)
                {
                    lengthPrefix = new byte[5];
                    // -1 as a byte is 0xff; the two bytes together form the escape.
                    lengthPrefix[0] = -1;
                    lengthPrefix[1] = -1;
                    ByteConversion.fromUInt24LE(encrypted.length, lengthPrefix, 2);
                    if(5 != connection.write(lengthPrefix))
                        return sent;
                } else
                {
                    lengthPrefix = new byte[2];
                    ByteConversion.fromUInt16LE(encrypted.length, lengthPrefix, 0);
                    if(2 != connection.write(lengthPrefix))
                        return sent;
                }
                if(connection.write(encrypted) == encrypted.length)
                    sent = true;
            }
            catch(IOException ex)
            {
                logger.error("Packet transmit socket error.", ex);
            }
            catch(Exception ex)
            {
                logger.error("Packet transmit error.", ex);
            }
            return sent;
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown
        // unchanged. The method never returns; callers write throw sneakyThrow(...) only to
        // satisfy the compiler.
        throw (T)throwable;
    }
}
