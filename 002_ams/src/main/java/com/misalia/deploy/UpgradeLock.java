package com.misalia.deploy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Used to prevent upgrade operations to execute in parallel.
 */
class UpgradeLock {
	private static final Object _instanceLock = new Object();
	private static UpgradeLock _instance = null;
	
	private FileOutputStream _stream;
	private FileLock _lock;
	
	/**
	 * Acquire a lock from the system. 
	 */
	public UpgradeLock(File lockFile) throws Exception {
		synchronized(_instanceLock) {
			if(null != _instance) {
				throw new Exception("Upgrade is in progress");
			}
			// Claimed before locking, so a second upgrade in this process fails immediately.
			_instance = this; 
		}
		try 
		{
			_stream = new FileOutputStream(lockFile);
		    // Blocks while another process holds this file's lock.
		    _lock = _stream.getChannel().lock();
		} catch(IOException e) {
			release();
			throw new Exception("Upgrade is in progress"); 
		}
	}
	
	/**
	 * Releases the file lock, closes the stream and frees the instance slot.
	 */
	public synchronized void release() {
		if(null != _lock) {
			try {
				_lock.release();
			} catch(IOException e) {
				// nothing we can do
			}
			_lock = null;
		}
		if(null != _stream) {
			try {
				_stream.close();
			} catch(IOException e) {
				// nothing we can do
			}
			_stream = null; 
		}
		// Only the holder frees the slot; instances rejected above still get finalized and must
		// not clear the active one.
		synchronized(_instanceLock) {
			if(_instance == this) {
				_instance = null;
			}
		}
	}
	
	@Override
	protected void finalize() {
		release();
	}
}
