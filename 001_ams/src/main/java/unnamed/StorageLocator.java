package unnamed;

import java.io.File;

/** Folders of the device's storage (AndroidStorage). */
public interface StorageLocator
{
	File getCacheDirectory();
	File getFilesDirectory();
	File getExternalFilesDirectory();
	File getPublicStorageDirectory();
	File getSdCardDirectory();

	/** Where documents such as log files go: the app's folder on external storage. */
	default File getDocumentFolder()
	{
		return getExternalFilesDirectory();
	}

	default File getApplicationFolder()
	{
		return getFilesDirectory();
	}

	default File getRootFolder()
	{
		return getPublicStorageDirectory();
	}

	/** Storage that outlives the app's private data. */
	default File getPersistentDirectory()
	{
		return getPublicStorageDirectory();
	}

	default File getPrivateDirectory()
	{
		return getFilesDirectory();
	}
}
