package ams.gelato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Little-endian unsigned integers to and from bytes.
 */
public final class ByteConversion
{
	private ByteConversion()
	{
	}

	public static int toUInt16LE(byte[] data, int offset)
	{
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}

	public static int toUInt24LE(byte[] data, int offset)
	{
		return toUInt16LE(data, offset) | (data[offset + 2] & 0xFF) << 16;
	}

	public static int toUInt16LE(ByteBuffer buffer)
	{
		return (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8;
	}

	public static int toUInt24LE(ByteBuffer buffer)
	{
		return toUInt16LE(buffer) | (buffer.get() & 0xFF) << 16;
	}

	public static long toUInt32LE(ByteBuffer buffer)
	{
		return toUInt16LE(buffer) | (long) toUInt16LE(buffer) << 16;
	}

	public static void fromUInt16LE(int value, byte[] data, int offset)
	{
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	public static void fromUInt24LE(int value, byte[] data, int offset)
	{
		fromUInt16LE(value, data, offset);
		data[offset + 2] = (byte) (value >> 16);
	}

	public static void fromUInt32LE(long value, byte[] data, int offset)
	{
		fromUInt16LE((int) value, data, offset);
		fromUInt16LE((int) (value >> 16), data, offset + 2);
	}

	public static void fromUInt16LE(int value, ByteBuffer buffer)
	{
		buffer.put((byte) value).put((byte) (value >> 8));
	}

	public static void fromUInt24LE(int value, ByteBuffer buffer)
	{
		fromUInt16LE(value, buffer);
		buffer.put((byte) (value >> 16));
	}

	public static void fromUInt16LE(int value, DataOutputStream stream) throws IOException
	{
		stream.write(value);
		stream.write(value >> 8);
	}

	public static void fromUInt32LE(long value, DataOutputStream stream) throws IOException
	{
		fromUInt16LE((int) value, stream);
		fromUInt16LE((int) (value >> 16), stream);
	}
}
