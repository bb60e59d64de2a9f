/*
 * Logs the device's running app processes, one line each with pid, importance, LRU rank and name,
 * keeping only names that start with the given prefix. The no-argument form passes an empty
 * prefix, which every name starts with.
 */
package ams.gelato.client;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class DebugHelper
{
   private Context _context = null;
   
   public DebugHelper( Context context )
   {
      _context = context;
   }
   
   public void dumpProcessList()
   {
      dumpProcessList( "" );
   }
   
   public void dumpProcessList( String namePrefix )
   {
      ActivityManager am = (ActivityManager)_context.getSystemService( Context.ACTIVITY_SERVICE );
      StringBuilder disp = new StringBuilder();
      
      disp.append( "Current process list:" );

      List<ActivityManager.RunningAppProcessInfo> appprocs = am.getRunningAppProcesses();

      for ( ActivityManager.RunningAppProcessInfo rapi : appprocs )
      {
         if ( rapi.processName.startsWith( namePrefix ) )
         {
            // \r\n starts each entry on its own line inside a single log message, and %4d
            // right-aligns the pid in four columns.
            disp.append( String.format( "\r\n%4d %d(%d) %s", rapi.pid, rapi.importance, rapi.lru, rapi.processName ) );
         }
      }

      Log.d( "ams.gelato.client.main", disp.toString() );
   }
}
