/*
 * Builds the rule message sent from the SDK: company id, time, message type, device template guid,
 * SDK details and a list of RuleGateway entries under "d". The nine-argument constructor does the
 * work: it wraps the given gateway's id and time in one RuleGateway, parses the machine-data JSON
 * text and attaches the first entry's "data" map to it. A parse failure is logged with code
 * ERR_SD01 and leaves that gateway with an empty attribute list, but the gateway is still added.
 */
package renravan.sdk.dao.rule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import renravan.sdk.common.CustomLogger;
import renravan.sdk.dao.Gateway;
import renravan.sdk.dao.GatewayAttribute;
import renravan.sdk.dao.Sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleSDKToHub implements Serializable, Cloneable {

    public static final long serialVersionUID = 6001L;
    private Logger logger = LoggerFactory.getLogger(RuleSDKToHub.class);

    @JsonProperty("cpId")
    private String cpId;

    /**
     * Kept out of the JSON; in this class it is only passed to the error log as context.
     */
    @JsonIgnore
    private String uniqueId;

    @JsonProperty("t")
    private String time;

    @JsonProperty("mt")
    private Integer msgType;

    @JsonProperty("dtg")
    private String deviceTemplateGuid;

    @JsonProperty("sdk")
    private Sdk sdk;

    @JsonProperty("d")
    private ArrayList<RuleGateway> gateways;

    public RuleSDKToHub() {
        this.gateways = new ArrayList<>();
    }

    public RuleSDKToHub(String time, Integer msgType, String deviceTemplateGuid, Sdk sdk) {
        super();
        this.time = time;
        this.msgType = msgType;
        this.deviceTemplateGuid = deviceTemplateGuid;
        this.sdk = sdk;
        this.gateways = new ArrayList<>();
    }

    public RuleSDKToHub(String cpId, String time, String deviceTemplateGuid, Sdk sdk, Gateway gateway, GatewayAttribute gatewayAttribute, List propertyList, String machineData, String uniqueId) {

        super();
        this.time = time;
        this.cpId = cpId;
        this.uniqueId = uniqueId;
        // This constructor always sets message type 3; the others take it from the caller or leave
        // it null.
        this.msgType = 3;
        this.deviceTemplateGuid = deviceTemplateGuid;
        this.sdk = sdk;
        this.gateways = new ArrayList<>();

        RuleGateway rg = new RuleGateway(gateway.getUniqueId(), gateway.getdTime());

        ObjectMapper objectMapper = new ObjectMapper();

        // Only the "data" map of the first machine data entry is attached to the rule gateway
        try {
            // Expects a JSON array of objects; e.g. [{"data":{"temp":20}}] gives one map whose
            // "data" is {temp=20}, which becomes the only element of the attribute list, and any
            // further array entries are ignored.
            List<Map> jsonMap = objectMapper.readValue(machineData, List.class);
            if (jsonMap.size() > 0) {
                Map fullMap = jsonMap.get(0);
                // A missing "data" key gives null and a non-object value fails the cast; both
                // throw and land in the catch below, as does null or malformed machineData.
                Map dataMap = (Map) fullMap.get("data");
                if (dataMap.size() > 0) {
                    ArrayList<Map> dataList = new ArrayList<>();
                    dataList.add(dataMap);
                    rg.setRuleGatewayAttributesMap(dataList);
                }
            }
        } catch (Exception e) {
            CustomLogger.writeErrorLog(logger, "ERR_SD01", cpId, uniqueId, "Error in RuleSDKToHub() : " + e.getMessage());
        }

        // Runs after the try, so exactly one gateway is added even when parsing failed or the data
        // map was empty.
        this.gateways.add(rg);
    }

    public synchronized String getTime() {
        return time;
    }

    public synchronized void setTime(String time) {
        this.time = time;
    }

    public synchronized Integer getMsgType() {
        return msgType;
    }

    public synchronized void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public ArrayList<RuleGateway> getGateways() {
        return gateways;
    }

    public void setGateways(ArrayList<RuleGateway> gateways) {
        this.gateways = gateways;
    }

    public Sdk getSdk() {
        return sdk;
    }

    public void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    public String getDeviceTemplateGuid() {
        return deviceTemplateGuid;
    }

    public void setDeviceTemplateGuid(String deviceTemplateGuid) {
        this.deviceTemplateGuid = deviceTemplateGuid;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

}
