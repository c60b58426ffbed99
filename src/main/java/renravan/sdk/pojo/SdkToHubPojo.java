/*
 * Carries one outgoing hub payload: either an acknowledgement or up to three SDKToHub messages,
 * which are the main, fault and edge messages. Each constructor fills only the fields it takes and
 * leaves the rest null. Callers should therefore null-check any getter whose field their chosen
 * constructor did not set.
 */
package renravan.sdk.pojo;

import renravan.sdk.dao.SDKToHub;
import renravan.sdk.dao.SDKToHubAck;

@SuppressWarnings("WeakerAccess")

public class SdkToHubPojo {
	private SDKToHub sdkToHub;
	private SDKToHub sdkToHubFault;
	private SDKToHub sdkToHubEdge;
	private SDKToHubAck sdkToHubAck;
	
	/**
	 * Ack-only form; all three SDKToHub fields stay null.
	 */
	public SdkToHubPojo(SDKToHubAck sdkToHubAck) {
		super();
		this.sdkToHubAck = sdkToHubAck;
	}

	public SdkToHubPojo(SDKToHub sdkToHub,SDKToHub sdkToHubFault) {
		super();
		this.sdkToHub = sdkToHub;
		this.sdkToHubFault = sdkToHubFault;
	}
	
	public SdkToHubPojo(SDKToHub sdkToHub) {
		super();
		this.sdkToHub = sdkToHub;
	}
	
	/**
	 * Fills all three message fields; the ack stays null.
	 */
	public SdkToHubPojo(SDKToHub sdkToHub, SDKToHub sdkToHubFault, SDKToHub sdkToHubEdge) {
		super();
		this.sdkToHub = sdkToHub;
		this.sdkToHubFault = sdkToHubFault;
		this.sdkToHubEdge = sdkToHubEdge;
	}


	public SDKToHub getSdkToHub() {
		return sdkToHub;
	}
	
	public void setSdkToHub(SDKToHub sdkToHub) {
		this.sdkToHub = sdkToHub;
	}

	public SDKToHub getSdkToHubFault() {
		return sdkToHubFault;
	}

	public void setSdkToHubFault(SDKToHub sdkToHubFault) {
		this.sdkToHubFault = sdkToHubFault;
	}

	public SDKToHub getSdkToHubEdge() {
		return sdkToHubEdge;
	}

	public void setSdkToHubEdge(SDKToHub sdkToHubEdge) {
		this.sdkToHubEdge = sdkToHubEdge;
	}

	public SDKToHubAck getSdkToHubAck() {
		return sdkToHubAck;
	}

	public void setSdkToHubAck(SDKToHubAck sdkToHubAck) {
		this.sdkToHubAck = sdkToHubAck;
	}
	
}
