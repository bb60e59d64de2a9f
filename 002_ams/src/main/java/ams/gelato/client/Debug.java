/*
 * Static helpers for setting up and inspecting the loader's storage during development. Both
 * static fields must be assigned before use: factory supplies directory and file locations, and
 * activity supplies the asset manager and the files directory. extractPackage copies the asset
 * with the same name as a target file into that file, creating parent directories first.
 * setupGelato and setupPlugins apply it to the core package, its config file and a list of plugin
 * names. The dumpFileList overloads log a recursive listing of files with their sizes.
 */
package ams.gelato.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Debug 
{
   public static Activity activity = null;
   public static Factory factory = null;

   public static void clearCache()
   {
      // Only files directly inside the cache directory are removed; File.delete removes a
      // subdirectory only if it is already empty.
      File _cache = factory.getCacheDirectory();
      
      if ( _cache.exists() )
      {
         for ( File _f : _cache.listFiles() )
         {
            _f.delete();
         }
      }
   }

   public static void setupGelato() throws Exception
   {
      File _target;
      
      _target = factory.getGelatoPackageFile();
      extractPackage( _target );
      
      _target = new File( factory.getGelatoDirectory(), "Gelato.config" );
      extractPackage( _target );
   }
   
   public static void setupPlugins( String[] pluginList ) throws Exception
   {
      File _target = factory.getPluginDirectory();
      
      for ( String pname : pluginList )
      {
         extractPackage( new File( _target, pname ) );
      }
   }
   
   public static void extractPackage( File target ) throws IOException
   {
      String _targetFolderName = target.getAbsolutePath();
      int _sepPoint = _targetFolderName.lastIndexOf( File.separatorChar );
      
      // Cuts the absolute path at its last separator to get the parent folder, e.g.
      // /data/files/plugin/a.apk gives /data/files/plugin.
      _targetFolderName = _targetFolderName.substring( 0, _sepPoint );
      
      File _recursiveCreate = new File( _targetFolderName );
      
      if ( !_recursiveCreate.exists() )
      {
         _recursiveCreate.mkdirs();
      }
      
      String _packageFileName = target.getName();
      
      InputStream myInput = null;
      
      try
      {
         // The asset is looked up by the target's bare file name, so it must sit at the root of
         // the assets folder under the same name as the destination file.
         myInput = activity.getAssets().open( _packageFileName );
         OutputStream myOutput = null;

         try 
         {
            myOutput = new FileOutputStream( target.getAbsoluteFile() );
            byte[] buffer = new byte[ 65536 ];
            int length;

            // read returns -1 at end of stream, and the loop stops on any count that is not
            // positive.
            while ((length = myInput.read(buffer))>0)
            {
               myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
         } 
         finally
         {
            if ( myOutput != null )
            {
               myOutput.close();
            }
         }
      }
      finally
      {
         if ( myInput != null )
         {
            myInput.close();
         }
      }
   }

   public static void dumpFileList( Context c )
   {
      dumpFileList( c.getFilesDir() );
   }
   
   public static void dumpFileList()
   {
      if ( activity == null )
      {
         Log.d( "ams.debug", "FS: Activity value not set; cannot dump file list!" );
      }
      else
      {
         dumpFileList( activity.getFilesDir() );
      }
   }
   
   public static void dumpFileList( File root )
   {
      Log.d( "ams.debug", "FD: " + root.getAbsolutePath() );
      
      for ( File _f : root.listFiles() )
      {
         if ( _f.isDirectory() )
         {
            dumpFileList( _f );
         }
         else
         {
            Log.d( "ams.debug", "FD: " + _f.getAbsolutePath() + "; " + _f.length() + " bytes" );
         }
      }
   }
}
