package ams.gelato.client;

import ams.gelato.GelatoException;

/**
 * Supplies the device id. Failures surface as GelatoException.
 */
public interface IDeviceManager {
	
	/**
	 *  Get device id
	 * 
	 * @throws 	GelatoException
	 * @return 	Device id
	 * 
	 */
    String getDeviceId() throws GelatoException;
}
