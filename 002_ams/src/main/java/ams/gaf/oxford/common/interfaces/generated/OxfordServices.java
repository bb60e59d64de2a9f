/*
 * Declares the remote operations of this service: queries that take a building Guid (or nothing)
 * and return typed responses, and send operations that submit a user name, a location Guid, a time
 * stamp and lists of Guids, each returning a plain Response. The declaration holds no state and
 * imposes no call order.
 */
package ams.gaf.oxford.common.interfaces.generated;

import ams.cleaning.oxford.genresponses.DeficienciesResponse;
import ams.cleaning.oxford.genresponses.EquipmentsResponse;
import ams.cleaning.oxford.genresponses.HhConfigResponse;
import ams.cleaning.oxford.genresponses.LocationsResponse;
import ams.cleaning.oxford.genresponses.Response;
import ams.cleaning.oxford.genresponses.TasksResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;

import java.util.List;

public interface OxfordServices {
	public UserResponse GetUserInformation(String username);
	public Response SendEndOfShift(String userName, DateTimeOffset timeStamp);
	public Response SendSupervisorTasks(List<Guid> taskIDs, String userName, Guid locationID, DateTimeOffset timeStamp);
	/**
	 * Same parameters, in the same order, as the fields of
	 * OxfordServices_SendSupervisorTasksV2DTO; it differs from SendSupervisorTasks by the leading
	 * work-order list.
	 */
	public Response SendSupervisorTasksV2(List<Guid> fieldServiceWorkOrderID, List<Guid> taskIDs, String userName, Guid locationID, DateTimeOffset timeStamp);
	public Response SendExteriorTasks(List<Guid> taskIDs, String userName, Guid locationID, DateTimeOffset timeStamp);
	public Response SendEquipmentInspection(String username, String equipmentName, List<Guid> equipmentInventoryIDs, String equipmentComment, Guid locationID, DateTimeOffset timeStamp);
	public DeficienciesResponse GetAllDeficienciesByBuildingId(Guid buildingId);
	/**
	 * The only operation that takes raw bytes; the picture is paired with a Guid the caller
	 * supplies.
	 */
	public Response SendPicture(Guid picId, byte[] picture);
	public Response SendDeficiencies(List<Guid> deficiencyIDs, String userName, Guid locationID, DateTimeOffset timeStamp);
	public TasksResponse GetAllTasksByBuildingId(Guid buildingId);
	public LocationsResponse GetAllLocationsByBuildingID(Guid buildingId);	
	public Response SendPatrolTasks(List<Guid> taskIDs, String userName, Guid locationID, DateTimeOffset timeStamp);
	public EquipmentsResponse GetAllEquipmentsByBuildingId(Guid buildingId);
	public HhConfigResponse GetHhConfig();
}
