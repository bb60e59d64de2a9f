/*
 * Holds a status code and payload bytes; the constructor and both getters are private to the
 * class.
 */
package unnamed;

public final class Result {
	public static final int TYPE_DATA = 0;
	public static final int TYPE_CONTROL = 1;
	
	private int status;

	private byte[] payload;

	private Result(int status, byte[] payload) {
		this.status = status;
		this.payload = payload;
	}
	
	private int getStatus() {
		return status;
	}

	private byte[] getPayload() {
		return payload;	}
	
}
