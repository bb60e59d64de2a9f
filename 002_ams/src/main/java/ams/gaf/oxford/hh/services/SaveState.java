/*
 * Keeps the session's downloaded server responses (user, locations, equipment, tasks,
 * deficiencies) and the user's current picks in static fields, so screens can share them. Setters
 * store a response and log its contents. Getters unwrap, filter or sort it, and most return null
 * when nothing is loaded. Task pictures and the last supervisor task are tracked alongside.
 * clearData resets everything, while clearInsp and clearPics reset only the inspection picks and
 * the picture state.
 */
package ams.gaf.oxford.hh.services;

import ams.cleaning.oxford.Config;
import ams.cleaning.oxford.Inspection;
import ams.cleaning.oxford.TaskPicture;
import ams.cleaning.oxford.genresponses.DeficienciesResponse;
import ams.cleaning.oxford.genresponses.EquipmentsResponse;
import ams.cleaning.oxford.genresponses.LocationsResponse;
import ams.cleaning.oxford.genresponses.TasksResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.gaf.oxford.common.model.generated.OxfordDeficiency;
import ams.gaf.oxford.common.model.generated.OxfordEquipment;
import ams.gaf.oxford.common.model.generated.OxfordLocation;
import ams.gaf.oxford.common.model.generated.OxfordTask;
import ams.gaf.oxford.common.model.generated.User;
import ams.gelato.types.Guid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SaveState {
	
	/**
	 * Null until setUserResponse; getUser and getBuildingID dereference it directly, so call them
	 * only after login, whereas the getUserCode, getUserName and getUserType getters fall back to
	 * "".
	 */
	private static UserResponse _user;
	private static LocationsResponse _location;
	
	private static EquipmentsResponse _equipment;
	private static TasksResponse _tasks; 
	private static DeficienciesResponse _defs;
	private static Guid _pickedLoc;
	/**
	 * Boxed Long, starts at Config.DEFAULT_TIMEOUT and goes back to it on clearData.
	 */
	private static Long _timeout = Config.DEFAULT_TIMEOUT;
	
	private static Guid _pickedEquip;
	private static String _pickedEquipName;
	
	private static OxfordTask _lastTask;
	
	/**
	 * Null means no pictures; setTaskPics stores its own copy of the caller's list.
	 */
	private static List<TaskPicture> _taskPics;
	
	public static User getUser() {
		return _user.getUser();
	}
    
public static Guid getBuildingID(){
		
		return _user.getUser().getBuildingInfo().getId();
		
	}
		
	/**
	 * Null is accepted and only logged. A non-null response must carry a user and building info,
	 * because the log lines dereference both.
	 */
	public static void setUserResponse(UserResponse user){
		_user = user;
		
		//log on login
		if(_user != null){
			Globals.LogMessage("-----user info-----");
			Globals.LogMessage("username: " + user.getUser().getName());    	
	    	Globals.LogMessage("userid: " + user.getUser().getId());
	    	Globals.LogMessage("user type: " + user.getUser().getType());
	    	Globals.LogMessage("user building name: " + user.getUser().getBuildingInfo().getName());
	    	Globals.LogMessage("user building id: " + user.getUser().getBuildingInfo().getId());
	    	
		}
		else{
			Globals.LogMessage("null user loaded");
		}
	}
	
	public static String getUserCode(){
	
		String rtnString = "";
		
		if(_user != null && _user.getUser() != null){
			rtnString = _user.getUser().getCode(); 	//get the user's code
		}
		
		return rtnString;
		
	}
	
	public static String getUserName(){
		
		String rtnString = "";
		
		if(_user != null && _user.getUser() != null){
			rtnString = _user.getUser().getName(); 	//get the user's name
		}
		
		return rtnString;
		
	}
	
	public static String getUserType(){
		
		String rtnString = "";
		
		if(_user != null && _user.getUser() != null){
			rtnString = _user.getUser().getType(); 	//get the user's type
		}
		
		return rtnString;
		
	}
	
	/**
	 * Exact, case-sensitive match on the type, so an unloaded user (type "") is never allowed.
	 */
	public static boolean getUserAllowed(){
				
		return getUserType().equals("UTCLEANER");
		
	}
	
	public static void setTimeoutValue(long value){
		
		_timeout = value;
		
	}
	
	public static Long getTimeoutValue(){
		
		return _timeout;
	}

	
	
	
	public static List<OxfordLocation> getLocations(){
		
		return (_location != null)? _location.getLocations() : null; //get locations
		
	}
	
	/**
	 * Unlike the tasks and deficiencies setters, there is no null check here: a null response or
	 * location list throws while logging.
	 */
	public static void setLocationsResponse(LocationsResponse location){
		_location = location;
		
		Globals.LogMessage("-----locations loaded-----");
		for(OxfordLocation loc : location.getLocations()){
			Globals.LogMessage("Location: " + loc.getCode());
		}
	}
	
	/**
	 * Stores the Tasks, for later sorting & filtering
	 * @param tasks - Tasks response
	 */
	public static void setTasksResponse(TasksResponse tasks){
		
		_tasks = tasks;
		
		if(tasks != null){
			Globals.LogMessage("-----" + tasks.getTasks().size() + " tasks loaded-----");
			
			for(OxfordTask task : tasks.getTasks()){
				Globals.LogMessage(task.getType() + ": Task " + task.getOrder() + "= " + task.getName());
			}
		}
		else{
			Globals.LogMessage("null tasks loaded");
		}
	}
	
	/**
	 * Stores the Deficiencies, for later sorting
	 * @param defs - Deficiencies response
	 */
	public static void setDeficienciesResponse(DeficienciesResponse defs){
		
		_defs = defs;
		
		if(defs != null){
			Globals.LogMessage("-----defs loaded-----");
			
			for(OxfordDeficiency def : defs.getDeficiencies()){
				Globals.LogMessage("Def " + def.getOrder() + "= " + def.getName());
			}
		}
		else{
			Globals.LogMessage("null defs loaded");
		}
	}
	
	/**
	 * Stores the picked location
	 * @param location - Selected location Guid
	 */
	public static void setLocationPicked(Guid location){
		_pickedLoc = location;
	}
	
	/**
	 * Returns GUID of included location
	 * @return Location GUID picked
	 */
	public static Guid getLocationPicked(){
		return _pickedLoc;
	}
	
	
	/**
	 * Filters and sorts all tasks, defined as local property, for match against specified task type
	 * @param taskType - Type of tasks to filter for
	 * @return All tasks matching taskType, sorted by 'order' property
	 */
	public static List<OxfordTask> getTasks(final String taskType)
	{
		List<OxfordTask> rtnTasks = new ArrayList<OxfordTask>();
		
		if(_tasks == null){
			rtnTasks = null;
		}
		else {
			// Sorts the response's own list in place, so later reads of the stored tasks see the
			// new order. Every task's order must be non-null, because it is unboxed with intValue.
			List<OxfordTask> listTaskOrdered = _tasks.getTasks();
			
			Collections.sort(listTaskOrdered, new Comparator<OxfordTask>(){
				@Override
				public int compare(OxfordTask o1, OxfordTask o2) {
					return Integer.compare((o1.getOrder()).intValue(), (o2.getOrder()).intValue());
				}});
			
			//you have the ordered values, now find the corresponding matches
			for(OxfordTask task : listTaskOrdered) {
				if(task != null) {
					// Substring match, not equality, so any type text containing taskType passes;
					// each non-null task needs a non-null type. When nothing is loaded the method
					// returns null, not an empty list.
					if(task.getType().contains(taskType)) {
						
						rtnTasks.add(task);
					}
				}
			}
		}
		
		return rtnTasks;
		
	}
	
	/**
	 * Sorts all deficiencies, defined as local property, by 'order' property
	 * @return All deficiencies, sorted by 'order' property
	 */
	public static List<OxfordDeficiency> getDefs() {
		List<OxfordDeficiency> rtnDefs;
		
		if(_defs == null){
			rtnDefs = null;
		}
		else {
			// The stored list itself is sorted and returned, so changes the caller makes to it
			// also change the saved deficiencies.
			rtnDefs = _defs.getDeficiencies();
			//sort
			Collections.sort(rtnDefs, new Comparator<OxfordDeficiency>(){
				@Override
				public int compare(OxfordDeficiency o1, OxfordDeficiency o2) {
					return Integer.compare((o1.getOrder()).intValue(), (o2.getOrder()).intValue());
				}});
		}
		
		return rtnDefs;
	}
	
	
	public static List<OxfordEquipment> getEquipments(){
		
		return (_equipment != null)? _equipment.getEquipments() : null; //get equipments
		
	}
	
	public static void setEquipmentsResponse(EquipmentsResponse equipment){
		// No null check here: a null response throws in the logging loop after the field has
		// already been set.
		_equipment = equipment;
		
		Globals.LogMessage("-----equipments loaded-----");
		for(OxfordEquipment equip : equipment.getEquipments()){
			Globals.LogMessage("Equipment: " + equip.getCode());
		}
	}
	
	public static void setEquipmentPicked(Guid equipment){
		
		_pickedEquip = equipment;
		
	}
	
	public static Guid getEquipmentPicked(){
		return _pickedEquip;
	}
	
	public static void setEquipmentName(String equipName){
		_pickedEquipName = equipName;
	}
	
	public static String getEquipmentName(){
		return _pickedEquipName;
	}
	
	/**
	 * Picks tasks whose type contains "TTINSPECTION" into a new list and sorts that copy by name,
	 * so the stored task order is left untouched. String.compareTo is case-sensitive, so "Zeta"
	 * sorts before "alpha". Each match becomes an Inspection of (id, name), and the method returns
	 * null when no tasks are loaded.
	 */
	public static List<Inspection> getInspectionValues(){
		
		List<OxfordTask> listIns = new ArrayList<OxfordTask>(); //initialize to list with no entries
		
		List<Inspection> listNameIns = new ArrayList<Inspection>(); //initialize to list with no entries
		
		if(_tasks == null){
			listNameIns = null;
		}
		else {
			//iterate through tasks response to filter out what we want
			for(OxfordTask task : _tasks.getTasks()){
				if(task.getType().contains("TTINSPECTION")){
					
					listIns.add(task);
				}
			}
			
			//sorting by name
			Collections.sort(listIns, new Comparator<OxfordTask>(){
				@Override
				public int compare(OxfordTask o1, OxfordTask o2) {
					return o1.getName().compareTo(o2.getName());
				}});	
			
			//you have the ordered values, now find the corresponding matches
			for(int i = 0; i < listIns.size(); i++){
				//note: pairs are (taskid, taskname)
				listNameIns.add(new Inspection(listIns.get(i).getId(), listIns.get(i).getName()));
			}

		}
		
		return listNameIns;
	}
	
	public static OxfordTask getTaskById(Guid taskID){
		// Searches only supervisor-type tasks, and the getTasks call re-sorts the stored list as a
		// side effect. Tasks must be loaded first, since a null result from getTasks is iterated
		// directly. Returns null when no id matches.
		List<OxfordTask> tasks = getTasks("TTSUPERVISOR");
		
		for (OxfordTask task : tasks) {
			if(task != null){
				if(task.getId().equals(taskID)){					
					return task;
				}
			}
		}
		
		return null;
		
	}

	public static void setLastTask(Guid taskID){
		
		// Only supervisors record a last task; for other users the call is ignored. The id must
		// match a loaded supervisor task, because the log line dereferences the lookup result.
		if(getUserType().equals("UTSUPERVISOR")){
			_lastTask = getTaskById(taskID);
			
			Globals.LogMessage("Last task was " + _lastTask.getType() + ": Task " + _lastTask.getOrder() + "= " + _lastTask.getName());
		}
		
	}
	
	public static String getLastTaskName() {
		
		return _lastTask == null ? "N/A" : _lastTask.getName();
	}
	
	public static Guid getLastTask() {
		
		return _lastTask == null ? null : _lastTask.getId();
	}
	
	/**
	 * When no pictures are set, a fresh empty list comes back, so adding to it stores nothing.
	 * Otherwise the live stored list is returned.
	 */
	public static List<TaskPicture> getTaskPics() {
		
		return _taskPics == null ? new ArrayList<TaskPicture>() : _taskPics;
	}
	
	public static void setTaskPics(List<TaskPicture> pics) {
		
		// Copies the list so later edits by the caller don't reach the saved pictures; a null
		// argument throws from the ArrayList constructor.
		_taskPics = new ArrayList<TaskPicture>(pics);
	}
	
	public static void updateTaskPics(Guid id) {
		
		if(_taskPics != null){
			// Removes every picture with this id, not just the first. The iterator's remove is
			// used because removing from the list inside a for-each loop would throw
			// ConcurrentModificationException.
			for (Iterator<TaskPicture> i = _taskPics.iterator(); i.hasNext();) {
				TaskPicture element = i.next();
				if(element.getId().equals(id)){
					i.remove();
				}
			}
		}
	}
	
	public static boolean doesTaskHavePics(Guid id){
		
		boolean hasPics = false;
		
		if(_taskPics != null){
			for (TaskPicture tPic : _taskPics) {
				
				// Stops at the first picture whose id matches.
				if(tPic.getId().equals(id)){
					hasPics = true;
					break;
				}
			}
		}
		
		return hasPics;
	}
	
	/**
	 * Logs the session out of this store: the user, locations, tasks, deficiencies and location
	 * pick are dropped and the timeout is restored. Equipment and pictures are reset through the
	 * two helpers.
	 */
	public static void clearData(){
		//clear all data
		_user = null;
		_location = null;
		_tasks = null;
		_defs = null;
		_pickedLoc = null;
		_timeout = Config.DEFAULT_TIMEOUT;
		
		clearInsp();
		clearPics();
	}
	
	public static void clearInsp(){
		_equipment = null;
		_pickedEquip = null;
		// The equipment name resets to "" rather than null, while the equipment list and equipment
		// pick go back to null.
		_pickedEquipName = "";
	}
	
	/**
	 * Also forgets the last supervisor task, so getLastTaskName then returns "N/A".
	 */
	public static void clearPics(){
		_taskPics = null;
		_lastTask = null;
	}
}
