/*
 * Acknowledgement message from the SDK to the hub, serialized by Jackson under the keys uniqueId,
 * cpId, mt, sdk and d. The d field is an open map of attributes that starts empty. Unknown JSON
 * properties are ignored when reading.
 */
package renravan.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * @Class ------SDKToHubAck class
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SDKToHubAck {
    @JsonProperty("uniqueId")
    private String uniqueId;
    @JsonProperty("cpId")
    private String cpId;
    @JsonProperty("mt")
    private Integer msgType;
    @JsonProperty("sdk")
    private Sdk sdk;
    /**
     * Values are arbitrary objects; Jackson writes each one in whatever form it serializes that
     * type.
     */
    @JsonProperty("d")
    private HashMap<String, Object> ackAttributes;

    public SDKToHubAck() {
        ackAttributes = new HashMap<String, Object>();
    }

    /**
     * Only the msgType and sdk accessors lock the instance; the other accessors do not.
     */
    public synchronized Integer getMsgType() {
        return msgType;
    }

    public synchronized void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public synchronized Sdk getSdk() {
        return sdk;
    }

    public synchronized void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    /**
     * Returns the live map, so callers can add entries directly without calling the setter.
     */
    public HashMap<String, Object> getAckAttributes() {
        return ackAttributes;
    }

    public void setAckAttributes(HashMap<String, Object> ackAttributes) {
        this.ackAttributes = ackAttributes;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
