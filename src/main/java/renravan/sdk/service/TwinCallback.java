package renravan.sdk.service;

import java.util.Map;

/**
 * Implemented by the application to receive twin updates as a key-value map.
 */
public interface TwinCallback {
	
	/**
	 * Override this method to get twin message callback.
	 * @param twinMap
	 */
	public void twinUpdateCallback(Map<String, Object> twinMap);
	
}
