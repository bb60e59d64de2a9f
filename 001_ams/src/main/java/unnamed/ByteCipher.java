package unnamed;

import java.security.GeneralSecurityException;

public interface ByteCipher {
	byte[] encrypt(byte[] data);
	byte[] decrypt(byte[] data) throws GeneralSecurityException;
}
