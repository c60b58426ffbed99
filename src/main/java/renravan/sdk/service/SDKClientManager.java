/*
 * Turns a JSON list of device entries into hub messages: sendData parses it, addEntry checks each
 * value against its template child attribute, and valid and invalid values become gateways of an
 * mt 0 and an mt 1 SDKToHub sent through SenderService. On an edge template valid numbers go
 * instead into edgeSDKToHub, which timers on one scheduler thread send per window, and valid
 * values are also grouped by parent for RuleEvaluator. The Response that sync reads in the
 * constructor is the only template source, and a null senderService, left by a refused sync, turns
 * each send into a logged no-op.
 */
package renravan.sdk.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import renravan.sdk.Listener.SenderService;
import renravan.sdk.common.CommonFunc;
import renravan.sdk.common.CustomLogger;
import renravan.sdk.dao.AggregateProperty;
import renravan.sdk.dao.Gateway;
import renravan.sdk.dao.GatewayAttribute;
import renravan.sdk.dao.Property;
import renravan.sdk.dao.SDKOptions;
import renravan.sdk.dao.SDKToHub;
import renravan.sdk.dao.SDKToHubAck;
import renravan.sdk.dao.Sdk;
import renravan.sdk.dao.SyncArguments;
import renravan.sdk.dao.rule.RuleSDKToHub;
import renravan.sdk.dao.template.Attribute;
import renravan.sdk.dao.template.ChildAttribute;
import renravan.sdk.dao.template.Device;
import renravan.sdk.dao.template.Response;
import renravan.sdk.pojo.SdkToHubPojo;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SDK client of one device. It syncs the device's template with the hub and connects through
 * SenderService, then checks the data sent against the template. On an edge template it adds
 * valid numbers to its aggregates and sends them at the end of each tumbling window, and it
 * evaluates the template's rules on the valid values of each entry.
 */
public class SDKClientManager implements SDKClient {

    private static final String SDK_VERSION = "1.0";

    private Logger logger = LoggerFactory.getLogger(SDKClientManager.class);

    private String cpId;
    private String uniqueId;
    private SDKOptions sdkOptions;
    private Sdk sdk;
    /**
     * Always set by the constructor, to an empty Response when sync fails, so the getters below
     * never see a null response.
     */
    private Response response;
    /**
     * Stays null when the sync is refused; notConnected tests this, not the MQTT state, which
     * SenderService handles by storing or dropping messages.
     */
    private SenderService senderService;
    /**
     * The client's edge aggregates (mt 2). sendData adds to it, and the window timers read it,
     * under its lock.
     */
    private SDKToHub edgeSDKToHub;
    private ScheduledExecutorService edgeTimers;

    /**
     * Syncs, then connects. A refused sync is logged by the name of its Response code, and the
     * client stays unconnected.
     */
    public SDKClientManager(String cpId, String uniqueId, SDKCallback sdkCallback, TwinCallback twinCallback, SDKOptions sdkOptions, String env) {
        this.cpId = cpId;
        this.uniqueId = uniqueId;
        this.sdkOptions = sdkOptions;
        this.sdk = new Sdk("java", SDK_VERSION, env);
        // sync never returns null, so a failed request also reaches the check below, where
        // Objects.equals copes with a null code.
        this.response = sync();
        if (!Objects.equals(response.getResponseCode(), Response.OK)) {
            CustomLogger.writeErrorLog(logger, "ERR_IN01", cpId, uniqueId, "Sync refused : " + responseCodeName(response.getResponseCode()));
            // Returning here leaves senderService and edgeSDKToHub null; the notConnected test at
            // the start of sendData keeps it from locking on the null edgeSDKToHub.
            return;
        }
        // Must exist before senderService is set, since sendData locks on it once notConnected
        // passes; it carries no time and mt 2.
        edgeSDKToHub = newSDKToHub(null, 2);
        senderService = new SenderService(cpId, uniqueId, response.getProtocol(), sdkCallback, twinCallback, sdkOptions);
        senderService.connect();
        // Timers start after connect even when connect failed; their messages then go to
        // SenderService, which stores them offline unless that is disabled.
        if (Boolean.TRUE.equals(response.getEdgeEnable())) {
            startEdgeTimers();
        }
    }

    /**
     * POSTs the SyncArguments to the discovery URL and reads the template. A failure is logged and
     * gives an empty Response.
     */
    private Response sync() {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(sdkOptions.getDiscoveryUrl()))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(CommonFunc.getMapper().writeValueAsString(new SyncArguments(cpId, uniqueId))))
                    .build();
            String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
            // A body Jackson can't read as a Response throws here and is handled like a network
            // failure.
            return CommonFunc.getMapper().readValue(body, Response.class);
        } catch (Exception e) {
            CustomLogger.writeErrorLog(logger, "ERR_IN01", cpId, uniqueId, "Error in SDKClientManager.sync() : " + e.getMessage());
            return new Response();
        }
    }

    private static String responseCodeName(Integer responseCode) {
        for (Field field : Response.class.getFields()) {
            try {
                // Only int constants are compared; field.get boxes the value, so equals against
                // the Integer code works, and a null code matches none. If two constants share a
                // value, the first in getFields order wins, an order the JDK doesn't specify.
                if (field.getType() == int.class && field.get(null).equals(responseCode)) {
                    return field.getName();
                }
            } catch (ReflectiveOperationException e) {
                // public constants are always readable
            }
        }
        // Example: a code equal to no int constant, say 7, is logged as rc 7.
        return "rc " + responseCode;
    }

    private SDKToHub newSDKToHub(String time, Integer msgType) {
        SDKToHub sdkToHub = new SDKToHub(time, msgType, response.getDeviceTemplateGuid(), sdk);
        sdkToHub.setCpId(cpId);
        sdkToHub.setUniqueId(uniqueId);
        return sdkToHub;
    }

    /**
     * Sends valid values as mt 0 and invalid ones as mt 1; on an edge template valid numbers go
     * to the aggregates instead. An entry of a device that the template doesn't hold is skipped.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void sendData(String deviceData) throws JsonProcessingException {
        if (notConnected()) {
            return;
        }
        // Text that isn't a JSON array throws JsonProcessingException to the caller; each element
        // is read by addEntry as an object with uniqueId, time and data, e.g.
        // [{"uniqueId":"d1","time":"t","data":{"temp":20}}].
        List<Map<String, Object>> entries = CommonFunc.getMapper().readValue(deviceData, List.class);
        // One timestamp for both message headers; each gateway keeps its own entry's time.
        String time = CommonFunc.formatDate(new Date());
        SdkToHubPojo sdkToHubPojo = new SdkToHubPojo(newSDKToHub(time, 0), newSDKToHub(time, 1));
        // One lock over all entries: aggregate changes edgeSDKToHub only inside it, and rule
        // evaluation runs inside it too.
        synchronized (edgeSDKToHub) {
            for (Map<String, Object> entry : entries) {
                addEntry(entry, sdkToHubPojo);
            }
        }
        // Valid values go first, then faults; a message with no gateway, as when every value was
        // aggregated or every entry skipped, isn't sent.
        for (SDKToHub sdkToHub : List.of(sdkToHubPojo.getSdkToHub(), sdkToHubPojo.getSdkToHubFault())) {
            if (sdkToHub.getGateways().size() > 0) {
                send(sdkToHub, false);
            }
        }
    }

    /**
     * Example: data {"temp":20,"gps":{"lat":"x"}} with temp valid and lat invalid yields an mt 0
     * gateway with d [{"temp":20}] and an mt 1 gateway with d [{"gps":{"lat":"x"}}]; on an edge
     * template temp is aggregated instead and no mt 0 gateway is made.
     */
    @SuppressWarnings("unchecked")
    private void addEntry(Map<String, Object> entry, SdkToHubPojo sdkToHubPojo) throws JsonProcessingException {
        String entryId = (String) entry.get("uniqueId");
        Device device = response.getDevice(entryId);
        if (device == null) {
            CustomLogger.writeErrorLog(logger, "ERR_SD02", cpId, uniqueId, "Device " + entryId + " is not in the template, its data is skipped");
            return;
        }
        // The device's tag from the template, not anything in the entry, decides which child
        // attributes match below.
        String tag = device.getTag();
        String time = (String) entry.get("time");
        Map<String, Object> valid = new LinkedHashMap<>();
        Map<String, Object> invalid = new LinkedHashMap<>();
        Map<String, List<Property>> groups = new LinkedHashMap<>();
        for (Map.Entry<String, Object> item : ((Map<String, Object>) entry.get("data")).entrySet()) {
            // A nested object is an object attribute whose key is the parent; a plain value is
            // top-level with parent "", wrapped in a one-entry map so both cases share the loop
            // below.
            boolean isObject = item.getValue() instanceof Map;
            String parent = isObject ? item.getKey() : "";
            Map<String, Object> values = isObject ? (Map<String, Object>) item.getValue() : Collections.singletonMap(item.getKey(), item.getValue());
            for (Map.Entry<String, Object> value : values.entrySet()) {
                Attribute attribute = response.getAttributes(parent, value.getKey(), tag);
                ChildAttribute child = getChildAttribute(attribute, value.getKey(), tag);
                // A value with no matching child attribute counts as invalid and goes to the fault
                // message.
                boolean isValid = child != null && isValid(child, value.getValue());
                if (isValid) {
                    // Grouped before the edge branch, so aggregated numbers still reach the rules;
                    // String.valueOf turns 20 into "20" and 20.5 into "20.5".
                    groups.computeIfAbsent(parent, p -> new ArrayList<>()).add(new Property(value.getKey(), tag, String.valueOf(value.getValue())));
                }
                // Only valid numbers are aggregated; on an edge template valid text is still sent
                // as mt 0 and invalid values as mt 1.
                if (isValid && Boolean.TRUE.equals(response.getEdgeEnable()) && value.getValue() instanceof Number) {
                    aggregate(entryId, time, tag, attribute, value.getKey(), ((Number) value.getValue()).doubleValue());
                    continue;
                }
                Map<String, Object> target = isValid ? valid : invalid;
                if (isObject) {
                    target = (Map<String, Object>) target.computeIfAbsent(parent, p -> new LinkedHashMap<>());
                }
                target.put(value.getKey(), value.getValue());
            }
        }
        addGateway(sdkToHubPojo.getSdkToHub(), entryId, time, tag, valid);
        addGateway(sdkToHubPojo.getSdkToHubFault(), entryId, time, tag, invalid);
        // machineData holds the whole entry, invalid values included, as a one-element JSON array.
        if (response.getRules() != null && !response.getRules().isEmpty()) {
            String machineData = CommonFunc.getMapper().writeValueAsString(List.of(entry));
            // One RuleEvaluator per parent group, each with only that group's valid properties; a
            // parent with no valid value has no group, so no rule is evaluated for it.
            for (Map.Entry<String, List<Property>> group : groups.entrySet()) {
                RuleSDKToHub ruleSDKToHub = new RuleSDKToHub(cpId, CommonFunc.formatDate(new Date()), response.getDeviceTemplateGuid(), sdk, new Gateway(entryId, time), null, group.getValue(), machineData, uniqueId);
                new RuleEvaluator(response.getRules(), group.getValue(), ruleSDKToHub, group.getKey(), senderService).evaluateRule(cpId, uniqueId);
            }
        }
    }

    private ChildAttribute getChildAttribute(Attribute attribute, String localName, String tag) {
        if (attribute != null) {
            for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
                if (childAttribute.getLocalName().equalsIgnoreCase(localName) && childAttribute.getTag().equalsIgnoreCase(tag)) {
                    return childAttribute;
                }
            }
        }
        return null;
    }

    /**
     * Data type 0 is a number, within dv's values and "low to high" ranges when dv is not empty.
     * Any other is text, among dv's comma-separated values when dv is not empty.
     */
    private boolean isValid(ChildAttribute childAttribute, Object value) {
        boolean isNumber = Objects.equals(childAttribute.getDataType(), 0);
        // Type 0 takes any JSON number, integer or decimal; any other type takes only strings, so
        // a number or boolean sent for a text attribute is invalid.
        if (isNumber ? !(value instanceof Number) : !(value instanceof String)) {
            return false;
        }
        String dataValidation = childAttribute.getDataValidation();
        if (dataValidation == null || dataValidation.trim().isEmpty()) {
            return true;
        }
        // Example with dv "1 to 10, 15": 5 lies in the range, 15 equals an item and 12 matches
        // neither, so only 12 is invalid.
        for (String allowed : dataValidation.split(",")) {
            allowed = allowed.trim();
            if (!isNumber) {
                if (allowed.equals(value)) {
                    return true;
                }
                continue;
            }
            double number = ((Number) value).doubleValue();
            // The separator is " to " with spaces, so "-5 to 5" reads as a range; an item that is
            // neither a range nor a number throws NumberFormatException out of sendData.
            String[] range = allowed.split(" to ");
            if (range.length == 2 ? number >= Double.parseDouble(range[0].trim()) && number <= Double.parseDouble(range[1].trim())
                    : number == Double.parseDouble(allowed)) {
                return true;
            }
        }
        return false;
    }

    private void addGateway(SDKToHub sdkToHub, String entryId, String time, String tag, Map<String, Object> values) {
        // Empty maps make no gateway, so a message never carries an entry without values.
        if (values.isEmpty()) {
            return;
        }
        Gateway gateway = new Gateway(entryId, time);
        gateway.setTag(tag);
        gateway.setGatewayAttributesList(List.of(values));
        sdkToHub.getGateways().add(gateway);
    }

    /**
     * Adds a value to its device's aggregate in edgeSDKToHub: a Gateway per device, a
     * GatewayAttribute per template attribute, an AggregateProperty per value name. A gateway
     * whose aggregates were all sent starts again with the entry's time.
     */
    private void aggregate(String entryId, String time, String tag, Attribute attribute, String localName, double value) {
        Gateway gateway = edgeSDKToHub.getGateways().stream().filter(g -> g.getUniqueId().equals(entryId)).findFirst().orElse(null);
        // allMatch is true for an empty list, so a gateway without attributes is replaced too; the
        // new gateway's dt is the time of the entry that restarts it.
        if (gateway == null || gateway.getEdgeGatewayAttributes().stream().allMatch(a -> a.getProperties().isEmpty())) {
            edgeSDKToHub.getGateways().remove(gateway);
            gateway = new Gateway(entryId, time);
            gateway.setTag(tag);
            edgeSDKToHub.getGateways().add(gateway);
        }
        GatewayAttribute gatewayAttribute = gateway.getEdgeGatewayAttributes().stream()
                .filter(a -> a.getParent().equals(attribute.getParent()) && a.getAggregateType() == attribute.getAggregateType()).findFirst().orElse(null);
        if (gatewayAttribute == null) {
            gatewayAttribute = new GatewayAttribute(attribute.getParent(), attribute.getAggregateType());
            gateway.getEdgeGatewayAttributes().add(gatewayAttribute);
        }
        // Each property added here is an AggregateProperty, which this cast relies on; they are
        // matched case-sensitively by local name.
        AggregateProperty aggregateProperty = (AggregateProperty) gatewayAttribute.getProperties().stream()
                .filter(p -> ((AggregateProperty) p).getLocalName().equals(localName)).findFirst().orElse(null);
        if (aggregateProperty == null) {
            aggregateProperty = new AggregateProperty(entryId, localName, tag);
            gatewayAttribute.getProperties().add(aggregateProperty);
        }
        aggregateProperty.addValue(value);
    }

    /**
     * A timer per tumbling window "tw" (a count and s, m or h): a top-level child's own window,
     * an object attribute's window.
     */
    private void startEdgeTimers() {
        // One thread runs every window's send, so sends never overlap and a long send delays the
        // others.
        edgeTimers = Executors.newSingleThreadScheduledExecutor();
        for (Attribute attribute : response.getAttributes()) {
            if ("".equals(attribute.getParent())) {
                for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
                    startEdgeTimer(childAttribute.getTumblingWindow(), childAttribute.getGroupName(), childAttribute.getTag());
                }
            } else {
                startEdgeTimer(attribute.getTumblingWindow(), attribute.getGroupName(), attribute.getTag());
            }
        }
    }

    private void startEdgeTimer(String tumblingWindow, String groupName, String tag) {
        if (tumblingWindow == null || tumblingWindow.isEmpty()) {
            return;
        }
        // Example: "5m" gives count 5 and MINUTES, so the first send comes 5 minutes after start
        // and then every 5 minutes. A count that isn't a number, or a last letter other than s, m
        // or h, makes the constructor throw.
        long count = Long.parseLong(tumblingWindow.substring(0, tumblingWindow.length() - 1));
        TimeUnit unit = Map.of("s", TimeUnit.SECONDS, "m", TimeUnit.MINUTES, "h", TimeUnit.HOURS).get(tumblingWindow.substring(tumblingWindow.length() - 1));
        edgeTimers.scheduleAtFixedRate(() -> {
            // Catching here matters: a scheduled run that throws would stop all later runs of this
            // window.
            try {
                SDKToHub aggregate = edgeSDKToHub.getSDKToHubForAttribute(groupName, tag);
                if (aggregate != null) {
                    send(aggregate, false);
                }
            } catch (Exception e) {
                CustomLogger.writeErrorLog(logger, "ERR_EE02", cpId, uniqueId, "Error in SDKClientManager edge timer : " + e.getMessage());
            }
        }, count, count, unit);
    }

    /**
     * Tests only whether the sync succeeded, logging ERR_IN04 on each call after a refused one; a
     * lost MQTT connection is not seen here.
     */
    private boolean notConnected() {
        if (senderService == null) {
            CustomLogger.writeErrorLog(logger, "ERR_IN04", cpId, uniqueId, "Client is not connected");
        }
        return senderService == null;
    }

    private void send(Object message, boolean isTwin) throws JsonProcessingException {
        if (notConnected()) {
            return;
        }
        // Twin reports that can't be published are dropped; other messages may be stored offline
        // by SenderService.
        senderService.send(CommonFunc.getMapper().writeValueAsString(message), isTwin);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendAck(String ackObj, Integer clientCallbackCommand) throws JsonProcessingException {
        SDKToHubAck sdkToHubAck = new SDKToHubAck();
        sdkToHubAck.setCpId(cpId);
        sdkToHubAck.setUniqueId(uniqueId);
        sdkToHubAck.setMsgType(clientCallbackCommand);
        sdkToHubAck.setSdk(sdk);
        // ackObj must be a JSON object; DeviceApp, for example, passes an object with ackId, st 6
        // and msg, with clientCallbackCommand 5 as the ack's mt.
        sdkToHubAck.setAckAttributes(CommonFunc.getMapper().readValue(ackObj, HashMap.class));
        send(sdkToHubAck, false);
    }

    @Override
    public void updateTwin(Map<String, Object> twinMap) throws JsonProcessingException {
        // Sent as a twin, so it goes to twin/reported and isn't stored when the client is offline.
        send(twinMap, true);
    }

    @Override
    public void getAllTwins() {
        if (notConnected()) {
            return;
        }
        // The whole twin comes back later through TwinCallback, not as a return value.
        senderService.getTwins();
    }

    @Override
    public String getCpId() {
        return cpId;
    }

    @Override
    public void close() {
        if (edgeTimers != null) {
            // shutdownNow cancels the windows, so aggregates not yet sent stay unsent, and a later
            // reConnect doesn't restart the timers.
            edgeTimers.shutdownNow();
        }
        closeOldConnection();
    }

    @Override
    public void closeOldConnection() {
        if (senderService != null) {
            senderService.disconnect();
        }
    }

    @Override
    public void reConnect() {
        if (senderService != null) {
            senderService.disconnect();
            // connect reuses the existing MQTT client, subscribes again and publishes what was
            // stored offline.
            senderService.connect();
        }
    }

    @Override
    public void dispose() {
        close();
        if (senderService != null) {
            senderService.dispose();
        }
    }

    @Override
    public ArrayList<Attribute> getAttributeList() {
        return response.getAttributes();
    }

    @Override
    public String getAttributes() {
        try {
            return CommonFunc.getMapper().writeValueAsString(response.getAttributes());
        } catch (JsonProcessingException e) {
            CustomLogger.writeErrorLog(logger, "ERR_SD03", cpId, uniqueId, "Error in SDKClientManager.getAttributes() : " + e.getMessage());
            return null;
        }
    }

    @Override
    public List<Device> getDeviceList() {
        return response.getDevices();
    }
}
