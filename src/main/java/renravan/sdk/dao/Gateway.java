package renravan.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One device's entry in a message: its id, the entry time, the device tag and the values under
 * "d". On an edge client the gateway also holds the device's aggregates, kept out of JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Gateway {

    @JsonProperty("id")
    private String uniqueId;

    @JsonProperty("dt")
    private String dTime;

    @JsonProperty("tg")
    private String tag;

    /**
     * addGateway always puts exactly one map here.
     */
    @JsonProperty("d")
    private List<Map<String, Object>> gatewayAttributesList;

    /**
     * Kept out of the hub message. Edge aggregates are sent in a separate message.
     */
    @JsonIgnore
    private ArrayList<GatewayAttribute> edgeGatewayAttributes;

    public Gateway(String uniqueId, String dTime) {
        this.uniqueId = uniqueId;
        this.dTime = dTime;
        this.gatewayAttributesList = new ArrayList<>();
        this.edgeGatewayAttributes = new ArrayList<>();
    }

    /**
     * Copies the fields; the two lists are new lists holding the same elements.
     */
    public Gateway(Gateway gateway) {
        this.uniqueId = gateway.getUniqueId();
        this.dTime = gateway.getdTime();
        // The field is read directly; there is no getter.
        this.tag = gateway.tag;
        // A shallow copy: the maps and GatewayAttribute objects are shared with the source, so a
        // change to one shows in both.
        this.gatewayAttributesList = new ArrayList<>(gateway.gatewayAttributesList);
        this.edgeGatewayAttributes = new ArrayList<>(gateway.getEdgeGatewayAttributes());
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getdTime() {
        return dTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setGatewayAttributesList(List<Map<String, Object>> gatewayAttributesList) {
        this.gatewayAttributesList = gatewayAttributesList;
    }

    public ArrayList<GatewayAttribute> getEdgeGatewayAttributes() {
        return edgeGatewayAttributes;
    }
}
