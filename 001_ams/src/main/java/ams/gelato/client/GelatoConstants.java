/*
 * Holds the names Core resolves under the app's files directory (client packages, plugin, gelato
 * and binary cache directories), along with the plugin class namespace prefix and the package file
 * extension.
 */
package ams.gelato.client;

final class GelatoConstants
{
	public static final String ANDROID_EXTENSION = ".apk";
	public static final String PLUGIN_NAMESPACE = "ams.gelato.plugin.";

	public static final String GELATO_CLIENT_APK = "ams.gelato.client.core" + ANDROID_EXTENSION;
	public static final String GAF_CLIENT_APK = "aw.cello.android" + ANDROID_EXTENSION;

	public static final String PLUGIN_DIR_NAME = "plugin";
	public static final String GELATO_DIR_NAME = "gelato";
	public static final String BIN_CACHE_DIR_NAME = "bin_cache";

	public static final String RUNSTAT_FILE_NAME = "runstat";
}
