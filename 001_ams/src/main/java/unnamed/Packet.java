package unnamed;

import ams.gelato.ByteConversion;
import ams.gelato.client.ILogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Packet
{
    private static ILogger logger;
    int type;
    byte flags;
    Object args[];

    public Packet(int i, Object aobj[])
    {
        if(logger == null)
            logger = LoggerFactory.getLogger("ams.gelato.session.galvani.Packet");
        type = i;
        flags = 1;
        args = aobj;
    }

    private Packet(byte abyte0[])
    {
        if(logger == null)
            logger = LoggerFactory.getLogger("ams.gelato.session.galvani.Packet");
        ByteBuffer bytebuffer = ByteBuffer.wrap(abyte0).order(ByteOrder.LITTLE_ENDIAN);
        type = 0;
        args = null;
        Object obj = readValue(bytebuffer);
        if(obj instanceof Integer)
        {
            // header: type in the upper 16 bits, flags in the next 8, argument count in the low 8
            int k = ((Integer)obj).intValue();
            type = k >> 16;
            flags = (byte)(k >> 8);
            int i = k & 0xff;
            args = new Object[i];
            for(int j = 0; j < i; j++)
                args[j] = readValue(bytebuffer);

        }
    }

    private static int payloadSize(Object obj)
        throws Exception
    {
        int size = 1;
        if(obj != null)
            if(obj instanceof byte[])
            {
                if(((byte[])obj).length > 0xffff)
                    size = ((byte[])obj).length + 4;
                else
                    size = ((byte[])obj).length + 3;
            } else
            if(obj instanceof Integer)
                size = 5;
            else
            if(obj instanceof Long)
                size = 9;
            else
            if(obj instanceof Boolean)
                size = 1;
            else
            if(obj instanceof String)
                size = ((String)obj).length() + 3;
            else
            if(obj instanceof boolean[])
                size = ((boolean[])obj).length + 3;
            else
            if(obj instanceof String[])
            {
                String as[] = (String[])obj;
                size = 3;
                for(int i = 0; i < as.length; i++)
                    size += as[i].length() + 2;

            } else
            {
                throw new Exception("Sync Message - unsupported argument type.");
            }
        return size;
    }

    public static Packet receive(SocketConnection socketconnection, ByteCipher bytecipher)
    {
        if(logger == null)
            logger = LoggerFactory.getLogger("ams.gelato.session.galvani.Packet");
        byte abyte0[] = null;
        try
        {
            abyte0 = new byte[2];
            int i = socketconnection.read(abyte0);
            if(2 != i)
                return null;
            i = ByteConversion.toUInt16LE(abyte0, 0);
            if(i == 0xffff)
            {
                abyte0 = new byte[3];
                if(3 != socketconnection.read(abyte0))
                    return null;
                i = ByteConversion.toUInt24LE(abyte0, 0);
            }
            abyte0 = new byte[i];
            int j;
            for(j = 0; j < i;)
            {
                int k = socketconnection.read(abyte0, j, i - j);
                if(k > 0)
                    j += k;
                else
                    break;
            }

            if(j != i)
                return null;
        }
        catch(IOException ioexception)
        {
            logger.error("Packet receive socket error.", ioexception);
            return null;
        }
        catch(Exception exception)
        {
            logger.error("Packet receive error.", exception);
            return null;
        }
        byte abyte1[];
        try
        {
            abyte1 = bytecipher.decrypt(abyte0);
        }
        catch(Exception exception)
        {
            return null;
        }
        Packet packet = new Packet(abyte1);
        return packet;
    }

    private static Object readValue(ByteBuffer bytebuffer)
    {
        Object obj = null;
        switch(bytebuffer.get())
        {
        case 1: // '\001'
            byte abyte2[] = new byte[ByteConversion.toUInt16LE(bytebuffer)];
            bytebuffer.get(abyte2);
            obj = abyte2;
            break;

        case 2: // '\002'
            obj = new Integer(bytebuffer.getInt());
            break;

        case 3: // '\003'
            obj = new Long(bytebuffer.getLong());
            break;

        case 4: // '\004'
            obj = Boolean.FALSE;
            break;

        case 5: // '\005'
            obj = Boolean.TRUE;
            break;

        case 6: // '\006'
            byte abyte3[] = new byte[ByteConversion.toUInt16LE(bytebuffer)];
            bytebuffer.get(abyte3);
            String s1 = MessageCodec.decode(abyte3);
            obj = s1;
            break;

        case 7: // '\007'
            byte abyte0[] = new byte[ByteConversion.toUInt24LE(bytebuffer)];
            bytebuffer.get(abyte0);
            obj = abyte0;
            break;

        case 8: // '\b'
            boolean aflag[] = new boolean[ByteConversion.toUInt16LE(bytebuffer)];
            for(int k = 0; k < aflag.length; k++)
            {
                int i = bytebuffer.get();
                aflag[k] = i == 1;
            }

            obj = aflag;
            break;

        case 9: // '\t'
            String as[] = new String[ByteConversion.toUInt16LE(bytebuffer)];
            obj = as;
            for(int l = 0; l < as.length; l++)
            {
                byte abyte1[] = new byte[ByteConversion.toUInt16LE(bytebuffer)];
                bytebuffer.get(abyte1);
                String s = MessageCodec.decode(abyte1);
                as[l] = s;
            }

            break;
        }
        return obj;
    }

    private static void writeBoolean(Boolean boolean1, ByteBuffer bytebuffer)
    {
        bytebuffer.put((byte)(boolean1.booleanValue() ? 5 : 4));
    }

    private static void writeInteger(Integer integer, ByteBuffer bytebuffer)
    {
        bytebuffer.put((byte)2);
        bytebuffer.putInt(integer.intValue());
    }

    private static void writeLong(Long long1, ByteBuffer bytebuffer)
    {
        bytebuffer.put((byte)3);
        bytebuffer.putLong(long1.longValue());
    }

    private static void writeValue(Object obj, ByteBuffer bytebuffer)
    {
        if(obj == null)
            writeBytes((byte[])obj, bytebuffer);
        else
        if(obj instanceof byte[])
            writeBytes((byte[])obj, bytebuffer);
        else
        if(obj instanceof Integer)
            writeInteger((Integer)obj, bytebuffer);
        else
        if(obj instanceof Long)
            writeLong((Long)obj, bytebuffer);
        else
        if(obj instanceof Boolean)
            writeBoolean((Boolean)obj, bytebuffer);
        else
        if(obj instanceof String)
            writeString((String)obj, bytebuffer);
        else
        if(obj instanceof boolean[])
            writeBooleans((boolean[])obj, bytebuffer);
        else
        if(obj instanceof String[])
            writeStrings((String[])obj, bytebuffer);
    }

    private static void writeString(String s, ByteBuffer bytebuffer)
    {
        if(s == null)
        {
            bytebuffer.put((byte)0);
        } else
        {
            bytebuffer.put((byte)6);
            ByteConversion.fromUInt16LE(s.length(), bytebuffer);
            byte abyte0[] = MessageCodec.encode(s);
            bytebuffer.put(abyte0);
        }
    }

    private static void writeBytes(byte abyte0[], ByteBuffer bytebuffer)
    {
        if(abyte0 == null)
        {
            bytebuffer.put((byte)0);
        } else
        {
            if(abyte0.length > 0xffff)
            {
                bytebuffer.put((byte)7);
                ByteConversion.fromUInt24LE(abyte0.length, bytebuffer);
                bytebuffer.put(abyte0);
            } else
            {
                bytebuffer.put((byte)1);
                ByteConversion.fromUInt16LE(abyte0.length, bytebuffer);
                bytebuffer.put(abyte0);
            }
        }
    }

    private static void writeStrings(String as[], ByteBuffer bytebuffer)
    {
        if(as.length > 0xffff)
            logger.error((new StringBuilder()).append("string array to large, truncated to 64K from ").append(as.length).append(" items").toString());
        bytebuffer.put((byte)9);
        ByteConversion.fromUInt16LE(as.length, bytebuffer);
        for(int i = 0; i < as.length; i++)
        {
            if(as[i].length() > 0xffff)
                logger.error((new StringBuilder()).append("string array element #{0} to large, truncated to 64K from ").append(as[i].length()).append(" chars").toString());
            ByteConversion.fromUInt16LE(as[i].length(), bytebuffer);
            bytebuffer.put(MessageCodec.encode(as[i]));
        }

    }

    private static void writeBooleans(boolean aflag[], ByteBuffer bytebuffer)
    {
        if(aflag.length > 0xffff)
            logger.error((new StringBuilder()).append("boolean array to large, truncated to 64K from ").append(aflag.length).append(" items").toString());
        bytebuffer.put((byte)8);
        ByteConversion.fromUInt16LE(aflag.length, bytebuffer);
        for(int i = 0; i < aflag.length; i++)
            bytebuffer.put(aflag[i] ? (byte)1 : 0);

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
        int i = 5;
        for(int j = 0; j < args.length; j++)
            if(args[j] == null)
                i++;
            else
            if(args[j] instanceof byte[])
                if(((byte[])args[j]).length > 0xffff)
                    i += ((byte[])args[j]).length + 4;
                else
                    i += ((byte[])args[j]).length + 3;
            else
            if(args[j] instanceof Integer)
                i += 5;
            else
            if(args[j] instanceof Long)
                i += 9;
            else
            if(args[j] instanceof Boolean)
                i++;
            else
            if(args[j] instanceof String)
                i += ((String)args[j]).length() + 3;
            else
            if(args[j] instanceof boolean[])
                i += ((boolean[])args[j]).length + 3;
            else
            if(args[j] instanceof String[])
            {
                String as[] = (String[])args[j];
                i += 3;
                for(int k = 0; k < as.length; k++)
                    i += as[k].length() + 2;

            } else
            {
                throw new Exception("Sync Message - unsupported argument type.");
            }

        ByteBuffer bytebuffer = ByteBuffer.allocate(i).order(ByteOrder.LITTLE_ENDIAN);
        int l = (type << 16) + (flags << 8) + args.length;
        writeInteger(new Integer(l), bytebuffer);
        for(int i1 = 0; i1 < args.length; i1++)
            writeValue(args[i1], bytebuffer);

        return bytebuffer.array();
    }

    public final boolean send(SocketConnection socketconnection, ByteCipher bytecipher)
    {
        try
        {
            boolean flag = false;
            int i = 5;
            for(int j = 0; j < args.length; j++)
                if(args[j] == null)
                    i++;
                else
                if(args[j] instanceof byte[])
                    if(((byte[])args[j]).length > 0xffff)
                        i += ((byte[])args[j]).length + 4;
                    else
                        i += ((byte[])args[j]).length + 3;
                else
                if(args[j] instanceof Integer)
                    i += 5;
                else
                if(args[j] instanceof Long)
                    i += 9;
                else
                if(args[j] instanceof Boolean)
                    i++;
                else
                if(args[j] instanceof String)
                    i += ((String)args[j]).length() + 3;
                else
                if(args[j] instanceof boolean[])
                    i += ((boolean[])args[j]).length + 3;
                else
                if(args[j] instanceof String[])
                {
                    String as[] = (String[])args[j];
                    i += 3;
                    for(int k = 0; k < as.length; k++)
                        i += as[k].length() + 2;

                } else
                {
                    throw new Exception("Sync Message - unsupported argument type.");
                }

            ByteBuffer bytebuffer = ByteBuffer.allocate(i).order(ByteOrder.LITTLE_ENDIAN);
            int l = (type << 16) + (flags << 8) + args.length;
            writeInteger(new Integer(l), bytebuffer);
            for(int i1 = 0; i1 < args.length; i1++)
                writeValue(args[i1], bytebuffer);

            byte abyte2[] = bytecipher.encrypt(bytebuffer.array());
            try
            {
                if(abyte2.length >= 0x1000000)
                    throw new Exception("Synch Message too large");
                byte abyte5[];
                if(abyte2.length >= 0xffff)
                {
                    abyte5 = new byte[5];
                    abyte5[0] = -1;
                    abyte5[1] = -1;
                    ByteConversion.fromUInt24LE(abyte2.length, abyte5, 2);
                    if(5 != socketconnection.write(abyte5))
                        return flag;
                } else
                {
                    abyte5 = new byte[2];
                    ByteConversion.fromUInt16LE(abyte2.length, abyte5, 0);
                    if(2 != socketconnection.write(abyte5))
                        return flag;
                }
                if(socketconnection.write(abyte2) == abyte2.length)
                    flag = true;
            }
            catch(IOException ioexception)
            {
                logger.error("Packet transmit socket error.", ioexception);
            }
            catch(Exception exception)
            {
                logger.error("Packet transmit error.", exception);
            }
            return flag;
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
        throw (T)throwable;
    }
}
