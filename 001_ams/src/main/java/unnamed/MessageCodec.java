/*
 * Static text conversion that forwards to the shared instance, which must be assigned before
 * encode or decode is called.
 */
package unnamed;

public abstract class MessageCodec {
	
	public static MessageCodec instance = null;
	
	public static String decode(byte[] data) {
		return instance.decodeText(data);
	}
	
	public abstract String decodeText(byte[] data);
	
	public static byte[] encode(String value) {
		return instance.encodeText(value);
	}
	
	public abstract byte[] encodeText(String value);
	
}
