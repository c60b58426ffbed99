package renravan.sdk.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import renravan.sdk.dao.template.Attribute;
import renravan.sdk.dao.template.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This interface provides methods to Send Device data, Ack, Receive All template and Twin message from cloud. 
 */

public interface SDKClient {
	
	/**
	 * Call this method to send device data.
	 * @param deviceData
	 * @throws JsonProcessingException
	 */
	public void sendData(String deviceData) throws JsonProcessingException;
	
	/**
	 * Call this method to send acknowledgment.
	 * @param ackObj
	 * @param clientCallbackCommand
	 * @throws JsonProcessingException
	 */
	public void sendAck(String ackObj, Integer clientCallbackCommand) throws JsonProcessingException;
	
	/**
	 * Call this method to update twin property.
	 * @param twinMap
	 * @throws JsonProcessingException 
	 */
	public void updateTwin(Map<String, Object> twinMap) throws JsonProcessingException; 
	
	/**
	 * @return CPID
	 */
	public String getCpId();
	
	/**
	 * Use this method to close SDK client connection.
	 */
	public void close();
	
	/**
	 * This method use to close old connection.
	 */
	public void closeOldConnection();
	
	/**
	 * This method use to reconnect connection manually.
	 */
	public void reConnect();
	
	/**
	 * This is listed separately from close() and closeOldConnection(). What it releases is left to
	 * the implementing class.
	 */
	public void dispose();
	
	/**
	 * Call this method to get twin message.
	 */
	public void getAllTwins();
	
	/**
	 * Use this method to get Attribute list from template.
	 */
	public ArrayList<Attribute> getAttributeList();
	 
	/**
	 * Use this method to get JSON of Attribute list from template.
	 */
	public String getAttributes();
	
	/**
	 * Get Devicelist from Template.
	 */
	public List<Device> getDeviceList();
}
