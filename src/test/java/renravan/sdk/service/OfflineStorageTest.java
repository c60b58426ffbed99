/*
 * Checks that data is written to files under offline/dev1 while the client cannot publish and is
 * resent after reConnect. With offline storage disabled, nothing is kept. Under a size limit, the
 * oldest files are dropped first.
 */
package renravan.sdk.service;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import renravan.sdk.dao.SDKOptions;

public class OfflineStorageTest extends HubTestBase {

    @Before
    public void start() throws Exception {
        startHub("stubs/template.json");
    }

    /**
     * Each temp is its own sendData call with one reading.
     */
    private static void send(SDKClient client, int... temps) throws Exception {
        for (int temp : temps) {
            client.sendData("[{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":" + temp + "}}]");
        }
    }

    private void assertReceived(int... temps) throws Exception {
        for (int temp : temps) {
            // Type-0 messages are awaited in order, so resent data must arrive in its send order.
            assertEquals(Map.of("temp", temp), values(await("/messages", mt(0)), 0));
        }
    }

    @Test
    public void dataSentWhileTheBrokerIsStoppedIsSentOnReconnect() throws Exception {
        SDKClient client = client("dev1", new SDKOptions());
        hub.stop();
        send(client, 11, 12);
        // Both readings go into a single file.
        assertEquals(1, offlineFiles().length);
        restartHub();
        client.reConnect();
        // Once the data is resent after reconnecting, the file is removed.
        assertEquals(0, offlineFiles().length);
        assertReceived(11, 12);
    }

    @Test
    public void nothingIsKeptWhenDisabled() throws Exception {
        SDKOptions options = new SDKOptions();
        options.setDisabledOfflineStorage(true);
        SDKClient client = client("dev1", options);
        // Drops the client's connection while the hub keeps running.
        client.closeOldConnection();
        send(client, 11);
        assertEquals(0, offlineFiles().length);
        client.reConnect();
        send(client, 12);
        // Reading 11 was lost, so only 12 arrives.
        assertReceived(12);
    }

    @Test
    public void theOldestMessagesAreDroppedFirst() throws Exception {
        SDKOptions options = new SDKOptions();
        // 0.0005 MB over 2 files is about 0.256 KB per file. Each reading ends up in its own file,
        // and the third pushes out 1.txt.
        options.setAvailSpaceInMb(0.0005);
        options.setFileCount(2);
        SDKClient client = client("dev1", options);
        client.closeOldConnection();
        send(client, 11, 12, 13);
        // Names are sorted because listFiles gives no order.
        assertEquals(List.of("2.txt", "3.txt"), List.of(offlineFiles()[0].getName(), offlineFiles()[1].getName()).stream().sorted().toList());
        client.reConnect();
        assertReceived(12, 13);
    }
}
