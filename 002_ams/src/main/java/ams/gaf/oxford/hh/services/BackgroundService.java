/*
 * Starts and stops ContentLoaderService by sending an explicit intent through the application
 * context. Each method swaps the passed context for the application context first, so the request
 * is not tied to the lifetime of the calling activity.
 */
package ams.gaf.oxford.hh.services;

import ams.cleaning.oxford.loader.ContentLoaderService;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BackgroundService {
	
    public void startService(Context context)
    {
    	//call ContentLoaderService
        context = context.getApplicationContext();
        Log.d("OxfordCleaningApp", "Request ContentLoaderService to start");
        Intent intent = new Intent(context, ContentLoaderService.class);
        context.startService(intent);

    }

    public void stopService(Context context)
    {
        context = context.getApplicationContext();
        Log.d("OxfordCleaningApp", "Request ContentLoaderService to stop");
        Intent intent = new Intent(context, ContentLoaderService.class);
        // Android stops the running service on this call however many start requests came before
        // it, so a single stop undoes all earlier startService calls.
        context.stopService(intent);
    }
}
