/*
 * Encodes values into the binary format that BinaryReader decodes, writing through a
 * DataOutputStream. Numbers go through ByteSwapper.swap before the big-endian write. Many write
 * overloads for boxed and primitive types all route to the same few encodings, so a caller can
 * write any field with write(...). Null handling differs by method: some write a zero or empty
 * placeholder, and others unbox or dereference and throw NullPointerException.
 */
package ams.gelato.dto;

import ams.gelato.TimeHelper;
import ams.gelato.types.DateTime;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;
import ams.gelato.types.TimeSpan;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public class BinaryWriter implements DataOutput
{
	protected DataOutputStream _dos;

	public BinaryWriter(OutputStream out)
	{
		_dos = new DataOutputStream(out);
	}

	public void writeString(String s) throws IOException
	{
		// Null and empty strings both become a single zero length byte, so the reader returns ""
		// for either.
		if (s==null || s.length()==0)
		{
			_dos.writeByte(0);
		}
		else
		{
			writeStringLength(s);
			for(int i=0;i<s.length();i++)
			{
				// writeByte keeps only the low 8 bits of each char, matching the one-byte-per-char
				// read.
				_dos.writeByte(s.charAt(i));
			}
		}
	}

	public void write(String s) throws IOException
	{
		writeString(s);
	}

	/**
	 * Worked example for 300: 300 & 127 = 44, and 300 >> 7 = 2 remains, so 44|128 = 172 is
	 * written, followed by 2. The reader rebuilds 44 + (2<<7) = 300. A length of 0 writes nothing
	 * here, which is why writeString emits the zero byte itself.
	 */
	private void writeStringLength(String s) throws IOException
	{
		int len = s.length();
		while(len > 0)
		{
			int toWrite = len & 127;

			len = len >> 7;

			if (len > 0)
			{
				toWrite = toWrite|128;
			}

			_dos.writeByte(toWrite);
		}
	}

	public void writeCalendar(Calendar date) throws IOException
	{
		if (date != null)
		{
			// A null calendar writes 0L, which the reader maps to Date(0); zero needs no swap.
			writeLong(TimeHelper.getNetTime(date));
		}
		else
		{
			_dos.writeLong(0L);
		}
	}

	public void writeDate(Date date) throws IOException
	{
		if (date != null)
		{
			writeLong(TimeHelper.getNetTime(date));
		}
		else
		{
			_dos.writeLong(0L);
		}		
	}
	
	public void writeDateTime(DateTime dateTime) throws IOException
	{
		if (dateTime != null)
		{
			// The DateTime's own ticks are written directly, without a TimeHelper conversion.
			writeLong(dateTime.getTicks());
		}
		else
		{
			_dos.writeLong(0L);
		}	
		
	}

	@Override
	public void writeInt(int i) throws IOException
	{
		_dos.writeInt(ByteSwapper.swap(i));
	}

	@Override
	public void write(int i) throws IOException
	{
		// Writes a full swapped 4-byte int, not the single byte that DataOutput.write(int)
		// normally writes.
		_dos.writeInt(ByteSwapper.swap(i));
	}

	public void write(Integer i) throws IOException
	{
		// A null Integer is written as zero, so it reads back as 0, not null.
		if (i == null)
		{
			_dos.writeInt(0);
		}
		else
		{
			_dos.writeInt(ByteSwapper.swap(i));
		}		
	}
	
	public void writeInteger(Integer i) throws IOException
	{
		// Unboxing a null argument throws NullPointerException; write(Integer) is the
		// null-tolerant form.
		_dos.writeInt(ByteSwapper.swap(i));
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		_dos.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		_dos.write(b, off, len);
	}

	@Override
	public void writeBoolean(boolean b) throws IOException
	{
		if (b == true)
		{
			_dos.writeByte(1);
		}
		else
		{
			_dos.writeByte(0);
		}		
	}

	public void write(boolean b) throws IOException
	{
		writeBoolean(b);
	}

	@Override
	public void writeByte(int v) throws IOException
	{
		_dos.writeByte(v);
	}

	@Override
	public void writeChar(int v) throws IOException
	{
		// Chars, char strings and UTF strings are written without swapping, matching BinaryReader.
		_dos.writeChar(v);
	}

	@Override
	public void writeChars(String s) throws IOException
	{
		_dos.writeChars(s);
	}


	@Override
	public void writeDouble(double v) throws IOException
	{
		_dos.writeDouble(ByteSwapper.swap(v));
	}

	public void writeDouble(Double v) throws IOException
	{
		_dos.writeDouble(ByteSwapper.swap(v));
	}

	@Override
	public void writeFloat(float v) throws IOException
	{
		_dos.writeFloat(ByteSwapper.swap(v));
	}

	public void writeFloat(Float v) throws IOException
	{
		_dos.writeFloat(ByteSwapper.swap(v));
	}


	@Override
	public void writeLong(long v) throws IOException
	{
		_dos.writeLong(ByteSwapper.swap(v));
	}

	public void writeLong(Long v) throws IOException
	{
		_dos.writeLong(ByteSwapper.swap(v));
	}

	public void write(long v) throws IOException
	{
		_dos.writeLong(ByteSwapper.swap(v));
	}

	public void write(Long v) throws IOException
	{
		_dos.writeLong(ByteSwapper.swap(v));
	}

	public void write(float v) throws IOException
	{
		_dos.writeFloat(ByteSwapper.swap(v));
	}

	public void write(Float v) throws IOException
	{
		_dos.writeFloat(ByteSwapper.swap(v));
	}

	public void write(double v) throws IOException
	{
		_dos.writeDouble(ByteSwapper.swap(v));		
	}

	public void write(Double v) throws IOException
	{
		_dos.writeDouble(ByteSwapper.swap(v));
	}


	@Override
	public void writeShort(int v) throws IOException
	{
		_dos.writeShort(ByteSwapper.swap((short) v));
	}

	public void writeShort(Short v) throws IOException
	{
		_dos.writeShort(ByteSwapper.swap(v));
	}

	@Override
	public void writeUTF(String str) throws IOException
	{
		_dos.writeUTF(str);
	}

	@Override
	public void writeBytes(String s) throws IOException 
	{
		// Delegates to writeString, so the output carries the 7-bit length prefix.
		writeString(s);		
	}

	/**
	 * Produces the 16-byte layout readBigDecimal expects. For example, 123.45 has unscaled value
	 * 12345, and toByteArray gives 0x30 0x39. That is stored reversed as 0x39 0x30, scale 2 goes
	 * in byte 14, and byte 15 stays 0.
	 */
	public void writeBigDecimal(BigDecimal bd) throws IOException
	{
		if (bd != null)
		{
			byte[] arrDec = new byte[16];
			BigInteger bi = bd.unscaledValue();
	
			boolean neg = false;
			// The magnitude is stored unsigned, and the sign is moved into bit 7 of byte 15.
			if (bi.signum() == -1)
			{
				neg = true;
				bi = bi.negate();
			}
	
			byte[] arr = bi.toByteArray();
			int ix = 0;
			// At most 12 bytes of the big-endian array are copied, reversed into
			// least-significant-first order.
			for (int i = Math.min(arr.length, 12)-1; i >= 0; i--)
			{
				arrDec[ix++] = arr[i];
			}
	
			for (int i = ix; i < 16; i++)
			{
				arrDec[i] = 0;
			}
	
			// Only the low 8 bits of the scale are kept.
			arrDec[14] = (byte)((bd.scale() >>> 0) & 0xff);
			if (neg)
			{
				arrDec[15] = (byte)128;
			}
		
			this.write(arrDec);
		}
		else
		{
			// Null is written as the 16-byte encoding of zero, so the reader gets 0, not null.
			writeBigDecimal(new BigDecimal(0));
		}
	}

	public void writeGuid(Guid guid) throws IOException
	{
		if (guid == null)
		{
			// A null guid still writes the bytes of Guid.empty(), keeping the field the fixed
			// width that readGuid reads.
			this.write(Guid.empty().toByteArray());
		}
		else
		{
			this.write(guid.toByteArray());
		}
	}

	public void writeTimeSpan(TimeSpan span) throws IOException
	{
		// Goes through write(TimeSpan) to write(long), so the ticks are swapped; a null span
		// throws NullPointerException.
		this.write(span);
	}
	public void write(TimeSpan span) throws IOException
	{
		this.write(span.getTicks());
	}
	public void write(Guid guid) throws IOException
	{
		writeGuid(guid);
	}
	public void writeDateTimeOffset(DateTimeOffset timestamp) throws IOException
	{
		this.write(timestamp);
	}
	public void write(DateTimeOffset timestamp) throws IOException
	{
		// Two swapped longs are written, the ticks and then the offset ticks, in the order
		// readDateTimeOffset reads them.
		this.write(timestamp.getTicks());
		this.write(timestamp.getOffset().getTicks());
	}
	
	public void write(DateTime timestamp) throws IOException
	{
		this.writeDateTime(timestamp);
	}
	public void write(Date timestamp) throws IOException
	{
		this.writeDate(timestamp);
	}
	
	public void write(byte v) throws IOException
	{
		_dos.writeByte(v);
	}
	
	public void write(Byte v) throws IOException
	{
		_dos.writeByte(v);
	}
	
	public void write(short v) throws IOException
	{
		_dos.writeShort(ByteSwapper.swap(v));
	}

	public void write(Short v) throws IOException
	{
		_dos.writeShort(ByteSwapper.swap(v));
	}
	
	public void write(BigDecimal bd) throws IOException
	{
		writeBigDecimal(bd);
	}
	public void write(char v) throws IOException
	{
		_dos.writeChar(v);
	}
}
