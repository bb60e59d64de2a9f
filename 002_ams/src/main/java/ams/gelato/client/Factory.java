/*
 * Loads a core package and optional plugin packages from the app's private files directory with a
 * DexClassLoader. It creates an instance of ams.gelato.client.Core from them and forwards
 * lifecycle and input calls to that instance through reflection. load must succeed before
 * initialize, start, setRootView, raiseActivityResult, onKeyPressed, onMenuRefresh, service and
 * shutdown are called; each of these throws when no instance exists, while saveState and
 * restoreState do nothing instead. Directory locations are derived lazily from the files directory
 * and cached. debugSetup copies the core package and config files from the app's assets into place
 * so that load can find them.
 */
package ams.gelato.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Factory
{
   private static final String TAG = "ams.gelato.client.loader";
   
   private Context _context = null;
   private File _gelatoDirectory = null;
   private File _pluginDirectory = null;
   private File _cacheDirectory = null;
   /**
    * Instance of the loaded core class. Once it is non-null, load returns immediately and the
    * forwarding methods pass their null check.
    */
   private Object _factory = null;
   /**
    * Method handles resolved once in load, by name and parameter types, from the core class. The
    * forwarding methods below invoke them on _factory.
    */
   private Method _factoryInitializeEmpty = null;
   private Method _factoryInitializeStaticPlugins = null;
   private Method _factoryStart = null;
   private Method _factorySetRootView = null;
   private Method _factoryOnMenuRefresh = null;
   private Method _factoryRaiseActivityResult = null;
   private Method _factoryOnKeyPressed = null;
   private Method _factoryService = null;
   private Method _factoryShutdown = null;
   private Method _factorySaveState = null;
   private Method _factoryRestoreState = null;
   /**
    * Built in load from the assembled dex path. It is also installed as the context class loader
    * of the thread that ran load.
    */
   private DexClassLoader _classLoader = null;
   
   public Factory( Context context )
   {
      _context = context;
   }
   
   public String getLoadableExtension()
   {
      return Constants.LOADABLE_EXTENSION;
   }
   
   public String getPluginClassNamespace()
   {
      return Constants.PLUGIN_NAMESPACE;
   }
   
   /**
    * Root for every managed directory: the app's private files directory.
    */
   public File getManagedRootDirectory()
   {
      return _context.getFilesDir();
   }
   
   public File getPluginDirectory()
   {
      // Only the File object is created on the first call and then reused; the directory itself is
      // created on disk by load or by extractPackage.
      if ( _pluginDirectory == null )
      {
         _pluginDirectory = new File( getManagedRootDirectory(), Constants.PLUGIN_SUBDIRECTORY );
      }
      
      return _pluginDirectory;
   }
   
   public File getCacheDirectory()
   {
      if ( _cacheDirectory == null )
      {
         _cacheDirectory = new File( getManagedRootDirectory(), Constants.CACHE_SUBDIRECTORY );
      }
      
      return _cacheDirectory;
   }
   
   public File getGelatoDirectory()
   {
      if ( _gelatoDirectory == null )
      {
         _gelatoDirectory = new File( getManagedRootDirectory(), Constants.GELATO_SUBDIRECTORY );
      }
      
      return _gelatoDirectory;
   }
   
   public File getGelatoPackageFile()
   {
      // Returns a new File on each call; the file may not exist yet.
      return new File( getGelatoDirectory(), Constants.GELATO_PACKAGE_FILENAME );
   }
   
   public File getGafPackageFile()
   {
      return new File( getGelatoDirectory(), Constants.GAF_PACKAGE_FILENAME );
   }
   
   @SuppressLint("NewApi")
   public void load() throws Exception
   {
      // Loading happens at most once per Factory, because any later call finds _factory set.
      if ( _factory == null )
      {
         File _plugins = getPluginDirectory();
         File _gelatos = getGelatoDirectory();
         File _cache = getCacheDirectory();
         
         File _gelato = new File( _gelatos, Constants.GELATO_PACKAGE_FILENAME );
         File _gaf = new File( _gelatos, Constants.GAF_PACKAGE_FILENAME );
         
         // The core package is the only required file; if it is absent, the load fails before any
         // class loader is built.
         if ( !_gelato.exists() )
         {
            Log.e( TAG, _gelato.getPath() + " does not exist." );
            throw new Exception( _gelato.getPath() + " does not exist." );
         }
         else
         {
            // Builds the dex path from the core package first, then the second package if it
            // exists, then every .apk in the plugin directory, all joined with File.pathSeparator.
            // Example:
            // .../gelato/ams.gelato.client.core.apk:.../gelato/aw.cello.android.apk:.../plugin/x.apk.
            // Plugins are appended in listFiles order, which the platform does not define.
            StringBuilder _path = new StringBuilder();

            _path.append( _gelato.getPath() );
            
            if ( _gaf.exists() )
            {
               _path.append( File.pathSeparator ).append( _gaf.getPath() );
            }
            
            if ( !_plugins.exists() )
            {
               // The directory is created so that listFiles below returns an array; it returns
               // null for a directory that does not exist.
               _plugins.mkdirs();
            }
            
            for ( File _f : _plugins.listFiles() )
            {
               if ( _f.getName().endsWith( getLoadableExtension() ) )
               {
                  _path.append( File.pathSeparator );
                  _path.append( _f.getPath() );
               }
            }
            
            if ( !_cache.exists() )
            {
               // DexClassLoader writes optimized dex output into this directory, so the directory
               // must exist before the loader is built.
               _cache.mkdirs();
            }
            
            try
            {
                  // With the app's class loader as parent, types the app already has (Context,
                  // ViewGroup, Menu, Bundle, Intent) are shared with the loaded code, which the
                  // reflective signatures below depend on. The null library path means no native
                  // library directory is searched.
                  _classLoader = new DexClassLoader( _path.toString(), _cache.getPath(), null, _context.getClassLoader() );
                  // Only the current thread gets this context class loader.
                  Thread.currentThread().setContextClassLoader( _classLoader );
                  Class<?> _factoryClass = _classLoader.loadClass( "ams.gelato.client.Core" );
                  // The core class needs a public constructor taking (Context, ClassLoader); it
                  // receives the same loader that loaded it.
                  Constructor<?> _gelatoCtor = _factoryClass.getConstructor( Context.class, ClassLoader.class );
                  
                  _factory = _gelatoCtor.newInstance( _context, _classLoader );
                  
                  Class[] classArray = new Class[0];
                  
                  _factoryInitializeEmpty = _factoryClass.getMethod( "initialize" );
                  // classArray.getClass() is Class[].class, which selects the initialize overload
                  // that takes an array of classes.
                  _factoryInitializeStaticPlugins = _factoryClass.getMethod( "initialize", classArray.getClass() );
                  _factoryStart = _factoryClass.getMethod( "start" );
                  _factorySetRootView = _factoryClass.getMethod( "setRootView", ViewGroup.class );
                  _factoryOnMenuRefresh = _factoryClass.getMethod( "onMenuRefresh", Menu.class );
                  // Each lookup needs a public method with exactly these parameter types. A
                  // missing one raises NoSuchMethodException, which is reported below as an
                  // invalid core package.
                  _factoryRaiseActivityResult = _factoryClass.getMethod( "raiseActivityResult", int.class, int.class, Intent.class );
                  _factoryOnKeyPressed = _factoryClass.getMethod( "onKeyPressed", int.class, int.class );
                  _factoryService = _factoryClass.getMethod( "service" );
                  _factoryShutdown = _factoryClass.getMethod( "shutdown" );
                  _factorySaveState = _factoryClass.getMethod( "saveState", Bundle.class );
                  _factoryRestoreState = _factoryClass.getMethod( "restoreState", Bundle.class );
               }
            catch ( NoSuchMethodException _e )
            {
               Log.e( TAG, _gelato + " is not a valid Gelato core package.", _e );
               throw new Exception( _gelato + " is not a valid Gelato core package.", _e ); 
            }
            catch ( ClassNotFoundException _e )
            {
               Log.e( TAG, _gelato + " is not a valid Gelato core package.", _e );
               throw new Exception( _gelato + " is not a valid Gelato core package.", _e ); 
            }
            catch ( Exception _e )
            {
               // Any other failure, such as an exception thrown by the core constructor, is logged
               // and then rethrown unchanged.
               Log.e( TAG, "Cannot process package " + _gelato, _e );
               throw _e;
            }
         }
      }
   }
   
   public void initialize() throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }
      
      _factoryInitializeEmpty.invoke( _factory );
   }
   
   public void initialize( Class<?>[] staticPluginClassList ) throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }
      
      // The cast to Object passes the array as a single argument. Without it, the varargs invoke
      // would spread the classes out as separate arguments.
      _factoryInitializeStaticPlugins.invoke( _factory, (Object)staticPluginClassList );
   }
   
   public void start() throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }

      _factoryStart.invoke( _factory );
   }
   
   public void setRootView( ViewGroup rootView ) throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }

      _factorySetRootView.invoke( _factory, rootView );
   }
   
   public void saveState( Bundle outState )
   {
      // The handle is null until load has resolved it, so calling this before load does nothing.
      // Any exception from the reflective call, including one thrown by the core method, is
      // discarded.
      if ( _factorySaveState != null )
      {
         try
         {
            _factorySaveState.invoke( _factory, outState );
         }
         catch ( Exception e )
         {
         }
      }
   }
   
   public void restoreState( Bundle outState )
   {
      // Behaves like saveState: it does nothing before load and discards every exception.
      if ( _factoryRestoreState != null )
      {
         try
         {
            _factoryRestoreState.invoke( _factory, outState );
         }
         catch ( Exception e )
         {
         }
      }
   }
   
   public boolean raiseActivityResult( int requestCode, int resultCode, Intent data ) throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }
      
      // The core method's result is unboxed from Boolean, so the method must return a non-null
      // value. Exceptions it throws arrive wrapped in InvocationTargetException.
      return (Boolean)_factoryRaiseActivityResult.invoke( _factory, requestCode, resultCode, data );
   }
   
   public boolean onKeyPressed( int scanCode, int keyCode ) throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }
      
      // invoke autoboxes both ints to Integer, which is accepted for the int parameters.
      return (Boolean)_factoryOnKeyPressed.invoke( _factory, scanCode, keyCode );
   }
   
   public void onMenuRefresh( Menu menu ) throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }
      
      _factoryOnMenuRefresh.invoke( _factory, menu );
   }
   
   public void service() throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }
      
      _factoryService.invoke( _factory );
   }
   
   public void shutdown() throws Exception
   {
      if ( _factory == null )
      {
         throw new Exception( "Gelato core is not loaded." );
      }
      
      _factoryShutdown.invoke( _factory );
   }
   
   public void debugSetup() throws Exception
   {
      File _target;
      
      _target = getGelatoPackageFile();
      // The core package and Gelato.config must exist as assets, otherwise the copy throws.
      // AllegroClient.config and the second package may be missing without error.
      extractPackage( _target, false );
      
      _target = new File( getGelatoDirectory(), "Gelato.config" );
      extractPackage( _target, false );
      
      _target = new File( getGelatoDirectory(), "AllegroClient.config" );
      extractPackage( _target, true );
      
      _target = getGafPackageFile();
      extractPackage( _target, true );
   }
   
   /**
    * Performs the same copy as Debug.extractPackage, but reads assets through the stored context
    * and, when canOmit is true, tolerates a missing asset.
    */
   private void extractPackage( File target, boolean canOmit ) throws IOException
   {
      String _targetFolderName = target.getAbsolutePath();
      int _sepPoint = _targetFolderName.lastIndexOf( File.separatorChar );
      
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
         try 
         {
            // AssetManager.open throws FileNotFoundException for an absent asset before the output
            // file is opened, so an omitted asset leaves no empty file behind. A
            // FileNotFoundException from FileOutputStream is caught by the same handler.
            myInput = _context.getAssets().open( _packageFileName );
            OutputStream myOutput = null;

            try 
            {
               myOutput = new FileOutputStream( target.getAbsoluteFile() );
               byte[] buffer = new byte[ 65536 ];
               int length;

               // Stops at end of stream, where read returns -1.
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
         catch ( FileNotFoundException e )
         {
            if ( canOmit )
            { 
               // nothing to do, we expect to see this on occasion
            }
            else
            {
               throw e;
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
}
