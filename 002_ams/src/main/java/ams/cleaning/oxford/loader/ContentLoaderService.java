/*
 * Android service that runs the handheld's server work (login, picking a location or equipment,
 * sending tasks, inspections and pictures, log off, end of shift) away from the UI thread. Most
 * start methods queue a Runnable on a four-thread pool through execute. Each one calls the proxies
 * from Globals, stores results or choices in SaveState, then reports back through the listener's
 * onComplete or onFailure, on the worker thread. Later calls depend on what earlier ones stored:
 * the send methods read the user, location and equipment held in SaveState. sendSelTasks and
 * sendSelInspections instead run on the caller's thread.
 */
package ams.cleaning.oxford.loader;

import ams.cleaning.oxford.ApplicationException;
import ams.cleaning.oxford.Config;
import ams.cleaning.oxford.Inspection;
import ams.cleaning.oxford.Plugin;
import ams.cleaning.oxford.SelectItems;
import ams.cleaning.oxford.TaskPicture;
import ams.cleaning.oxford.genresponses.DeficienciesResponse;
import ams.cleaning.oxford.genresponses.EquipmentsResponse;
import ams.cleaning.oxford.genresponses.HhConfigResponse;
import ams.cleaning.oxford.genresponses.LocationsResponse;
import ams.cleaning.oxford.genresponses.TasksResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.gaf.oxford.R;
import ams.gaf.oxford.common.model.generated.OxfordEquipment;
import ams.gaf.oxford.common.model.generated.OxfordLocation;
import ams.gaf.oxford.common.proxies.generated.AsynchOxfordServicesProxy;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;
import ams.gelato.client.IConnection;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentLoaderService extends Service {
	/**
	 * Connection from Plugin, opened in onCreate and closed in onDestroy; login, log off and end
	 * of shift reach it again through Plugin.getConnection().
	 */
	private IConnection _connection;
	/**
	 * Worker pool; it is replaced by interrupt and shut down in onDestroy, and both of those and
	 * execute are synchronized on the service.
	 */
	private ExecutorService _executorService;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("OxfordCleaningApp", "onBind ContentLoaderService");
        // Each bind gets a new ContentLoaderBinder built around this instance.
        return new ContentLoaderBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("OxfordCleaningApp", "onCreate ContentLoaderService");

        // With four threads, up to four queued jobs run at once, so two jobs queued back to back
        // may finish in either order.
        _executorService = Executors.newFixedThreadPool(4);

        //Start connecting to web services
        _connection = Plugin.getConnection();

        // Connecting is queued rather than done here so onCreate does not block; a failure is only
        // logged and the service still starts.
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Globals.Logger().debug("Connecting as user '" + SaveState.getUserCode() + "'");

					// The connection identifier carries the user code known at creation time;
					// login, log off and end of shift reconnect later so it follows the current
					// user.
					_connection.connect("APP-ID-PLACEHOLDER:"+SaveState.getUserCode());
				} catch (Exception e) {
					//Log exception
					Plugin.getLogger().error("Failed to connect", e);
				}
			}
		});
	}

	/**
	 * Gives a bound client direct access to the enclosing service instance.
	 */
	public class LocalBinder extends Binder {
		public ContentLoaderService getServerInstance() {
			return ContentLoaderService.this;
		}
	}

    @Override
    public synchronized void onDestroy() {

        Log.d("OxfordCleaningApp", "onDestroy ContentLoaderService");

        // shutdown lets jobs already queued finish, but execute drops every job submitted after
        // this point.
        _executorService.shutdown();
        
        // If disconnect throws, the failure is logged and _connection keeps its old reference.
        try {
        	_connection.disconnect();
        	_connection = null;
        } catch (Exception e) {
        	Plugin.getLogger().error("Failed to disconnect", e);
        }

        super.onDestroy();
    }

    /**
     * The new pool is installed before the old one is stopped, so any execute call after this
     * lands on a working pool. shutdownNow interrupts running jobs (dummyDelay's sleep ends early)
     * and discards queued ones, whose listeners are then never called.
     */
    public synchronized void interrupt() {
        ExecutorService newService = Executors.newFixedThreadPool(4);
        ExecutorService oldService = _executorService;
        _executorService = newService;

        oldService.shutdownNow();
    }

    private synchronized void execute(Runnable runnable) {
        // Jobs are silently dropped when there is no pool or it is shut down, as after onDestroy;
        // their listener gets neither callback.
        if (_executorService == null || _executorService.isShutdown()) {
            return;
        }

        _executorService.execute(runnable);
    }

    /**
     * Waits five seconds on the pool, then calls onComplete; an interrupt is printed and
     * onComplete still follows.
     */
    public void dummyDelay(final ContentLoaderListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                listener.onComplete();
            }
        });
    }

    /**
     * Login steps in order: verify the user, then load the building's locations, equipment, tasks,
     * deficiencies and handheld config into SaveState, then reconnect with the new user code. The
     * first failure skips the rest, but anything already saved stays in SaveState.
     */
    public void startLogin(final String userName, final ContentLoaderListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //Ensure proxy connection is established
                    Globals.ensureConnected();

                    //Verify user and get user info
                    UserResponse userResponse = Globals.getProxyConnection().GetUserInformation(
                            userName.toUpperCase(Globals.locale));
                    // A null response or a response without a user counts as an unknown user; the
                    // localized message reaches the listener through onFailure.
                    if(userResponse == null || userResponse.getUser() == null){
                        Globals.LogMessage("Login failed for user: "+userName);
                        throw new ApplicationException(getString(R.string.exp_incorrect_user));
                    }
                    SaveState.setUserResponse(userResponse);

                    //Save the list of locations
                    LocationsResponse locationsResponse;
                    // The building ID is read from SaveState only after the user response has been
                    // stored there.
                    locationsResponse = Globals.getProxyConnection().GetAllLocationsByBuildingID(SaveState.getBuildingID());
                    if(locationsResponse == null){
                        throw new ApplicationException(getString(R.string.exp_incorrect_building));
                    }
                    SaveState.setLocationsResponse(locationsResponse);

                    //Save the list of equipment for this building
                    EquipmentsResponse equipmentsResponse;
                    equipmentsResponse = Globals.getProxyConnection().GetAllEquipmentsByBuildingId(SaveState.getBuildingID());
                    if(equipmentsResponse == null){
                        throw new ApplicationException(getString(R.string.exp_incorrect_building));
                    }
                    SaveState.setEquipmentsResponse(equipmentsResponse);

                    //Get Tasks and Deficiencies for this building
                    Guid buildingId = SaveState.getBuildingID();

                    // Both lists are fetched before either is checked; if either is null, neither
                    // is saved and an offline error is reported.
                    TasksResponse taskRes = Globals.getProxyConnection().GetAllTasksByBuildingId(buildingId);
                    DeficienciesResponse defRes = Globals.getProxyConnection().GetAllDeficienciesByBuildingId(buildingId);
                    if(taskRes == null || defRes == null){
                        throw new ApplicationException(getString(R.string.exp_offline));
                    }
                    SaveState.setTasksResponse(taskRes);
                    SaveState.setDeficienciesResponse(defRes);

                    HhConfigResponse hhConfigResponse;
                    // A missing config is not an error: the default timeout is used and login goes
                    // on.
                    hhConfigResponse = Globals.getProxyConnection().GetHhConfig();
                    if(hhConfigResponse == null){
                        Globals.Logger().warn("Failed to retrieve HH timeout value, using default of "+ Config.DEFAULT_TIMEOUT);
                        SaveState.setTimeoutValue(Config.DEFAULT_TIMEOUT);
                    }
                    else {
                        Globals.LogMessage("hhconfig loaded: "+hhConfigResponse.getHhConfig().getTaskScreenTimeoutInterval());
                        // The interval is multiplied by 1000L, e.g. 30 becomes 30000, and the long
                        // multiplication keeps large values from overflowing int.
                        SaveState.setTimeoutValue(hhConfigResponse.getHhConfig().getTaskScreenTimeoutInterval()*1000L);
                    }

                    //Update the connection string
                    Plugin.getConnection().disconnect();
                    // Disconnecting and connecting again makes the connection identifier use the
                    // user code of the user now logged in.
                    Plugin.getConnection().connect("APP-ID-PLACEHOLDER:"+SaveState.getUserCode());

                    //Do Callback
                    listener.onComplete();
                } catch (final Exception ex) {
                    // Any exception, whether from a proxy call, a null check or the reconnect,
                    // ends up here.
                    listener.onFailure(ex);
                }
            }
        });
    }

    /**
     * Matches the typed name against location codes ignoring case under Globals.locale, e.g.
     * "lobby" matches "LOBBY", and stores the first match's ID.
     */
    public void startLocation(final String locationName, final ContentLoaderListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {

                boolean bFound = false;
                try{
                    //check the location exists and save the ID
                    for(OxfordLocation loc: SaveState.getLocations()) {
                        // Null entries are skipped; with duplicate codes the first one in the list
                        // wins because of the break.
                        if (loc != null && loc.getCode().toUpperCase(Globals.locale).equals(locationName.toUpperCase(Globals.locale))) {
                            SaveState.setLocationPicked(loc.getId());
                            bFound = true;
                            // onComplete is called inside the loop, before the success log line
                            // below.
                            listener.onComplete();
                            break;
                        }
                    }
                    // No match stores nothing and reports an incorrect-location error through
                    // onFailure.
                    if(!bFound) {
                        Globals.LogMessage("Location search failed for "+locationName);
                        throw new ApplicationException(getString(R.string.exp_incorrect_location));
                    }
                    Globals.LogMessage("Starting location "+locationName);
                } catch (final Exception ex) {
                    listener.onFailure(ex);
                }
            }
        });
    }

    /**
     * Same case-insensitive search as startLocation, over the equipment list.
     */
    public void startEquipment(final String equipmentName, final ContentLoaderListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {

                boolean bFound = false;
                try{
                    //check the equipment exists and save the ID and Name
                    for(OxfordEquipment equip: SaveState.getEquipments()) {
                        if (equip != null && equip.getCode().toUpperCase(Globals.locale).equals(equipmentName.toUpperCase(Globals.locale))) {
                            SaveState.setEquipmentPicked(equip.getId());
                            // The stored name is the list's own code, so its casing comes from the
                            // server rather than from the typed text.
                            SaveState.setEquipmentName(equip.getCode());
                            bFound = true;
                            listener.onComplete();
                            break;
                        }
                    }

                    if(!bFound) {
                        Globals.LogMessage("Equipment search failed for "+equipmentName);
                        throw new ApplicationException(getString(R.string.exp_incorrect_equipment));
                    }
                    Globals.LogMessage("Starting equipment "+equipmentName);
                } catch (final Exception ex) {
                    listener.onFailure(ex);
                }
            }
        });
    }

    /**
     * Clears all saved state first, so the user code used to reconnect is read after the clear;
     * there is no disconnect before the connect here, unlike login.
     */
    public void startLogoff(final ContentLoaderListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {

                try{
                    //Clear saved state for a fresh start
                    SaveState.clearData();

                    //Update the connection string
                    Plugin.getConnection().connect("APP-ID-PLACEHOLDER:"+SaveState.getUserCode());

                    //Do Callback
                    listener.onComplete();
                } catch (final Exception ex) {
                    listener.onFailure(ex);
                }
            }
        });
    }

    //Add UUIDs for the selected list items to the UUID list, then return it
    private List<Guid> getSelItems(List<SelectItems> items, List<Boolean> sel)
    {
        // Returns null when either list is null, or when their sizes differ (also logged).
        // Otherwise it returns the IDs at the positions marked true, e.g. items [a,b,c] with flags
        // [true,false,true] give [a.id, c.id].
        List<Guid> selItems = new ArrayList<Guid>();

        if(items == null || sel == null){
            selItems = null;  //no tasks to send
        }
        else if(items.size() != sel.size()){
            Globals.LogException(new IllegalStateException());
            selItems = null;
        }
        else {
            for (int i = 0; i < items.size(); i++) {
                if (sel.get(i)) {
                    selItems.add(items.get(i).id);
                }
            }
        }

        return selItems;
    }

    /**
     * Runs on the caller's thread and relies on the asynchronous proxy to avoid blocking;
     * masterList and masterSelList must not be null here.
     */
    public void sendSelTasks(final HashMap<String, List<SelectItems>> masterList,
                             final HashMap<String, List<Boolean>> masterSelList)
    {
        final AsynchOxfordServicesProxy asyncProxy = Globals.getAsyncProxyConnection();

        printSelTasks(masterList, masterSelList);

        // The "def" list feeds repTasks and the "repair" list feeds defTasks.
        List<Guid> patTasks = getSelItems(masterList.get("patrol"), masterSelList.get("patrol"));
        List<Guid> repTasks = getSelItems(masterList.get("def"),    masterSelList.get("def"));

        List<Guid> defTasks = getSelItems(masterList.get("repair"), masterSelList.get("repair"));

        //Grab current time
        DateTimeOffset currentTime = DateTimeOffset.now();
        // All sends share this one timestamp and use the user code and picked location. Empty or
        // null lists are skipped, except that a security user's non-null deficiency list is sent
        // as exterior tasks even when it is empty. A supervisor's non-empty deficiency list goes
        // out as supervisor tasks instead.
        Globals.LogMessage("Sending tasks at "+currentTime.getDate().toString()+" with offset "+currentTime.getOffset().getHours()+"hrs");

        //if selected send Patrol Task
        if(patTasks != null && patTasks.size() > 0 )
            asyncProxy.SendPatrolTasks(patTasks, SaveState.getUserCode(), SaveState.getLocationPicked(), currentTime);

        //if selected send Repair Task
        if(repTasks != null && repTasks.size() > 0 )
            asyncProxy.SendExteriorTasks(repTasks, SaveState.getUserCode(), SaveState.getLocationPicked(), currentTime);

        //if selected send Deficiency Task as either Repair or supervisor task depending on user type
        if(defTasks != null && defTasks.size() > 0 && SaveState.getUser().getType().equals("UTSUPERVISOR"))
        {
            //Send this deficiency task as a supervisor task (needs to repaired)
            asyncProxy.SendSupervisorTasks(defTasks, SaveState.getUserCode(), SaveState.getLocationPicked(), currentTime);
        }
        else if(defTasks != null && (defTasks.size() > 0 || SaveState.getUser().getType().equals("UTSECURITY")) )
        {
            //Otherwise they are sent with the exterior tasks
            asyncProxy.SendExteriorTasks(defTasks, SaveState.getUserCode(), SaveState.getLocationPicked(), currentTime);
        }
    }

    /**
     * Runs on the pool and sends only the "repair" selection, and only for supervisors. Each task
     * gets a new work order ID, and each saved picture is then sent against the work order of the
     * task it is attached to.
     */
    public void sendSelSupTasks(final ContentLoaderListener listener,
                                final HashMap<String, List<SelectItems>> masterList,
                                final HashMap<String, List<Boolean>> masterSelList)
    {
        execute(new Runnable() {
            @Override
            public void run() {
                try{
                    final AsynchOxfordServicesProxy asyncProxy = Globals.getAsyncProxyConnection();

                    printSelTasks(masterList, masterSelList);

                    List<Guid> supTasks = getSelItems(masterList.get("repair"), masterSelList.get("repair"));

                    //Grab current time
                    DateTimeOffset currentTime = DateTimeOffset.now();
                    Globals.LogMessage("Sending tasks at "+currentTime.getDate().toString()+" with offset "+currentTime.getOffset().getHours()+"hrs");

                    //V2: if selected send supervisor Task, then pictures
                    if(supTasks != null && supTasks.size() > 0 && SaveState.getUser().getType().equals("UTSUPERVISOR"))
                    {
                        // One new ID per task in the same order, so index i in both lists refers
                        // to the same task.
                        List<Guid> fieldWorkOrderId = new ArrayList<Guid>();
                        for(int i = 0; i < supTasks.size(); i++)
                            fieldWorkOrderId.add(Guid.newGuid());

                        //Send this supervisor task
                        asyncProxy.SendSupervisorTasksV2(fieldWorkOrderId, supTasks, SaveState.getUserCode(), SaveState.getLocationPicked(), currentTime);

                        //Send picture uploads
                        for(TaskPicture pic : SaveState.getTaskPics()){
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 4 decodes at a quarter of the width and height (one
                            // sixteenth of the pixels) before JPEG compression at quality 50.
                            options.inSampleSize = 4;

                            // If the file cannot be decoded, decodeFile returns null and compress
                            // throws, which ends in onFailure.
                            Bitmap bitmap = BitmapFactory.decodeFile(pic.getLocation(), options);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            Globals.LogMessage("compress size = "+stream.toByteArray().length);

                            // The picture's task ID gives the index into supTasks, e.g. a picture
                            // for the second selected task uses fieldWorkOrderId.get(1). A picture
                            // whose task is not selected stops the loop, so later pictures are not
                            // sent and the clear below is skipped.
                            int taskIndex = supTasks.indexOf(pic.getId());
                            if(taskIndex == -1) //should never occur since we are attaching a pic to this id
                                throw new ApplicationException("Unknown error: Failed to send all pictures");

                            asyncProxy.SendPicture(fieldWorkOrderId.get(taskIndex), stream.toByteArray());
                        }
                    }

                    // Saved pictures are discarded after any normal run, including for
                    // non-supervisors or when nothing was selected.
                    SaveState.clearPics();


                    //Do Callback
                    listener.onComplete();
                } catch (final Exception ex) {
                    listener.onFailure(ex);
                }
            }
        });
    }

    /**
     * Logging only. Each category is skipped when its selection list is null; otherwise its item
     * list must be present, and the selection list must be at least as long.
     */
    private void printSelTasks(HashMap<String, List<SelectItems>> masterList,
                               HashMap<String, List<Boolean>> masterSelList)
    {
        if(masterList == null || masterSelList == null )
            return;

        Globals.LogMessage("-----Selected Tasks-----");

        if(masterSelList.get("patrol") != null){
            for(int i = 0; i < masterList.get("patrol").size(); i++)
                if(masterSelList.get("patrol").get(i))
                    Globals.LogMessage("Patrol Task: "+masterList.get("patrol").get(i).label+", id:"+ masterList.get("patrol").get(i).id);
        }

        if( masterSelList.get("def") != null) {
            for(int i = 0; i < masterList.get("def").size(); i++)
                if(masterSelList.get("def").get(i))
                    Globals.LogMessage("Exterior Task: "+ masterList.get("def").get(i).label+", id:"+ masterList.get("def").get(i).id);
        }

        if( masterSelList.get("repair") != null) {
            for(int i = 0; i < masterList.get("repair").size(); i++)
                if(masterSelList.get("repair").get(i))
                    Globals.LogMessage((SaveState.getUserType().equals("UTSUPERVISOR")?"Sup Task: ":"Def Task")+
                            masterList.get("repair").get(i).label+", id:"+
                            masterList.get("repair").get(i).id);
        }
    }

    /**
     * Runs on the caller's thread and sends every inspection given, in list order, with the
     * odometer, the comments and the picked equipment.
     */
    public void sendSelInspections(String odometer, String comments, List<Inspection> inspections)
    {
        final AsynchOxfordServicesProxy asyncProxy = Globals.getAsyncProxyConnection();

        //Collect the ids of the inspections
        List<Guid> inspectionGuid = new ArrayList<Guid>();

        Globals.LogMessage("-----Selected Inspections-----");
        Globals.LogMessage("Odometer = '"+odometer+"'");
        Globals.LogMessage("Comments = '"+comments+"'");

        for(int i = 0; i < inspections.size(); i++){
            Globals.LogMessage("Inspection: "+inspections.get(i).toString());
            inspectionGuid.add(inspections.get(i).getId());
        }


        //Grab current time
        DateTimeOffset currentTime = DateTimeOffset.now();
        Globals.LogMessage("Sending inspection at "+currentTime.getDate().toString()+" with offset "+currentTime.getOffset().getHours()+"hrs");

        //Send inspection web service with data payload
        asyncProxy.SendEquipmentInspection(odometer, comments, inspectionGuid, SaveState.getUserCode(), SaveState.getEquipmentPicked(), currentTime);
    }

    /**
     * Sends end of shift, then clears saved state and reconnects with the user code read after the
     * clear, as startLogoff does.
     */
    public void startEndShift(final ContentLoaderAdapter listener)
    {
        execute(new Runnable() {
            @Override
            public void run() {
                try{
                    // The proxy call is asynchronous, so clearing SaveState right after it does
                    // not wait for the server to reply.
                    final AsynchOxfordServicesProxy asyncProxy = Globals.getAsyncProxyConnection();
                    //Send End Shift
                    asyncProxy.SendEndOfShift(SaveState.getUserCode(), DateTimeOffset.now());

                    SaveState.clearData();

                    //Update the connection string
                    Plugin.getConnection().connect("APP-ID-PLACEHOLDER:"+SaveState.getUserCode());

                    //Do Callback
                    listener.onComplete();
                } catch (final Exception ex) {
                    listener.onFailure(ex);
                }
            }
        });
    }
}
