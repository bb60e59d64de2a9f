/*
 * Encrypts and decrypts byte arrays with Triple DES in CBC mode with PKCS5 padding, using a key
 * derived from a password. Mode 2 builds the key from the MD5 digest of the password's US-ASCII
 * bytes and stretches it to 24 bytes with deriveKey. Any other mode, or any failure during that
 * setup, leaves mode at 0, and in mode 0 encrypt and decrypt return their input unchanged. One
 * Cipher instance is shared and re-initialized on each call, which is why both methods are
 * synchronized.
 */
package unnamed;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCipher implements ByteCipher {
	private static final String charsetName = "US-ASCII";
	/**
	 * 0 means pass-through, and the constructor turns mode 2 into 0 if key or cipher setup throws.
	 */
	private int mode = 0;
	private Key key;
	private AlgorithmParameterSpec ivSpec;
	private Cipher cipher;

	public TripleDesCipher(String password, int aMode) {
		this.mode = aMode;
		switch (this.mode) {
			case 2:
				try {
					MessageDigest md5Digest = MessageDigest.getInstance("MD5");

					byte[] keyBytes = md5Digest.digest(password.getBytes("US-ASCII"));
					keyBytes = deriveKey(keyBytes,"MD5");
					this.key = new SecretKeySpec(keyBytes, "DESede");
					// The same 8-byte IV is used for every call, so a given key and plaintext
					// always produce the same ciphertext.
					byte[] iv = new byte[8];
					this.ivSpec = new IvParameterSpec(iv);
					this.cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				} catch (Exception ex) {
					this.mode = 0;
				}
				break;
			default:
				this.key = null;
				this.ivSpec = null;
				this.cipher = null;
		}
	}
	private void initKey(String password)
	{
		try
		{
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");

			byte[] digest = md5Digest.digest(password.getBytes("US-ASCII"));
			int length = digest.length;
			byte[] keyBytes = new byte[24];
			if (length >= 24) {
				for (int i = 0; i < 24; i++) {
					keyBytes[i] = digest[i];
				}
			} else {
				byte v_ipad = 54;
				byte v_opad = 92;

				byte[] ipad = new byte[64];
				byte[] opad = new byte[64];

				Arrays.fill(ipad,v_ipad);
				Arrays.fill(opad,v_opad);
				for (int i = 0; i < length; i++) {
					ipad[i] = ((byte)(ipad[i] ^ digest[i]));
					opad[i] = ((byte)(opad[i] ^ digest[i]));
				}
				MessageDigest padDigest = MessageDigest.getInstance("MD5");
				byte[] innerDigest = padDigest.digest(ipad);
				padDigest.reset();
				byte[] outerDigest = padDigest.digest(opad);

				for (int i = 0; i < 24; i++) {
					if (i < innerDigest.length)
						keyBytes[i] = innerDigest[i];
					else {
						keyBytes[i] = outerDigest[(i - innerDigest.length)];
					}
				}
			}
			this.key = new SecretKeySpec(keyBytes, "DESede");
			byte[] iv = new byte[8];
			this.ivSpec = new IvParameterSpec(iv);
			this.cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		} catch (Exception ex) {
			this.mode = 0;
		}
	}

	/**
	 * Stretches a digest to the 24 bytes DESede needs. A digest of 24 bytes or more is truncated.
	 * A shorter one is XORed into 64-byte blocks of 0x36 and 0x5C, each block is hashed, and the
	 * key is taken from the inner hash and then the outer one. For a 16-byte MD5 digest that gives
	 * 16 inner bytes plus the first 8 outer bytes.
	 */
	private static byte[] deriveKey(byte[] digest ,String algo) throws NoSuchAlgorithmException {
		int length = digest.length;
		byte[] keyBytes = new byte[24];
		if(length >= 24){
			for (int i = 0; i < 24; i++) {
				keyBytes[i] = digest[i];
			}
			return keyBytes;
		} else{
			byte[] ipad = new byte[64];
			byte[] opad = new byte[64];

			byte v_ipad = 54;
			byte v_opad = 92;

			Arrays.fill(ipad,v_ipad);
			Arrays.fill(opad,v_opad);
			for (int i = 0; i < length; i++) {
				ipad[i] = ((byte)(ipad[i] ^ digest[i]));
				opad[i] = ((byte)(opad[i] ^ digest[i]));
			}

			MessageDigest md5Digest = MessageDigest.getInstance(algo);
			byte[] innerDigest = md5Digest.digest(ipad);
			md5Digest.reset();
			byte[] outerDigest = md5Digest.digest(opad);

			for (int i = 0; i < 24; i++) {
				if (i < innerDigest.length)
					keyBytes[i] = innerDigest[i];
				else {
					keyBytes[i] = outerDigest[i - innerDigest.length];
				}
			}
			return keyBytes;
		}
	}

	@Override
	public synchronized final byte[] decrypt(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException {
		if (this.mode != 0){
		    try {
			    // An init failure returns null, while padding or block-size errors from doFinal
			    // propagate to the caller.
			    this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.ivSpec);
		    } catch (Exception e) {
			    return null;
		    }
		    bytes = this.cipher.doFinal(bytes);
	    }
		return bytes;
	}

	@Override
	public synchronized final byte[] encrypt(byte[] bytes) {
		if (this.mode != 0) {
			try {
				// Unlike decrypt, any failure here, including from doFinal, returns null.
				this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.ivSpec);
				bytes = this.cipher.doFinal(bytes);
			} catch (Exception e) {
				return null;
			}
		}
		return bytes;
	}


}
