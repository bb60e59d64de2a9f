package unnamed;

import java.security.GeneralSecurityException;

public interface ByteCipher {
	byte[] encrypt(byte[] data);
	byte[] decrypt(byte[] data) throws GeneralSecurityException;

	default byte[] deflate(byte[] data) {
		return encrypt(data);
	}

	default byte[] inflate(byte[] data) throws GeneralSecurityException {
		return decrypt(data);
	}
}
