package ams.gelato.client;

import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExtender {
	private final static int CDE_SIGNATURE = 0x02014b50;
	private final static int EOCD_SIGNATURE = 0x06054b50;

	public static void packageFiles(File zipFile, List<VFile> toPack) throws IOException {
		OutputStream os = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(os)); 
		try {
			zos.setMethod(ZipOutputStream.DEFLATED);
			
			byte[] buffer = new byte[32768];
			for (VFile src : toPack) {
				ZipEntry entry = new ZipEntry(src.name);
				zos.putNextEntry(entry);
				src.pushToStream(zos, buffer);
				src.close();
				zos.closeEntry();
			}

		} finally {
			for (VFile src : toPack) {
				src.close();
			}
			zos.close();
		}
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// older platforms need the local file header flags patched after writing.
			long start = System.nanoTime();
			fixInvalidZipFile(zipFile);
			Log.i("ams.zipextender", "Spent " + Integer.toString((int)((System.nanoTime() - start) / 1000000L)) + "ms fixing archive file.");
		}
	}
	
	/**
	 * Copies the high byte of the general-purpose flags of each Central Directory Entry
	 * into the matching Local File Header, where they differ.
	 * @param zip File object to the zip file.
	 */
	private static void fixInvalidZipFile(File zip) throws IOException {
		RandomAccessFile r = new RandomAccessFile(zip, "rw");
		try {
			long eocd_offset = findEOCDRecord(r);
			if (eocd_offset > 0) {

				r.seek(16 + eocd_offset);
				long cde_offset = readInt(r);
				long lfh_offset = 0; 
				for (;;) {
					// seek to the entry signature
					r.seek(cde_offset);
					int signature = readInt(r);
					if (signature != CDE_SIGNATURE) break;

					// get cde compressed file size.
					r.seek(cde_offset + 20);
					int fskip = readInt(r);
					
					// copy the flags' high byte from the cde into the lfh
					r.seek(lfh_offset + 7);
					short localFlagsHi = r.readByte();
					r.seek(cde_offset + 7 + 2);
					short realFlagsHi = r.readByte();
					if (localFlagsHi != realFlagsHi) {
						r.seek(lfh_offset + 7);
						r.write(realFlagsHi);
					}

					// skip to the next entry
					r.seek(cde_offset + 28);
					int dskip = 46;
					dskip += readShort(r); 
					dskip += readShort(r); 
					dskip += readShort(r); 
					cde_offset += dskip;
					if (cde_offset >= eocd_offset) break;

					// skip to next lfh entry
					r.seek(lfh_offset + 26);
					fskip += readShort(r); 	// file path size
					fskip += readShort(r); 	// entry extra data size
					fskip += 30;			// fixed lfh size
					fskip += 16;			// extended descriptor, not tested here
					lfh_offset += fskip;
				}
			}

		} finally {
			r.close();
		}
	}
	
	/**
	 * 
	 * @param f the zip file.
	 * @return File offset of the EOCD structure, or -1;
	 * @throws IOException
	 */
	private static long findEOCDRecord(RandomAccessFile f) throws IOException {
		long result = f.length() - 22;
		while (result > 0) {
			f.seek(result);
			if (readInt(f) == EOCD_SIGNATURE) {
				return result;
				
			} else {
				result -= 1;
			}
		}

		return -1;
	}

	// little-endian reads
	private static int readInt(RandomAccessFile f) throws IOException {
		int result = 0;
		result |= f.read();
		result |= f.read() << 8;
		result |= f.read() << 16;
		result |= f.read() << 24;
		return result;
	}
	private static short readShort(RandomAccessFile f) throws IOException {
		short result = 0;
		result |= f.read();
		result |= f.read() << 8;
		return result;
	}
	
	/**
	 * Base for all file that can be packed into a zip archive file.
	 */
	public static abstract class VFile {
		public String name;
		
		public abstract void pushToStream(OutputStream os, byte[] buffer) throws IOException;
		public void close() {
		}
	}

	public static class StringVFile extends VFile {
		private String _data;
		
		public StringVFile(String fileName, StringBuilder text) {
			name = fileName;
			_data = text.toString();
		}

		@Override
		public void pushToStream(OutputStream os, byte[] buffer) throws IOException {
			os.write(_data.getBytes());
		}
	}
	
	public static abstract class VStreamedFile extends VFile {
		protected abstract InputStream getStream() throws IOException;
		
		@Override
		public void pushToStream(OutputStream os, byte[] buffer) throws IOException {
			InputStream is = null;
			try {
				int cnt;
				is = getStream();
				while ((cnt = is.read(buffer)) > 0) {
					os.write(buffer, 0, cnt);
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
	}
	
	public static class StreamVFile extends VStreamedFile {
		private InputStream _stream;
		
		public StreamVFile(String fileName, InputStream stream) {
			name = fileName;
			_stream = stream;
		}
		
		@Override
		public InputStream getStream() throws IOException {
			if (_stream == null) {
				throw new IOException("Stream closed");
			}
			return _stream;
		}
		
		@Override
		public void close() {
			if (_stream != null) {
				try {
					_stream.close();
				} catch (IOException e) {
				}
				_stream = null;
			}
		}
		
		@Override
		protected void finalize() {
			close();
		}
	}
	
	public static class VFSFile extends VStreamedFile {
		private File _path;
		
		public VFSFile(File path) {
			_path = path;
			name = _path.getName();
		}

		@Override
		public InputStream getStream() throws IOException {
			return new FileInputStream(_path);
		}
	}
}
