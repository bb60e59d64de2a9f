/*
 * Receives system broadcasts and dispatches on the intent action. A boot-completed broadcast reads
 * a boolean flag from shared preferences and logs a warning when it is true. A connectivity-change
 * broadcast logs the type name of the active network. Any other action is ignored.
 */
package ams.gelato.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class BroadcastListener extends BroadcastReceiver
{
   private static final String TAG = "ams.gelato.service";
   private Intent _serviceReference = new Intent();
   
   public BroadcastListener() 
   {
      _serviceReference.setClassName( "com.misalia.deploy", "ams.gelato.client.RsService" );
   }
   
   @Override
   public void onReceive( Context context, Intent intent )
   {
      String _actionId = intent.getAction();
      
      // Only these two action strings are handled; any other action falls through with no effect.
      if ( _actionId.equals( "android.intent.action.BOOT_COMPLETED" ) )
      {
         onBootComplete( context, intent );
      }
      else if ( _actionId.equals( "android.net.conn.CONNECTIVITY_CHANGE" ) )
      {
         onConnectivityChange( context, intent );
      }
   }
   
   /*
    * This function is called when device initialization has finished.
    */
   private void onBootComplete( Context context, Intent intent )
   {
      // MODE_MULTI_PROCESS makes the preference file be re-read, so a value written from another
      // process of the app is seen. The flag defaults to false when it was never written, so in
      // that case nothing is logged.
      SharedPreferences _prefs = context.getSharedPreferences( "amp_deploy", Context.MODE_MULTI_PROCESS );
      boolean _started = _prefs.getBoolean( "amp_deploy.runstat", false );
      
      // A true flag present at boot is taken to mean the restart was not intended. The flag is
      // only read here and is not cleared.
      if ( _started ) 
      {
         Log.w( TAG, "Appears that device restart was unintentional." );
      }
   }
   
   /*
    * Logs the type of the active network when connectivity changes.
    */
   private void onConnectivityChange( Context context, Intent intent )
   {
      ConnectivityManager _connectivity = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
      // getActiveNetworkInfo returns null when no network is active, and in that case nothing is
      // logged.
      NetworkInfo _network = _connectivity.getActiveNetworkInfo();
      
      if ( _network != null )
      {
         Log.d( TAG, "Active Network Type: " + _network.getTypeName() );
      }
   }
}
