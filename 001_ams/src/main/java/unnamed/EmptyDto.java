/*
 * Defines a message type with no fields and type id 100501; its encoded form is only a fixed
 * 13-byte little-endian header, and decoding from a byte array returns a new empty instance.
 */
package unnamed;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Empty DTO.
 */
@SuppressWarnings("all")
public final class EmptyDto extends BaseDto
{
	/**
	 * Numerical identifier of this type of message.
	 */
	private static final long TYPE_ID = 100501;
	private static ISerializable create()
	{
		return new EmptyDto();
	}
	/**
	 * Serialize a message.
	 * @return Returns a byte array with the serialized instance.
	 */
	@Override
	public byte[] encode()
	{
		// The capacity fits the header exactly: a 4-byte int, an 8-byte long and one byte, so 4 +
		// 8 + 1 = 13, all written little-endian.
		ByteBuffer payload = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
		payload.putInt(0);
		payload.putLong(getDTOId());
		payload.put((byte) 0);
	
		// The three puts fill the buffer to its full capacity, so the backing array holds exactly
		// the 13 bytes written.
		return payload.array();
	}

	public final ISerializable deserialize(BinaryReader reader)
	{
		return null;
	}

	public final ISerializable deserialize(BinaryReader reader, RefInt ref, DeserializationContext context)
	{
		return null;
	}

	@Override
	public final ISerializable deserialize(byte[] bytes)
	{
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		return new EmptyDto();
	}

	@Override
	public final long getDTOId()
	{
		return TYPE_ID;
	}

	public final void serialize(BinaryWriter writer)
	{
	}

	public final void serialize(BinaryWriter writer, SerializationContext context)
	{
	}

	public final void setRef(Object ref, int index)
	{
	}

	public final void setRef(Object ref, int index, int subIndex)
	{
	}

	public final byte[] toByteArray()
	{
		return null;
	}
}
