package ams.cleaning.oxford;

import ams.gelato.types.Guid;

public class TaskPicture {

	public TaskPicture(Guid taskId, String filePath){
		
		_id = taskId;
		_location = filePath;
	}
	
	public Guid getId(){
		return _id;
	}
	
	public String getLocation(){
		return _location;
	}
	
	Guid _id;
	String _location;
	
}
