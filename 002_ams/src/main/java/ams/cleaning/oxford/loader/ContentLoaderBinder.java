/*
 * Gives bound clients a handle that forwards each request to the ContentLoaderService that created
 * it, so clients never hold the service itself. Every method is a direct pass-through, and results
 * come back only through the listener passed in, where there is one.
 */
package ams.cleaning.oxford.loader;

import ams.cleaning.oxford.Inspection;
import ams.cleaning.oxford.SelectItems;

import android.os.Binder;

import java.util.HashMap;
import java.util.List;

public class ContentLoaderBinder extends Binder
{
	private ContentLoaderService _service;

	/**
	 * Package-private, so only code in this package, such as the service, can create it.
	 */
	ContentLoaderBinder(ContentLoaderService service)
	{
		_service = service;
	}
	
	public void dummyDelay(ContentLoaderListener listener)
	{
		_service.dummyDelay(listener);
	}

	/////// userlogin    //////////
	public void startLogin(String userName, ContentLoaderListener listener)
	{
		_service.startLogin(userName, listener);
	}
	
	/////// location    //////////
	public void startLocation(String locationName, ContentLoaderListener listener)
	{
		_service.startLocation(locationName, listener);
	}
	
	/////// equipment   //////////
	public void startEquipment(String equipmentName, ContentLoaderListener listener)
	{
		_service.startEquipment(equipmentName, listener);
	}
	
	/////// logoff    //////////
	public void startLogoff(ContentLoaderListener listener)
	{
		_service.startLogoff(listener);
	}
	
	/////// Supplemental Tasks    //////////
	public void sendSelSupTasks(HashMap<String,List<SelectItems>> masterList, HashMap<String,List<Boolean>> masterSelList,ContentLoaderListener listener)
	{
		// The service takes the listener first, so the arguments are reordered here.
		_service.sendSelSupTasks(listener,masterList,masterSelList);
	}
	
	/////// Inspection Tasks    //////////
	public void sendSelTasks(HashMap<String,List<SelectItems>> masterList, HashMap<String,List<Boolean>> masterSelList)
	{
		// No listener is passed, so callers get no completion or failure callback from this call.
		_service.sendSelTasks(masterList,masterSelList);
	}
	
	/////// Session Data Inspections    //////////
	public void sendSelInspections(String odometer, String comments, List<Inspection> inspections)
	{
		// Also passes no listener; the odometer and comments strings go through unchanged.
		_service.sendSelInspections(odometer, comments, inspections);
	}
	
	/////// End Shift    //////////
	public void startEndShift(ContentLoaderAdapter listener)
	{
		// Takes the adapter class rather than the listener interface, so callers must pass a
		// ContentLoaderAdapter or a subclass of it.
		_service.startEndShift(listener);
	}

}
