package unnamed;

import ams.gelato.GelatoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Compressed data is GZIP, recognisable by its own magic bytes 1F 8B; anything else passes as it is.
public final class Compressor {
	private boolean compressionEnabled;

	public final void init() {
		compressionEnabled = false;
	}

	public final void setCompressionEnabled(boolean enabled) {
		compressionEnabled = enabled;
	}

	public final byte[] compress(byte[] data) {
		if (!compressionEnabled || data == null) {
			return data;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			gzip.close();
			return out.toByteArray();
		} catch (IOException ex) {
			throw new GelatoException("Compression failed", ex);
		}
	}

	public static byte[] decompress(byte[] data) {
		if (data == null || data.length < 2 || data[0] != (byte) 0x1F || data[1] != (byte) 0x8B) {
			return data;
		}
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return gzip.readAllBytes();
		} catch (IOException ex) {
			throw new GelatoException("Decompression failed", ex);
		}
	}
}
