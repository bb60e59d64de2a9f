package ams.gelato.dto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

public class BinaryFormatTest
{
	@Test
	public void shortsLongStringsAndDatesComeBackAsWritten() throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++)
		{
			text.append((char) ('a' + i % 26));
		}
		text.append('\u00e9');
		Date date = new Date(1700000000123L);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryWriter writer = new BinaryWriter(out);
		writer.writeShort(0x1234);
		writer.write((short) -2);
		writer.writeString(text.toString());
		writer.writeDate(date);

		byte[] bytes = out.toByteArray();
		assertEquals(0x34, bytes[0]);
		assertEquals(0x12, bytes[1]);
		// .NET length prefix: 7-bit groups, least significant first
		assertEquals((byte) (201 & 127 | 128), bytes[4]);
		assertEquals((byte) 1, bytes[5]);

		BinaryReader reader = new BinaryReader(new ByteArrayInputStream(bytes));
		assertEquals(0x1234, reader.readUnsignedShort());
		assertEquals(-2, reader.readShort());
		assertEquals(text.toString(), reader.readString());
		assertEquals(date, reader.readDate());
	}
}
