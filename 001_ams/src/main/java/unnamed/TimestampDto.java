package unnamed;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** 
 * Timestamp.
 * <p>This class contains a timestamp in milliseconds since the epoch; it is serialized
 * as calendar fields in the default time zone.</p>
 */
@SuppressWarnings("all")
public final class TimestampDto implements ISerializable
{
	/**
	 * Numerical identifier of this type of message.
	 */
	private static final long TYPE_ID = 100050;

	/**
	 * Milliseconds since the epoch. Because they travel as local calendar fields, the value
	 * survives a round trip only when both sides use the same default time zone.
	 */
	private long timeMillis;

	/**
	 * Create an instance.
	 * @param timeMillis Milliseconds since the epoch.
	 */
	private TimestampDto(long timeMillis)
	{
		this.timeMillis = timeMillis; 
	}

	/**
	 * Get milliseconds.
	 * @return Milliseconds since the epoch.
	 */
	private long getTimeMillis()
	{
		return this.timeMillis; 
	}

	/**
	 * Deserialize an instance.
	 * @param message The message buffer.
	 * @return The instance.
	 */
	private static ISerializable fromBuffer(ByteBuffer message)
	{
		// These reads skip the 13-byte header (4 + 8 + 1) that encode writes. The type id is not
		// checked here.
		message.getInt();
		message.getLong();
		message.get();

		short year = message.getShort();
		// Months on the wire run 1-12 while Calendar uses 0-11. For example, 3 becomes
		// Calendar.MARCH, which is 2.
		int month = message.getShort() - 1;
		message.getShort(); // day of week, not needed
		short dayOfMonth = message.getShort();
		short hour = message.getShort();
		short minute = message.getShort();
		short second = message.getShort();
		short millisecond = message.getShort();

		// The calendar is built in the default zone. This constructor takes no milliseconds, so
		// they are added afterwards.
		Calendar gc = new GregorianCalendar(year, month, dayOfMonth, hour, minute, second );

		return new TimestampDto(gc.getTimeInMillis() + millisecond);
	}

	/**
	 * Serialize an instance.
	 * @return A byte array containing the serialized instance.
	 */
	private byte[] encode()
	{
		ByteBuffer payload;
		// 29 bytes = 13 header bytes + 8 fields × 2 bytes.
		payload = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
		payload.putInt(0);
		payload.putLong(TYPE_ID);
		payload.put((byte) 0);
	
		// Fields are taken in the default time zone and locale.
		Calendar gc = Calendar.getInstance();
		gc.setTimeInMillis(this.timeMillis);
		int year = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH) + 1;
		int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);
		int dayOfMonth = gc.get(Calendar.DAY_OF_MONTH);
		int hour = gc.get(Calendar.HOUR_OF_DAY);
		int minute = gc.get(Calendar.MINUTE);
		int second = gc.get(Calendar.SECOND);
		int millisecond = gc.get(Calendar.MILLISECOND);

		// Fields go out in this order: year, month, day of week, day of month, hour, minute,
		// second, millisecond. fromBuffer reads them in the same order. Each is narrowed to a
		// short, so years above 32767 wrap.
		payload.putShort((short) year);
		payload.putShort((short) month);
		payload.putShort((short) dayOfWeek);
		payload.putShort((short) dayOfMonth);
		payload.putShort((short) hour);
		payload.putShort((short) minute);
		payload.putShort((short) second);
		payload.putShort((short) millisecond);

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
		return fromBuffer(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
	}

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
