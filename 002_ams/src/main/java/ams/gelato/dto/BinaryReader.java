/*
 * Decodes the binary format produced by BinaryWriter on top of a DataInputStream. Multi-byte
 * numbers are read big-endian and then passed through ByteSwapper.swap, the same call the writer
 * applies. Strings are a 7-bit variable-length count followed by one byte per character. Dates and
 * spans are 64-bit tick counts, converted through TimeHelper or wrapped in the types package.
 * Every read must mirror the writer's call order, because nothing in the stream marks field
 * boundaries.
 */
package ams.gelato.dto;

import ams.gelato.TimeHelper;
import ams.gelato.types.DateTime;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;
import ams.gelato.types.TimeSpan;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public class BinaryReader implements DataInput
{
	protected DataInputStream _dis;
	
	public void mark(int readlimit)
	{
		_dis.mark(readlimit);
	}
	public void reset() throws IOException
	{
		_dis.reset();
	}

	public BinaryReader(InputStream is)
	{
		_dis = new DataInputStream(is);
	}
	
	public void close() throws IOException
	{
		_dis.close();
	}
	
	@Override
	public boolean readBoolean() throws IOException 
	{
		// Only the byte value 1 is true; 0, 2 or any other byte reads as false.
		byte b = _dis.readByte();
		if (b == 1)
		{
			return true;	
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public byte readByte() throws IOException
	{
		return _dis.readByte();
	}
	@Override
	public char readChar() throws IOException 
	{
		// Unlike the numeric reads, chars and UTF strings are not swapped, which matches writeChar
		// and writeUTF in BinaryWriter.
		return _dis.readChar();
	}
	@Override
	public double readDouble() throws IOException 
	{
		return ByteSwapper.swap(_dis.readDouble());
	}
	@Override
	public float readFloat() throws IOException 
	{
		return ByteSwapper.swap(_dis.readFloat());		
	}
	@Override
	public void readFully(byte[] b) throws IOException
	{
		_dis.readFully(b);
	}
	@Override
	public void readFully(byte[] b, int off, int len) throws IOException 
	{
		_dis.readFully(b, off, len);
	}
	
	public int read(byte[] b, int off, int len) throws IOException 
	{
		return _dis.read(b, off, len);
	}
	
	@Override
	public int readInt() throws IOException 
	{
		return ByteSwapper.swap(_dis.readInt());
	}
	@Override
	public long readLong() throws IOException
	{
		return ByteSwapper.swap(_dis.readLong());
	}
	@Override
	public short readShort() throws IOException 
	{
		return ByteSwapper.swap(_dis.readShort());				
	}
	@Override
	public String readUTF()	throws IOException 
	{
		return _dis.readUTF();
	}
	@Override
	public int readUnsignedByte() throws IOException 
	{
		return _dis.readUnsignedByte();
	}
	@Override
	public int readUnsignedShort() throws IOException 
	{
		// The swap happens on the signed short, and the mask then maps it into 0..65535, so a
		// swapped -1 becomes 65535.
		return ByteSwapper.swap(_dis.readShort()) & 0xFFFF;
	}
	@Override
	public int skipBytes(int n) throws IOException 
	{
		return _dis.skipBytes(n);
	}
	public String readString() throws IOException
	{
		// Each byte becomes one char in the range 0..255, so only characters in that range survive
		// a round trip.
		int len = readStringLength();
		
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<len;i++)
		{
			sb.append((char)_dis.readUnsignedByte());
		}
		
		return sb.toString();
	}
	
	// Length is stored as 7-bit groups, least significant first, high bit set on all but the last
	private int readStringLength() throws IOException
	{
		int len = 0;
		for(int shift=0;;shift+=7)
		{
			byte b = _dis.readByte();
			// Worked example: the bytes 0x96 0x01 decode as 0x16 = 22, then 1<<7 = 128, giving
			// 150. The high bit of 0x96 continues the loop, and 0x01 ends it.
			len |= (b&127)<<shift;
			if ((b&128)==0)
				return len;
		}
	}
	
	public byte[] readByteArray() throws IOException
	{
		// The length prefix is a swapped 4-byte int, and exactly that many bytes must follow or
		// readFully throws EOFException.
		int size = this.readInt();

		byte[] data = new byte[size];
		_dis.readFully(data, 0, size);
		return data;
	}
	
	public Calendar readCalendar() throws IOException
	{
		Date date = readDate();
		Calendar cal;
		if (date == null)
		{
			cal = null;
		}
		else
		{
			cal = Calendar.getInstance();
			cal.setTime(date);
		}
		return cal;
	}
	
	public Date readDate() throws IOException
	{
		// Zero ticks is what the writer emits for a null date, and it is mapped to the epoch
		// Date(0) rather than passed to TimeHelper.
		long ticks = ByteSwapper.swap(_dis.readLong());
		return ticks == 0 ? new Date(0) : TimeHelper.getTimeFromNetTicks(ticks);
	}
	
	public Guid readGuid() throws IOException
	{
		byte[] bytes = new byte[16];
		_dis.readFully(bytes, 0, 16);
		return new Guid(bytes);
	}


	@Override
	public String readLine() throws IOException {
		return null;
	}

	public byte[] readByteArray(int size) throws IOException
	{
		byte[] data = new byte[size];
		_dis.readFully(data, 0, size);
		return data;
	}

	public BigDecimal readBigDecimal() throws IOException
	{
		// The layout is 16 bytes. Bytes 0-11 hold the unscaled magnitude least significant first,
		// byte 14 holds the scale, and the high bit of byte 15 holds the sign.
		byte[] arr = readByteArray(16);

		byte[] unscaledBytes = new byte[12];

		// The loop reverses the magnitude into big-endian order for BigInteger. For example, bytes
		// 0x39 0x30 with scale 2 give 0x3039 = 12345, which becomes 123.45.
		for(int i=11;i>=0;i--)
		{
			unscaledBytes[11-i] = arr[i];
		}

		BigInteger bi = new BigInteger(unscaledBytes);
		int scale = arr[14];
		int sign = arr[15];
		if ((sign & 128) == 128)
		{
			bi = bi.negate();
		}

		return new BigDecimal(bi, scale);
	}
	

	public TimeSpan readTimeSpan() throws IOException
	{
		return new TimeSpan(readLong());
	}
	
	public DateTimeOffset readDateTimeOffset() throws IOException
	{
		// Java evaluates the arguments left to right, so the date-time ticks are read before the
		// offset ticks, in the order write(DateTimeOffset) emits them.
		return new DateTimeOffset(readDateTime(), readTimeSpan());		
	}
	public DateTime readDateTime() throws IOException
	{
		return new DateTime(this.readDate());
	}
}
