/*
 * Models a message sent from the SDK to the hub, serialized by Jackson under the short keys cpId,
 * t, mt, dtg, sdk and d. getSDKToHubForAttribute builds a fresh message holding only the
 * aggregated properties whose name and tag match a request. It removes those properties from this
 * object's own attribute lists as it goes and returns null when nothing matched. addValuetoJson
 * turns one aggregate property into the value list each matched entry carries. Several accessors
 * are synchronized on the instance, but cpId, deviceTemplateGuid and uniqueId are not.
 */
package renravan.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import renravan.sdk.common.CommonFunc;
import renravan.sdk.common.CustomLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Entity - SDKToHub class entity..
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SDKToHub implements Serializable,Cloneable {

    public static final long serialVersionUID = 16L;

    private Logger logger = LoggerFactory.getLogger(SDKToHub.class);
    @JsonProperty("cpId")
    private String cpId;
    @JsonProperty("t")
    private String time;
    @JsonProperty("mt")
    private Integer msgType;
    @JsonProperty("dtg")
    private String deviceTemplateGuid;
    @JsonProperty("sdk")
    private Sdk sdk;
    @JsonProperty("d")
    private ArrayList<Gateway> gateways;

    /**
     * Ignored by Jackson, so it is never written to JSON; here it only goes to error logs.
     */
    @JsonIgnore
    private String uniqueId;

    /**
     * Starts with an empty, modifiable list so getSDKToHubForAttribute can add gateways to it
     * directly.
     */
    public SDKToHub() {
        gateways = new ArrayList<Gateway>();
    }

    /**
     * Each gateway is copied through Gateway's copy constructor into a new list, so later changes
     * to the caller's list do not reach this one. The Sdk object is shared, not copied. The
     * company argument is not stored. A null gateways list makes the loop throw
     * NullPointerException.
     */
    public SDKToHub(String cpId, String company, String time, Integer msgType, String deviceTemplateGuid, Sdk sdk, ArrayList<Gateway> gateways) {
        this.cpId = cpId;
        this.time = time;
        this.msgType = msgType;
        this.deviceTemplateGuid = deviceTemplateGuid;
        this.sdk = sdk;
        this.gateways = new ArrayList<Gateway>();
        for (Gateway vGateway : gateways) {
            this.gateways.add(new Gateway(vGateway));
        }
    }

    /**
     * cpId is left null; the gateway list starts empty.
     */
    public SDKToHub(String time, Integer msgType, String deviceTemplateGuid, Sdk sdk) {
        this.time = time;
        this.msgType = msgType;
        this.deviceTemplateGuid = deviceTemplateGuid;
        this.sdk = sdk;
        this.gateways = new ArrayList<Gateway>();
    }

    /**
     * Shares the source's gateway list and Sdk object instead of copying them, so gateways added
     * or removed through either object are seen by both. cpId and uniqueId are not copied and stay
     * null.
     */
    public SDKToHub(SDKToHub sdkToHub) {
        this.time = sdkToHub.getTime();
        this.msgType = sdkToHub.getMsgType();
        this.deviceTemplateGuid = sdkToHub.getDeviceTemplateGuid();
        this.sdk = sdkToHub.getSdk();
        this.gateways = sdkToHub.getGateways();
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

    public synchronized Sdk getSdk() {
        return sdk;
    }

    public synchronized void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    public synchronized ArrayList<Gateway> getGateways() {
        return gateways;
    }

    public synchronized void setGateways(ArrayList<Gateway> gateways) {
        this.gateways = gateways;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getDeviceTemplateGuid() {
        return deviceTemplateGuid;
    }

    public void setDeviceTemplateGuid(String deviceTemplateGuid) {
        this.deviceTemplateGuid = deviceTemplateGuid;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Matches on localName, the property name joined directly to its tag, and requires the tag to
     * equal the given one. Properties under attributes with a parent are gathered into object-type
     * gateways keyed by the parent. Each match under an attribute with an empty parent becomes its
     * own gateway. Every matched property is removed from this object's collections, so repeating
     * the call with the same arguments finds nothing more. Only exceptions in the parent branch
     * are caught.
     */
    public synchronized SDKToHub getSDKToHubForAttribute(String localName, String tag) {
        SDKToHub tmpSDKToHub = new SDKToHub();
        tmpSDKToHub.setCpId(getCpId());
        // The time is the current moment as formatted by CommonFunc.formatDate, not the source
        // message's time.
        tmpSDKToHub.setTime(CommonFunc.formatDate(new Date()));
        tmpSDKToHub.setMsgType(getMsgType());
        tmpSDKToHub.setDeviceTemplateGuid(getDeviceTemplateGuid());

        // The Sdk instance is shared with this object, not copied.
        tmpSDKToHub.setSdk(getSdk());
        Boolean isObjType = false;
        Gateway tmpObjGateway = null;
        // A null tag becomes an empty string, so the equals calls below cannot throw on it.
        if (tag == null) {
            tag = "";
        }

        Iterator<Gateway> gatewayItr = getGateways().iterator();

        while (gatewayItr.hasNext()) {
            Gateway gatewayObj = gatewayItr.next();

            Iterator<GatewayAttribute> gatewayAttributeItr = gatewayObj.getEdgeGatewayAttributes().iterator();
            while (gatewayAttributeItr.hasNext()) {
                GatewayAttribute vGatewayAttributeObj = gatewayAttributeItr.next();

                if (!vGatewayAttributeObj.getParent().equals("")) {
                    try {
                        Iterator propertyItr = vGatewayAttributeObj.getProperties().iterator();
                        // Created fresh for each attribute. This makes the isEmpty check below
                        // true only at the first match within an attribute.
                        HashMap<String, Object> propertyMap = new HashMap<String, Object>();
                        while (propertyItr.hasNext()) {
                            AggregateProperty aggregateProperty = (AggregateProperty) propertyItr.next();
                            // The parent name stands in for the property name. For example, parent
                            // "pos" and tag "x" give "posx", which must equal localName.
                            String aggregateLocalName = vGatewayAttributeObj.getParent() + aggregateProperty.getTag();
                            if (localName.equals(aggregateLocalName)) {
                                if (aggregateProperty.getTag().equals(tag)) {
                                    // The first match in a later attribute, another device's,
                                    // first adds the finished gateway of the one before.
                                    if (isObjType == true && propertyMap.isEmpty()) {
                                        tmpSDKToHub.getGateways().add(new Gateway(tmpObjGateway));
                                    }
                                    // Each match replaces the pending gateway with a new one keyed
                                    // by the property's uniqueId and the source gateway's dTime.
                                    // Earlier matches from the same attribute survive because
                                    // propertyMap keeps accumulating.
                                    tmpObjGateway = new Gateway(aggregateProperty.getUniqueId(), gatewayObj.getdTime());
                                    tmpObjGateway.setTag(tag);
                                    isObjType = true;
                                    if (vGatewayAttributeObj.getProperties().size() > 0) {
                                        List finalList = addValuetoJson(vGatewayAttributeObj, aggregateProperty);
                                        propertyMap.put(aggregateProperty.getLocalName(), finalList);
                                    }
                                    // Removes the property from the source attribute through the
                                    // iterator, so the collection is not changed under the loop.
                                    propertyItr.remove();
                                    // The parent map is attached at each match, holding every
                                    // property matched so far.
                                    HashMap<String, Object> propertyFinalMap = new HashMap<String, Object>();
                                    propertyFinalMap.put(vGatewayAttributeObj.getParent(), propertyMap);
                                    tmpObjGateway.setGatewayAttributesList(Arrays.asList(propertyFinalMap));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception here, such as a ClassCastException from a
                        // non-AggregateProperty entry, skips the rest of this attribute's
                        // properties. The scan then goes on with the next attribute.
                        CustomLogger.writeErrorLog(logger, "ERR_EE01", cpId, uniqueId, "getSDKToHubForAttribute() - " + ex.getMessage());
                    }
                } else {
                    Map<String, List> finalVal = null;
                    Iterator getPropItr = vGatewayAttributeObj.getProperties().iterator();
                    while (getPropItr.hasNext()) {
                        AggregateProperty vAggProp = (AggregateProperty) getPropItr.next();
                        // Rebuilt for every property, but only filled and used when that property
                        // matches.
                        finalVal = new HashMap<String, List>();

                        String aggregateLocalName = vAggProp.getLocalName() + vAggProp.getTag();
                        if (aggregateLocalName.equals(localName)) {
                            if (tag.equals(vAggProp.getTag())) {
                                // Produces one gateway per match. It carries a copy of the
                                // attribute that holds only this property, and its attribute list
                                // is a single map from the property's local name to its values.
                                Gateway tmpGateway = new Gateway(vAggProp.getUniqueId(), gatewayObj.getdTime());
                                tmpGateway.setTag(tag);
                                GatewayAttribute tmpGatewayAttribute = new GatewayAttribute(vGatewayAttributeObj, false);
                                Vector<Object> tmpPropertyList = new Vector<Object>();
                                tmpPropertyList.add(new AggregateProperty(vAggProp, tmpGatewayAttribute.getAggregateType()));
                                tmpGatewayAttribute.setProperties(tmpPropertyList);
                                List finalValList = new ArrayList<Map>();
                                List finalList = addValuetoJson(tmpGatewayAttribute, vAggProp);
                                finalVal.put(vAggProp.getLocalName(), finalList);
                                finalValList.add(finalVal);
                                tmpGateway.setGatewayAttributesList(finalValList);
                                tmpSDKToHub.getGateways().add(new Gateway(tmpGateway));
                                // The matched property is removed from the source attribute, as in
                                // the parent branch.
                                getPropItr.remove();
                            }
                        }
                    }

                }

            }
        }

        // The last object-type gateway goes after all plain gateways.
        if (isObjType == true) {
            tmpSDKToHub.getGateways().add(new Gateway(tmpObjGateway));
        }
        // An empty result is reported as null rather than as an empty message, so callers must
        // check for null.
        if (tmpSDKToHub.getGateways().size() == 0) {
            tmpSDKToHub = null;
        }
        return tmpSDKToHub;
    }


    /**
     * Builds the values in a fixed order: min, max, sum, average, count, latest value. Sum and
     * count are always present; the other four are present only when CommonFunc reports the
     * aggregate type includes them. For example, a type with only average gives [sum, average,
     * count]. A value's position therefore depends on the type.
     */
    private List addValuetoJson(GatewayAttribute tmpGatewayAttribute, AggregateProperty vAggProp) {
        List finalList = new ArrayList();
        Integer aggregateType = tmpGatewayAttribute.getAggregateType();
        if (CommonFunc.hadMin(aggregateType)) {

            finalList.add(vAggProp.getMin());
        }
        if (CommonFunc.hadMax(aggregateType)) {

            finalList.add(vAggProp.getMax());
        }
        finalList.add(vAggProp.getSum());
        if (CommonFunc.hadAvg(aggregateType)) {

            finalList.add(vAggProp.getAverage());
        }
        finalList.add(vAggProp.getCount());
        if (CommonFunc.hadLatestValue(aggregateType)) {

            finalList.add(vAggProp.getLatestValue());
        }
        return finalList;
    }

}
