package ams.gaf.oxford.hh.services;

import ams.cleaning.oxford.loader.ContentLoaderService;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BackgroundService {
	
    public void startService(Context carrier)
    {
    	//call ContentLoaderService
        carrier = carrier.getApplicationContext();
        Log.d("OxfordCleaningApp", "Request ContentLoaderService to start");
        Intent mintent = new Intent(carrier, ContentLoaderService.class);
        carrier.startService(mintent);

    }

    public void stopService(Context carrier)
    {
        carrier = carrier.getApplicationContext();
        Log.d("OxfordCleaningApp", "Request ContentLoaderService to stop");
        Intent mintent = new Intent(carrier, ContentLoaderService.class);
        carrier.stopService(mintent);
    }
}
