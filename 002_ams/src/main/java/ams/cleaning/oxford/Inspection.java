/*
 * Pairs a Guid with a name; toString returns the name, so list views display it.
 */
package ams.cleaning.oxford;

import ams.gelato.types.Guid;

public class Inspection {

	public Inspection(Guid id,String Name){
		
		_id=id;
		_name=Name;
	}
	
	
	public Guid getId(){
		return _id;
	}
	
	@Override
	public String toString(){
		return _name;
	}
	
	Guid _id;
	String _name;
	
}
