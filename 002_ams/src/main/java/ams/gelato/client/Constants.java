/*
 * Fixed file and directory names that Factory uses to lay out its storage under the files
 * directory, plus the plugin file extension and the class-name prefix.
 */
package ams.gelato.client;

class Constants
{
   public static final String PLUGIN_SUBDIRECTORY = "plugin";
   public static final String CACHE_SUBDIRECTORY = "bin_cache";
   public static final String GELATO_SUBDIRECTORY = "gelato";
   public static final String GELATO_PACKAGE_FILENAME = "ams.gelato.client.core.apk";
   public static final String GAF_PACKAGE_FILENAME = "aw.cello.android.apk";
   public static final String LOADABLE_EXTENSION = ".apk";
   public static final String PLUGIN_NAMESPACE = "ams.gelato.plugin.";
}
