package ams.gelato.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class LogCollector extends AsyncTask<Void, Void, Void> {
	public static interface ILogCollectorHandler {
		public void onLogCollectionDone(TemporaryFileLock result);
	}
	
	public static class TemporaryFileLock {
		private File _folder, _file;
		
		public TemporaryFileLock(File folder, File file) {
			_folder = folder;
			_file = file;
		}
		
		public Uri getUri() {
			return Uri.parse("file://" + _file.getAbsolutePath());
		}
		
		@Override
		protected void finalize() {
			_file.delete();
			_folder.delete();
		}
	}
	private final static String TAG = "ams.gelato.client.setup";
	private Context _context;
	private ILogCollectorHandler _handler;
	private File _fsLocation;
	private TemporaryFileLock _result;

	public LogCollector(Context context, ILogCollectorHandler handler) {
		_context = context;
		_handler = handler;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
		File fsFolder = new File(context.getExternalFilesDir(null), UUID.randomUUID().toString());
		fsFolder.mkdir();
		_fsLocation = new File(fsFolder, "amp-fault-report-" + sdf.format(new Date()) + ".zip");
		_result = new TemporaryFileLock(fsFolder, _fsLocation);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			ArrayList<ZipExtender.VFile> toPack = new ArrayList<ZipExtender.VFile>();
			toPack.add(getExtraInformation());
			toPack.add(getLogCatContents(null));
			toPack.addAll(getExternalLogs());
			ArrayList<String> names = new ArrayList<String>(toPack.size()); 
			for (int idx = toPack.size() - 1; idx >= 0; idx--) {
				ZipExtender.VFile f = toPack.get(idx);
				if (f == null) {
					toPack.remove(idx);

				} else if (names.contains(f.name)) {
					toPack.remove(idx);
					
				} else {
					names.add(f.name);
				}
			}
			ZipExtender.packageFiles(_fsLocation, toPack);
		} catch (IOException e) {
			_result = null;
			Log.e(TAG, "CollectLogTask.doInBackground failed", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if (_handler != null) {
			_handler.onLogCollectionDone(_result);
		}
	}
	
	private ZipExtender.VFile getExtraInformation() {
		return null;
	}
	
	private ZipExtender.VFile getLogCatContents(ArrayList<String> arguments) throws IOException {
		// run an external process, pick up its output; 
		// mark it as VFile.
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-d");
		commandLine.add("-v");
		commandLine.add("time");
		if (arguments != null) {
			commandLine.addAll(arguments);
		}
		Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
		return new ZipExtender.StreamVFile("logcat.txt", process.getInputStream());
	}
	
	private ArrayList<ZipExtender.VFile> getExternalLogs() throws IOException {
		ArrayList<ZipExtender.VFile> result = new ArrayList<ZipExtender.VFile>();
		
		result.addAll(searchExternalLogs(_context.getFilesDir()));
		result.addAll(searchExternalLogs(_context.getExternalFilesDir(null)));
		result.addAll(searchExternalLogs(getPublicFixedPersistentLocation(_context)));
		result.addAll(searchExternalLogs(Environment.getExternalStorageDirectory()));
		
		return result;
	}

	@SuppressLint("NewApi")
	private static File getPublicFixedPersistentLocation(Context ctx) {
		final String ext_state = Environment.getExternalStorageState();
		File result = null;

		// return the folder where binary data can be stored;
		// use the sdcard/ location only if we are sure it is a static filesystem location.

		if (Environment.MEDIA_MOUNTED.equals(ext_state)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Environment.isExternalStorageRemovable()) {
				FileOutputStream fos = null;
				try {
					fos = ctx.openFileOutput("sm_test.bin", Context.MODE_WORLD_WRITEABLE);
		        	String path = ctx.getFileStreamPath("sm_test.bin").getPath();
		        	int idx = path.lastIndexOf(File.separator);
		        	path = path.substring(0, idx);
		        	result = new File(path);

				} catch (Exception e) {
					return null;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
				
			} else {
				result = Environment.getExternalStorageDirectory();
			}
		}
		return result;
	}
	
	private ArrayList<ZipExtender.VFile> searchExternalLogs(File path) throws IOException {
		ArrayList<ZipExtender.VFile> result = new ArrayList<ZipExtender.VFile>();

		if (path != null && path.exists() && path.isDirectory()) {
			File[] list = path.listFiles();
			if (list != null) {
				for (File f : list) {
					if (f.isFile() && f.getName().contains(".log")) {
						result.add(new ZipExtender.VFSFile(f));
					}
				}
			}
		}
		
		return result;
	}
}
