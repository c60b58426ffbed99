/*
 * Tests that getSDKToHubForAttribute builds a message of type 2 from the aggregate properties of
 * an SDKToHub's gateways. The edge helper builds one gateway for dev1 with a single
 * GatewayAttribute, whose properties were each fed 10 and then 30. The values helper writes the
 * result with the shared mapper and reads it back as plain maps, so the assertions check the JSON
 * shape. Top-level attributes are looked up by local name with an empty tag, and object attributes
 * by parent plus tag.
 */
package renravan.sdk.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import renravan.sdk.common.CommonFunc;

public class SDKToHubTest {

    /**
     * Each local name gets its own AggregateProperty with the same tag. The parent and
     * aggregateType go to the one GatewayAttribute that holds them all.
     */
    private SDKToHub edge(String parent, int aggregateType, String tag, String... localNames) {
        SDKToHub sdkToHub = new SDKToHub("t", 2, "dtg", new Sdk("java", "1.0", "test"));
        Gateway gateway = new Gateway("dev1", "2026-12-12T10:00:00.000Z");
        GatewayAttribute gatewayAttribute = new GatewayAttribute(parent, aggregateType);
        for (String localName : localNames) {
            AggregateProperty property = new AggregateProperty("dev1", localName, tag);
            property.addValue(10);
            property.addValue(30);
            gatewayAttribute.getProperties().add(property);
        }
        gateway.getEdgeGatewayAttributes().add(gatewayAttribute);
        sdkToHub.getGateways().add(gateway);
        return sdkToHub;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> values(SDKToHub sdkToHub) throws Exception {
        // Round-tripping through JSON is why the expected lists mix 10.0 with 2: the reader
        // returns the values as Double or Integer.
        Map<String, Object> json = CommonFunc.getMapper().readValue(CommonFunc.getMapper().writeValueAsString(sdkToHub), Map.class);
        Map<String, Object> gateway = ((List<Map<String, Object>>) json.get("d")).get(0);
        assertEquals(2, json.get("mt"));
        // Returns the first value map of the first gateway's "d" list.
        return ((List<Map<String, Object>>) gateway.get("d")).get(0);
    }

    @Test
    public void topLevelValueFollowsAggregateTypeAndIsSentOnce() throws Exception {
        SDKToHub sdkToHub = edge("", 63, "", "temp");
        // With aggregate type 63, the two values 10 and 30 give a six-entry list. A second request
        // returns null, so a built aggregate is handed out only once.
        assertEquals(Map.of("temp", List.of(10.0, 30.0, 40.0, 20.0, 2, 30.0)), values(sdkToHub.getSDKToHubForAttribute("temp", "")));
        assertNull(sdkToHub.getSDKToHubForAttribute("temp", ""));

        // Type 0 gives a two-entry list and type 9 a four-entry list, so the list content follows
        // the aggregate type.
        assertEquals(Map.of("temp", List.of(40.0, 2)), values(edge("", 0, "", "temp").getSDKToHubForAttribute("temp", "")));
        assertEquals(Map.of("temp", List.of(10.0, 40.0, 20.0, 2)), values(edge("", 9, "", "temp").getSDKToHubForAttribute("temp", "")));
    }

    @Test
    public void objectTakesAllItsPropertiesUnderItsParent() throws Exception {
        SDKToHub sdkToHub = edge("gyro", 34, "T1", "x", "y");
        // The lookup key is parent plus tag, here "gyro" + "T1" = "gyroT1". In the output, values
        // are nested under the parent and then under each local name.
        Map<String, Object> expected = Map.of("gyro", Map.of("x", List.of(30.0, 40.0, 2, 30.0), "y", List.of(30.0, 40.0, 2, 30.0)));
        assertEquals(expected, values(sdkToHub.getSDKToHubForAttribute("gyroT1", "T1")));

        SDKToHub twoDevices = edge("gyro", 34, "T1", "x");
        // Adds a second gateway taken from a separate edge call, so the aggregate has to cover two
        // devices.
        twoDevices.getGateways().add(edge("gyro", 34, "T1", "x").getGateways().get(0));
        // Property z has an empty tag and no values, and it is expected to be left out of the
        // output.
        twoDevices.getGateways().get(0).getEdgeGatewayAttributes().get(0).getProperties().add(new AggregateProperty("dev1", "z", ""));
        SDKToHub aggregate = twoDevices.getSDKToHubForAttribute("gyroT1", "T1");
        assertEquals(2, aggregate.getGateways().size());
        assertEquals(Map.of("gyro", Map.of("x", List.of(30.0, 40.0, 2, 30.0))), values(aggregate));
    }

    @Test
    public void nothingMatchingGivesNull() {
        // Each case gives null: an unknown local name, a tag that differs from the properties'
        // empty tag, and an object whose properties carry the empty tag instead of T1.
        assertNull(edge("", 63, "", "temp").getSDKToHubForAttribute("humidity", ""));
        assertNull(edge("", 63, "", "temp").getSDKToHubForAttribute("temp", "T1"));
        assertNull(edge("gyro", 63, "", "x").getSDKToHubForAttribute("gyroT1", "T1"));
    }
}
