package renravan.sdk.service;

import renravan.sdk.dao.d2c.D2CResponse;

/**
 * This interface handle device callback message.
 */
public interface SDKCallback {

	/**
	 * Override this method and collect callback message.
	 * @param messageObj
	 */
	public void deviceCallback(D2CResponse messageObj);

}
