/*
 * Drives SDKClientManager for dev1 against the hub loaded from stubs/template.json. It covers data
 * and fault messages, acks, commands, twin reports and updates, template getters, reconnecting, a
 * refused sync and template checks. Published messages are read back with await on topics ending
 * in /messages and told apart by mt: 0 for data, 1 for faults, 5 for the ack. Commands and twin
 * results arrive on the shared callbacks queue.
 */
package renravan.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import renravan.sdk.dao.SDKOptions;
import renravan.sdk.dao.d2c.D2CResponse;
import renravan.sdk.dao.template.Device;

public class SDKClientManagerTest extends HubTestBase {

    private SDKClient client;

    @Before
    public void start() throws Exception {
        startHub("stubs/template.json");
        client = client("dev1", new SDKOptions());
    }

    @Test
    public void dataAndFaultsReachTheHubAndUnknownDevicesAreSkipped() throws Exception {
        // One call holds a reading for dev1 and one for devX, which the template doesn't know.
        client.sendData("[{\"uniqueId\":\"dev1\",\"time\":\"2026-12-12T10:00:00.000Z\",\"data\":{\"temp\":25,\"humidity\":3,\"gyro\":{\"x\":1,\"z\":2}}},"
                + "{\"uniqueId\":\"devX\",\"time\":\"2026-12-12T10:00:00.000Z\",\"data\":{\"temp\":25}}]");
        Map<String, Object> data = await("/messages", mt(0));
        // temp and gyro.x go out as data. humidity and gyro.z go into a type-1 message, and the
        // devX reading is dropped, leaving one entry in "d".
        assertEquals(Map.of("temp", 25, "gyro", Map.of("x", 1)), values(data, 0));
        assertEquals(1, ((List<?>) data.get("d")).size());
        // Each message carries the sdk block and the template's dtg.
        assertEquals(Map.of("l", "java", "v", "1.0", "e", "test"), data.get("sdk"));
        assertEquals("template-1", data.get("dtg"));
        assertEquals(Map.of("humidity", 3, "gyro", Map.of("z", 2)), values(await("/messages", mt(1)), 0));
    }

    @Test
    public void anAckReachesTheHub() throws Exception {
        // The ack body is passed as a string with type 5. It arrives parsed under "d", with
        // uniqueId at the top level.
        client.sendAck("{\"ackId\":\"a1\",\"st\":6}", 5);
        Map<String, Object> ack = await("/messages", mt(5));
        assertEquals(Map.of("ackId", "a1", "st", 6), ack.get("d"));
        assertEquals("dev1", ack.get("uniqueId"));
    }

    @Test
    public void aCommandReachesTheCallback() throws Exception {
        // A hub command reaches the callback as a D2CResponse, with its ack flag as the string
        // "true".
        hub.command("dev1", "fan on");
        D2CResponse command = (D2CResponse) callbacks.poll(10, TimeUnit.SECONDS);
        assertEquals("fan on", command.getD2cData().getCommand());
        assertEquals("true", command.getD2cData().getAck());
    }

    @Test
    public void twinIsReportedAskedForAndUpdated() throws Exception {
        client.updateTwin(Map.of("fw", "1.2"));
        client.getAllTwins();
        // After the report, getAllTwins hands back the desired and reported maps.
        assertEquals(Map.of("desired", Map.of(), "reported", Map.of("fw", "1.2")), callbacks.poll(10, TimeUnit.SECONDS));
        hub.desired("dev1", "mode", "eco");
        // A desired change arrives as a map of only the changed key.
        assertEquals(Map.of("mode", "eco"), callbacks.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void templateGetters() {
        assertEquals("cp1", client.getCpId());
        // Index 1 of the attribute list is the gyro object.
        assertEquals("gyro", client.getAttributeList().get(1).getParent());
        // getAttributes returns JSON text whose first attribute has an empty parent.
        assertTrue(client.getAttributes().startsWith("[{\"p\":\"\""));
        assertEquals("dev2", ((Device) client.getDeviceList().get(1)).getUniqueId());
    }

    @Test
    public void reConnectAfterCloseOldConnectionSendsAgain() throws Exception {
        // After closing and reopening the connection, data is published again.
        client.closeOldConnection();
        client.reConnect();
        client.sendData("[{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":30}}]");
        assertEquals(Map.of("temp", 30), values(await("/messages", mt(0)), 0));
    }

    @Test
    public void aRefusedSyncLeavesTheClientUnconnected() throws Exception {
        SDKClient refused = client("devX", new SDKOptions());
        // devX fails the sync, so it has no device list.
        assertNull(refused.getDeviceList());
        refused.sendData("[{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":11}}]");
        client.sendData("[{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":12}}]");
        // A publish of 11 by the refused client would be the first type-0 message, so receiving 12
        // shows it sent nothing.
        assertEquals(Map.of("temp", 12), values(await("/messages", mt(0)), 0));
    }

    @Test
    public void valuesAreCheckedAgainstTheTemplate() throws Exception {
        // Each reading becomes its own entry in "d", and the four readings split between one data
        // message and one fault message.
        client.sendData("[{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":10,\"status\":\"on\"}},"
                + "{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":99,\"status\":\"off\"}},"
                + "{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":51,\"status\":\"broken\"}},"
                + "{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":\"25\",\"status\":3,\"humidity\":1}}]");
        Map<String, Object> data = await("/messages", mt(0));
        assertEquals(Map.of("temp", 10, "status", "on"), values(data, 0));
        // The two readings that pass keep their order in the type-0 message.
        assertEquals(Map.of("temp", 99, "status", "off"), values(data, 1));
        Map<String, Object> faults = await("/messages", mt(1));
        // The whole failing reading goes to the fault message, with all of its values kept as
        // sent.
        assertEquals(Map.of("temp", 51, "status", "broken"), values(faults, 0));
        assertEquals(Map.of("temp", "25", "status", 3, "humidity", 1), values(faults, 1));
    }
}
