/*
 * Encodes and decodes a binary message with a fixed field order: a version byte, a 32-bit id, a
 * flags byte, a handler byte, a timestamp, priority and type bytes, and a length-prefixed body.
 * The flags byte decides which optional fields sit between these: correlation id, recipients,
 * originator, description and deadline. The byte-array constructor reads that layout and serialize
 * writes it in the same order. Both consult the has* methods, which test flag bits, so a flag and
 * its field must agree. The setters keep the two in step by setting a bit when a value is given
 * and clearing it when it is removed.
 */
package unnamed;

import ams.gelato.ByteConversion;
import ams.gelato.TimeHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public final class Message {
	private static final int MIN_VERSION = 3;
	private static final int MAX_VERSION = 4;
	private static final long EPOCH_OFFSET = 1072936800L;

	/**
	 * Set to true only while the byte-array constructor runs, so hasRecipients reports the parsed
	 * flag bit instead of recomputing it from the recipient list, which is still being filled.
	 */
	protected Boolean decoding = Boolean.valueOf(false);

	protected List recipients = new ArrayList();

	/**
	 * Holds one less than Long.MAX_VALUE until a decode finishes and replaces it with the number
	 * of bytes consumed, so a message built in code keeps this value.
	 */
	protected long parsedLength = 9223372036854775806L;

	protected long messageId;

	protected byte flags;

	protected long timestamp;
	protected byte priority;
	protected int deadlineType;
	protected int version;
	protected long correlationId;
	protected byte handler;
	protected String originator;
	protected byte type;
	protected String description;
	protected byte deadline;
	protected byte[] body;

	public Message() {
		// Masked to the low 32 bits so the id fits the unsigned 32-bit field that serialize
		// writes.
		this.messageId = (new Random().nextLong() & 0xFFFFFFFFL);
		this.flags = 0;
		this.timestamp = TimeHelper.getUnixTime(TimeHelper.getNetTicksNow());
		this.priority = 4;
		this.deadlineType = 0;
	}

	/**
	 * Decodes one message from the start of the buffer, and trailing bytes are left unread. A
	 * truncated buffer makes a ByteBuffer read throw, and that throwable reaches the caller
	 * through sneakyThrow.
	 */
	public Message(byte[] buffer) {
		try {
			this.decoding = Boolean.valueOf(true);
			ByteBuffer inStream = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);

			this.version = inStream.get();
			// Only versions 3 and 4 are accepted, and they differ only in the width of the body
			// length.
			if ((this.version > MAX_VERSION) || (this.version < MIN_VERSION)) {
				throw new Exception(String.format("The version of the message (%d) is not supported. Currently the client supports versions %d to %d.", new Object[] { Integer.valueOf(this.version), Integer.valueOf(MIN_VERSION), Integer.valueOf(MAX_VERSION) }));
			}

			this.messageId = ByteConversion.toUInt32LE(inStream);
			this.flags = inStream.get();

			// The flags byte was just read, so each optional field below is present only if its
			// bit is set.
			if (hasCorrelationId()) {
				this.correlationId = ByteConversion.toUInt32LE(inStream);
			}

			this.handler = inStream.get();

			if (hasRecipients()) {
				short recipientCount = inStream.getShort();
				for (int i = 0; i < recipientCount; i++) {
					int recipientLength = inStream.get() & 0xFF;
					byte[] recipientBuffer = new byte[recipientLength];
					inStream.get(recipientBuffer);
					String recipient = MessageCodec.decode(recipientBuffer);
					this.recipients.add(recipient);
				}
			}

			if (hasOriginator()) {
				int originatorLength = inStream.get() & 0xFF;
				byte[] originatorBuffer = new byte[originatorLength];
				inStream.get(originatorBuffer);
				this.originator = MessageCodec.decode(originatorBuffer);
			}

			long seconds = ByteConversion.toUInt32LE(inStream);
			// Wire seconds are counted from EPOCH_OFFSET and stored as milliseconds, e.g. 100
			// becomes (100 + 1072936800) * 1000 = 1072936900000.
			this.timestamp = ((seconds + EPOCH_OFFSET) * 1000L);

			this.priority = inStream.get();
			this.type = inStream.get();

			if (hasDescription()) {
				int descriptionLength = inStream.get() & 0xFF;
				byte[] descriptionBuffer = new byte[descriptionLength];
				inStream.get(descriptionBuffer);
				this.description = MessageCodec.decode(descriptionBuffer);
			}

			if (hasDeadline()) {
				// The two high bits of the deadline byte carry the deadline type
				byte deadlineByte = inStream.get();
				// Masking with 0xFFFFFF80 against Byte.MIN_VALUE tests the sign bit of the byte.
				// The nesting picks the type from the top two bits: neither set gives 0, only 0x40
				// gives 1, only 0x80 gives 2, and both give 3. The XOR clears those bits, e.g.
				// 0x45 gives type 1 with deadline 5, and 0xC5 gives type 3 with deadline 5.
				if (((deadlineByte & 0xFFFFFF80) == Byte.MIN_VALUE) || ((deadlineByte & 0x40) == 64)) {
					if (((deadlineByte & 0xFFFFFF80) == Byte.MIN_VALUE) || ((deadlineByte & 0x40) != 64)) {
						if (((deadlineByte & 0xFFFFFF80) != Byte.MIN_VALUE) || ((deadlineByte & 0x40) == 64)) {
							if (((deadlineByte & 0xFFFFFF80) == Byte.MIN_VALUE) && ((deadlineByte & 0x40) == 64)) {
								this.deadlineType = 3;
								this.deadline = ((byte) (deadlineByte ^ 0xFFFFFFC0));
							}
						} else {
							this.deadlineType = 2;
							this.deadline = ((byte) (deadlineByte ^ 0xFFFFFF80));
						}
					} else {
						this.deadlineType = 1;
						this.deadline = ((byte) (deadlineByte ^ 0x40));
					}
				} else {
					this.deadlineType = 0;
					this.deadline = deadlineByte;
				}

			}

			// Version 3 carries a 16-bit body length and version 4 a 32-bit one.
			long bodyLength = 3 == this.version ? ByteConversion.toUInt16LE(inStream) : ByteConversion.toUInt32LE(inStream);

			// A body is read only for lengths 1 to 16777215. Otherwise body stays null and no body
			// bytes are consumed.
			if ((bodyLength != 0L) && (bodyLength > 0L) && (bodyLength < 16777216L)) {
				byte[] body = new byte[(int) bodyLength];
				inStream.get(body);
				this.body = body;
			}

			// The position is the count of bytes this message took from the buffer.
			this.parsedLength = inStream.position();
			this.decoding = Boolean.valueOf(false);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private void setHandler(byte value) {
		this.handler = value;
	}

	private void setCorrelationId(int value) {
		this.correlationId = value;
		// A nonzero id sets bit 0x01. For zero, the XOR clears the bit only when it is set, since
		// XOR on a clear bit would turn it on.
		if (value != 0)
			this.flags = ((byte) (this.flags | 0x1));
		else if (hasCorrelationId()) {
			this.flags = ((byte) (this.flags ^ 0x1));
		}
	}

	private void setTracing(boolean value) {
		if (value)
			this.flags = ((byte) (this.flags | 0x10));
		else if ((this.flags & 0x10) == 16)
			this.flags = ((byte) (this.flags ^ 0x10));
	}

	/**
	 * The 16777215 limit matches the largest body serialize accepts for version 4.
	 */
	private void setBody(byte[] buffer) throws Exception {
		if (buffer.length > 16777215) {
			throw new Exception("Attempt to set the body of a message larger than 16M bytes.");
		}

		this.body = buffer;
	}

	private void setPriority(byte value) {
		this.priority = value;
	}

	private void setDeadlineType(int value) {
		this.deadlineType = value;
	}

	private void setDescription(String value) {
		this.description = value;
		if (value != null)
			this.flags = ((byte) (this.flags | 0xFFFFFF80));
		else if (hasDescription())
			this.flags = ((byte) (this.flags ^ 0xFFFFFF80));
	}

	private void setType(byte value) {
		this.type = value;
	}

	private void setDeadline(byte value) throws Exception {
		// Only 0 to 63 fit, because the top two bits of the wire byte carry the deadline type.
		if (value > 63) {
			throw new Exception("The value exceeds the maximum value allowed (63).");
		}

		// Zero clears the deadline flag but leaves the stored deadline value as it was.
		if (value != 0) {
			this.flags = ((byte) (this.flags | 0x8));
			this.deadline = value;
		} else if (hasDeadline())
			this.flags = ((byte) (this.flags ^ 0x8));
	}

	private static long newRandomId()
    {
        return new Random().nextLong() & 0xFFFFFFFF;
    }
    private static int maxMessageSize()
    {
        return 16781311;
    }
    private long getCorrelationId()
    {
        return correlationId;
    }
    private boolean hasCorrelationId()
    {
        return (this.flags & 0x01) == 0x01;
    }
    private boolean hasCancellation()
    {
        return (this.flags & 0x02) == 0x02;
    }
    private boolean hasSequence()
    {
        return (this.flags & 0x04) == 0x04;
    }
    private boolean hasDeadline()
    {
        return (this.flags & 0x08) == 0x08;
    }
    private boolean hasTracing()
    {
        return (this.flags & 0x10) == 0x10;
    }
    private boolean hasRecipients()
    {
        // Outside decoding, this call rewrites bit 0x20 from the list size before reporting it, so
        // serialize and toString see a flag that matches the recipients.
        if (!decoding) {
            if (recipients.size() != 0)
                this.flags |= 0x20;
            else if ((flags & 0x20) == 0x20)
                this.flags ^= 0x20;
		}
        return (flags & 0x20) == 0x20;
    }
    private boolean hasOriginator()
    {
        return (this.flags & 0x40) == 0x40;
    }
    private boolean hasDescription()
    {
        // The mask is written sign-extended because the flags byte is widened to int, and it tests
        // bit 0x80.
        return (this.flags & 0xFFFFFF80) == 0xFFFFFF80;
    }
    private List getRecipients()
    {
        return recipients;
    }
    private long getTimestamp()
    {
        return timestamp;
    }
    private byte getPriority()
    {
        return priority;
    }
    private String getDescription()
    {
        return description;
    }
    private byte getDeadline()
    {
        return deadline;
    }
    private int getDeadlineType()
    {
        return deadlineType;
    }
    private long getParsedLength()
    {
        return parsedLength;
    }
    private byte[] getWireBytes()
    {
        return serialize();
    }

	public final long getMessageId()
    {
        return messageId;
    }

	public final void setOriginator(String value)
    {
        this.originator = value;
        if (value != null)
            this.flags |= 0x40;
        else if (hasOriginator())
            this.flags ^= 0x40;
    }

    public final byte getHandler()
    {
        return handler;
    }
    public final String getOriginator()
    {
        return originator;
    }
    public final byte getType()
    {
        return type;
    }
    public final byte[] getBody()
    {
        return body;
    }

	public final byte[] serialize() {
	    try {
		    byte [] buffer = null;
		    try {
			    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			    DataOutputStream writer = new DataOutputStream(outStream);

			    // Picks the smallest version that fits the body, e.g. a null or 65535-byte body
			    // gives 3, and a 70000-byte body gives 4 with a 32-bit length.
			    int ver = (body == null) || (body.length <= 65535) ? 3 : 4;

			    writer.write((byte) ver);

			    ByteConversion.fromUInt32LE(this.messageId, writer);
			    writer.write(this.flags);

			    if(hasCorrelationId())
				    ByteConversion.fromUInt32LE(this.correlationId, writer);

			    writer.write(this.handler);

			    if(hasRecipients())
			    {
				    ByteConversion.fromUInt16LE(this.recipients.size(), writer);

				    for(Object recipientObject : recipients)
				    {
					    buffer = recipientObject != null ? MessageCodec.encode((String)recipientObject) : null;
					    // A null recipient, or one whose encoded form exceeds 255 bytes, is
					    // written as length 0 with no bytes, so the count prefix still matches the
					    // loop.
					    int recipientLength = (buffer != null) && (buffer.length < 256) ? buffer.length : 0;
					    writer.write(recipientLength);
					    if(recipientLength > 0)
						    writer.write(buffer);
				    }
			    }

			    if(this.hasOriginator())
			    {
				    buffer = this.originator != null ? MessageCodec.encode(this.originator) : null;
				    int originatorLength = (buffer != null) && (buffer.length < 256) ? buffer.length : 0;
				    writer.write(originatorLength);
				    if(originatorLength > 0)
					    writer.write(buffer);
			    }

			    // Reverses the decoding conversion and drops sub-second precision, e.g.
			    // 1072936900123 ms gives 1072936900 - 1072936800 = 100.
			    long seconds = (this.timestamp / 1000L - EPOCH_OFFSET);
			    ByteConversion.fromUInt32LE(seconds, writer);

			    writer.write(this.priority);
			    writer.write(this.type);

			    if(this.hasDescription())
			    {
				    buffer = this.description != null ? MessageCodec.encode(this.description) : null;
				    int descriptionLength = (buffer != null) && (buffer.length < 256) ? buffer.length : 0;
				    writer.write(descriptionLength);
				    if(descriptionLength > 0)
					    writer.write(buffer);
			    }

			    if(this.hasDeadline())
			    {
				    // ORs the type into the top two bits, matching the decoding branches. A
				    // deadlineType outside 0 to 3 leaves the byte as set.
				    byte deadlineByte = this.deadline;
				    if (this.deadlineType == 0)
					    deadlineByte = (byte) (deadlineByte | (byte)0);
				    else if (deadlineType == 1)
					    deadlineByte = (byte)(deadlineByte | 0x40);
				    else if (this.deadlineType == 2)
					    deadlineByte = (byte)(deadlineByte | 0x80);
				    else if (this.deadlineType == 3)
					    deadlineByte = (byte)(deadlineByte | 0xC0);

				    writer.write(deadlineByte);
			    }
			    if(ver == 3)
				    if((this.body == null) || (this.body.length == 0))
					    writer.writeShort(0);
				    else if(this.body.length > 65535){
					    throw new Exception("Message serialization body exceeds 64k bytes.");
				    }else{
					    ByteConversion.fromUInt16LE(this.body.length, writer);
					    writer.write(this.body);
				    }
			    else if((this.body == null) || (this.body.length == 0))
				    writer.writeInt(0);
			    else if(this.body.length > 16777215){
				    throw new Exception("Message serialization body exceeds 16M bytes.");
			    }else {
				    ByteConversion.fromUInt32LE(this.body.length, writer);
				    writer.write(this.body);
			    }

			    return outStream.toByteArray();
		    }catch (Exception e){
			    throw new Exception("Cannot serialize the message object.", e);
		    }
	    }catch (Throwable t){
			throw sneakyThrow(t);
	    }
	}

	@Override
	public final String toString() {
		String text = "";
		text += "ID = " + Long.toString(this.messageId);

		if (hasCorrelationId()) {
			text += "; Correlation = " + Long.toString(this.correlationId);
		}

		// The cancellation bit is tested directly, since it has no field of its own.
		if ((this.flags & 0x2) == 2) {
			text += "; Cancellation";
		}

		text += "; Handler = " + Byte.toString(this.handler);

		// Outside decoding, hasRecipients also resets the recipients flag from the list here, so
		// calling toString can change flags.
		if (hasRecipients()) {
			text += "; Recipient(s) = ";
			if (this.recipients.size() == 0) {
				text += "<null>";
			} else {
				boolean hasPrevious = false;
				for (Object recipientObject : recipients) {
					if (hasPrevious) {
						text += ",";
					}
					text += (String)recipientObject;
					hasPrevious = true;
				}
			}
		}

		if (hasOriginator()) {
			text += "; Originator = " + (this.originator == null ? "<null>" : this.originator);
		}

		// Uses the timestamp as milliseconds, the unit the decoding constructor stores.
		text += "; Created = " + new Date(this.timestamp);

		text += "; Priority = " + Byte.toString(this.priority);

		text += "; Type = " + Byte.toString(this.type);

		if (hasDescription()) {
			text += "; Description = ";
			text += this.description == null ? "<null>" : this.description;
		}

		if (hasDeadline()) {
			text += String.format("; Deadline = %d %d", new Object[] { Byte.valueOf(this.deadline), Integer.valueOf(this.deadlineType) });
		}

		return text;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
