package ams.gaf.oxford.common.proxies.generated;

import ams.cleaning.oxford.genresponses.DeficienciesResponse;
import ams.cleaning.oxford.genresponses.EquipmentsResponse;
import ams.cleaning.oxford.genresponses.HhConfigResponse;
import ams.cleaning.oxford.genresponses.LocationsResponse;
import ams.cleaning.oxford.genresponses.Response;
import ams.cleaning.oxford.genresponses.TasksResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.gaf.oxford.common.generated.OxfordServices_GetAllDeficienciesByBuildingIdDTO;
import ams.gaf.oxford.common.generated.OxfordServices_GetAllEquipmentsByBuildingIdDTO;
import ams.gaf.oxford.common.generated.OxfordServices_GetAllLocationsByBuildingIDDTO;
import ams.gaf.oxford.common.generated.OxfordServices_GetAllTasksByBuildingIdDTO;
import ams.gaf.oxford.common.generated.OxfordServices_GetHhConfigDTO;
import ams.gaf.oxford.common.generated.OxfordServices_GetUserInformationDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendDeficienciesDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendEndOfShiftDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendEquipmentInspectionDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendExteriorTasksDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendPatrolTasksDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendPictureDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendSupervisorTasksDTO;
import ams.gaf.oxford.common.generated.OxfordServices_SendSupervisorTasksV2DTO;
import ams.gaf.oxford.common.interfaces.generated.OxfordServices;
import ams.gaf.oxford.hh.services.Globals;
import ams.gelato.client.IConnection;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;

import java.util.List;

/**
* @generated
* Do not put any custom implemantation here!
*/
public class OxfordServicesProxy implements OxfordServices {

    private IConnection _connection = null;
    
    public OxfordServicesProxy (IConnection connection) {
        _connection = connection;
    }

    @Override
    public Response SendEndOfShift(String userName,DateTimeOffset timeStamp)
    {
        try {
            OxfordServices_SendEndOfShiftDTO oRequest = new OxfordServices_SendEndOfShiftDTO(userName,timeStamp);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public HhConfigResponse GetHhConfig()
    {
        try {
            OxfordServices_GetHhConfigDTO oRequest = new OxfordServices_GetHhConfigDTO();
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (HhConfigResponse) new HhConfigResponse().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public Response SendSupervisorTasks(List<Guid> taskIDs,String userName,Guid locationID,DateTimeOffset timeStamp)
    {
        try {
            OxfordServices_SendSupervisorTasksDTO oRequest = new OxfordServices_SendSupervisorTasksDTO(taskIDs,userName,locationID,timeStamp);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public Response SendPatrolTasks(List<Guid> taskIDs,String userName,Guid locationID,DateTimeOffset timeStamp)
    {
        try {
            OxfordServices_SendPatrolTasksDTO oRequest = new OxfordServices_SendPatrolTasksDTO(taskIDs,userName,locationID,timeStamp);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public Response SendEquipmentInspection(String odometer,String comments,List<Guid> inspections,String userName,Guid equipID,DateTimeOffset timeStamp)
    {
        try {
            OxfordServices_SendEquipmentInspectionDTO oRequest = new OxfordServices_SendEquipmentInspectionDTO(odometer,comments,inspections,userName,equipID,timeStamp);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public UserResponse GetUserInformation(String employeeCode)
    {
        try {
            OxfordServices_GetUserInformationDTO oRequest = new OxfordServices_GetUserInformationDTO(employeeCode);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (UserResponse) new UserResponse().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public TasksResponse GetAllTasksByBuildingId(Guid buildingId)
    {
        try {
            OxfordServices_GetAllTasksByBuildingIdDTO oRequest = new OxfordServices_GetAllTasksByBuildingIdDTO(buildingId);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (TasksResponse) new TasksResponse().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public Response SendDeficiencies(List<Guid> deficiencyIDs,String userName,Guid locationID,DateTimeOffset timeStamp)
    {
        try {
            OxfordServices_SendDeficienciesDTO oRequest = new OxfordServices_SendDeficienciesDTO(deficiencyIDs,userName,locationID,timeStamp);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public Response SendSupervisorTasksV2(List<Guid> fieldServiceWorkOrderID,List<Guid> taskIDs,String userName,Guid locationID,DateTimeOffset timeStamp)
    {
        try {
            OxfordServices_SendSupervisorTasksV2DTO oRequest = new OxfordServices_SendSupervisorTasksV2DTO(fieldServiceWorkOrderID,taskIDs,userName,locationID,timeStamp);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public Response SendPicture(Guid fieldServiceWorkOrderID,byte[] picture)
    {
        try {
            OxfordServices_SendPictureDTO oRequest = new OxfordServices_SendPictureDTO(fieldServiceWorkOrderID,picture);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public LocationsResponse GetAllLocationsByBuildingID(Guid buildingId)
    {
        try {
            OxfordServices_GetAllLocationsByBuildingIDDTO oRequest = new OxfordServices_GetAllLocationsByBuildingIDDTO(buildingId);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (LocationsResponse) new LocationsResponse().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public Response SendExteriorTasks(List<Guid> taskIDs,String userName,Guid locationID,DateTimeOffset timeStamp)
    {
        try {
            OxfordServices_SendExteriorTasksDTO oRequest = new OxfordServices_SendExteriorTasksDTO(taskIDs,userName,locationID,timeStamp);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (Response) new Response().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public DeficienciesResponse GetAllDeficienciesByBuildingId(Guid buildingId)
    {
        try {
            OxfordServices_GetAllDeficienciesByBuildingIdDTO oRequest = new OxfordServices_GetAllDeficienciesByBuildingIdDTO(buildingId);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (DeficienciesResponse) new DeficienciesResponse().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
    @Override
    public EquipmentsResponse GetAllEquipmentsByBuildingId(Guid buildingId)
    {
        try {
            OxfordServices_GetAllEquipmentsByBuildingIdDTO oRequest = new OxfordServices_GetAllEquipmentsByBuildingIdDTO(buildingId);
            int retryLim = 3;
			int retryCnt = retryLim;
			byte[] returnData = null;
			do {
				returnData = _connection.syncDtoCall(oRequest.toByteArray());
			} while ( (returnData == null) && (retryCnt-- > 0) );
            if (returnData == null) return null;
			if (retryCnt < retryLim) Globals.Logger().warn("Marginal radio coverage detected.");
			return (EquipmentsResponse) new EquipmentsResponse().deserialize(returnData);
        } catch (Throwable e) {
            Globals.LogException(e);
        }
        return null;
    }
}
