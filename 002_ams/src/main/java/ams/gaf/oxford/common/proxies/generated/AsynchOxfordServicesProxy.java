/*
 * Turns each service call into a one-way message: each method packs its arguments into a matching
 * request DTO, serializes it with toByteArray, and posts the bytes on the shared connection under
 * the handler type from Config. Every method returns null whatever its declared response type, so
 * no result is read back here. Any Throwable raised while building, serializing or posting goes to
 * Globals.LogException and is not rethrown. The only state is the connection given at
 * construction, and the methods need no particular call order.
 */
package ams.gaf.oxford.common.proxies.generated;

/**
 * Each interface method follows the same three steps of build, serialize and post, so a new
 * service method added to the interface needs a matching DTO and the same pattern here.
 */
public class AsynchOxfordServicesProxy implements ams.gaf.oxford.common.interfaces.generated.OxfordServices
{
	/**
	 * Set once by the constructor and shared by all methods. If it is null, each post raises a
	 * NullPointerException that the catch logs, so nothing is sent and the caller still gets null.
	 */
	private ams.gelato.client.IConnection _connection = null;
	
	/**
	 * The connection is stored as given, with no null check.
	 */
	public AsynchOxfordServicesProxy(ams.gelato.client.IConnection connection)
	{
		_connection = connection;
	}
	
	/**
	 * Sends the user name and time stamp for an end of shift; the Response return type is never
	 * filled in.
	 */
	public ams.cleaning.oxford.genresponses.Response SendEndOfShift(String userName, ams.gelato.types.DateTimeOffset timeStamp)
	{
		try
		{
			// The DTO constructor takes the arguments in the same order as this method, and the
			// binary layout comes from that DTO's own toByteArray.
			ams.gaf.oxford.common.generated.OxfordServices_SendEndOfShiftDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendEndOfShiftDTO(userName, timeStamp);
			// The same MessagingHandlerType constant is used by every method in this class.
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		// Null is returned both after a successful post and after a logged failure, so the return
		// value cannot tell the two apart.
		return null;
	}
	/**
	 * Takes no arguments, so the request DTO is built with its no-argument constructor before
	 * posting.
	 */
	public ams.cleaning.oxford.genresponses.HhConfigResponse GetHhConfig()
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_GetHhConfigDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_GetHhConfigDTO();
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * The task id list is handed to the DTO as is; an empty or null list is not checked here.
	 */
	public ams.cleaning.oxford.genresponses.Response SendSupervisorTasks(java.util.List<ams.gelato.types.Guid> taskIDs, String userName, ams.gelato.types.Guid locationID, ams.gelato.types.DateTimeOffset timeStamp)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_SendSupervisorTasksDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendSupervisorTasksDTO(taskIDs, userName, locationID, timeStamp);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * Same argument shape as SendSupervisorTasks but builds the patrol DTO, so the two differ only
	 * in which request class is serialized.
	 */
	public ams.cleaning.oxford.genresponses.Response SendPatrolTasks(java.util.List<ams.gelato.types.Guid> taskIDs, String userName, ams.gelato.types.Guid locationID, ams.gelato.types.DateTimeOffset timeStamp)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_SendPatrolTasksDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendPatrolTasksDTO(taskIDs, userName, locationID, timeStamp);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * The DTO takes six arguments in this order: odometer, comments, inspections, userName,
	 * equipID, timeStamp. Swapping two of the same type, such as the String values or the Guid
	 * values, would still compile but send the wrong data.
	 */
	public ams.cleaning.oxford.genresponses.Response SendEquipmentInspection(String odometer, String comments, java.util.List<ams.gelato.types.Guid> inspections, String userName, ams.gelato.types.Guid equipID, ams.gelato.types.DateTimeOffset timeStamp)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_SendEquipmentInspectionDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendEquipmentInspectionDTO(odometer, comments, inspections, userName, equipID, timeStamp);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * Only the employee code is sent; the UserResponse return type is never filled in.
	 */
	public ams.cleaning.oxford.genresponses.UserResponse GetUserInformation(String employeeCode)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_GetUserInformationDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_GetUserInformationDTO(employeeCode);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * One Guid argument builds one DTO, the same pattern as the other building-id queries below.
	 */
	public ams.cleaning.oxford.genresponses.TasksResponse GetAllTasksByBuildingId(ams.gelato.types.Guid buildingId)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_GetAllTasksByBuildingIdDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_GetAllTasksByBuildingIdDTO(buildingId);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * Posts deficiency ids with the user, location and time stamp, following the same shape as the
	 * task-sending methods.
	 */
	public ams.cleaning.oxford.genresponses.Response SendDeficiencies(java.util.List<ams.gelato.types.Guid> deficiencyIDs, String userName, ams.gelato.types.Guid locationID, ams.gelato.types.DateTimeOffset timeStamp)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_SendDeficienciesDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendDeficienciesDTO(deficiencyIDs, userName, locationID, timeStamp);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * Unlike SendSupervisorTasks, this takes a list of work order ids ahead of the task ids, and
	 * both lists go into the V2 DTO in that order.
	 */
	public ams.cleaning.oxford.genresponses.Response SendSupervisorTasksV2(java.util.List<ams.gelato.types.Guid> fieldServiceWorkOrderID, java.util.List<ams.gelato.types.Guid> taskIDs, String userName, ams.gelato.types.Guid locationID, ams.gelato.types.DateTimeOffset timeStamp)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_SendSupervisorTasksV2DTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendSupervisorTasksV2DTO(fieldServiceWorkOrderID, taskIDs, userName, locationID, timeStamp);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * The picture array is passed to the DTO as is, with no size or null check here.
	 */
	public ams.cleaning.oxford.genresponses.Response SendPicture(ams.gelato.types.Guid fieldServiceWorkOrderID, byte[] picture)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_SendPictureDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendPictureDTO(fieldServiceWorkOrderID, picture);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * Queries locations for a building id; like every method here it returns null.
	 */
	public ams.cleaning.oxford.genresponses.LocationsResponse GetAllLocationsByBuildingID(ams.gelato.types.Guid buildingId)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_GetAllLocationsByBuildingIDDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_GetAllLocationsByBuildingIDDTO(buildingId);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * Exterior tasks use the same four-argument shape as the supervisor and patrol task methods.
	 */
	public ams.cleaning.oxford.genresponses.Response SendExteriorTasks(java.util.List<ams.gelato.types.Guid> taskIDs, String userName, ams.gelato.types.Guid locationID, ams.gelato.types.DateTimeOffset timeStamp)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_SendExteriorTasksDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_SendExteriorTasksDTO(taskIDs, userName, locationID, timeStamp);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * Posts a deficiency query for one building; the DeficienciesResponse return type is never
	 * filled in.
	 */
	public ams.cleaning.oxford.genresponses.DeficienciesResponse GetAllDeficienciesByBuildingId(ams.gelato.types.Guid buildingId)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_GetAllDeficienciesByBuildingIdDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_GetAllDeficienciesByBuildingIdDTO(buildingId);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
	/**
	 * The last building-id query, built and posted the same way as the others, with any exception
	 * logged and null returned.
	 */
	public ams.cleaning.oxford.genresponses.EquipmentsResponse GetAllEquipmentsByBuildingId(ams.gelato.types.Guid buildingId)
	{
		try
		{
			ams.gaf.oxford.common.generated.OxfordServices_GetAllEquipmentsByBuildingIdDTO oRequest = new ams.gaf.oxford.common.generated.OxfordServices_GetAllEquipmentsByBuildingIdDTO(buildingId);
			_connection.postMessage(ams.cleaning.oxford.Config.MessagingHandlerType, oRequest.toByteArray());
		}catch(Throwable ex){ams.gaf.oxford.hh.services.Globals.LogException(ex);}
		return null;
	}
}
