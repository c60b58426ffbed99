/*
 * startHub picks free HTTP and MQTT ports, then starts a HubStandIn with the given template.
 * client() builds an SDKClientManager pointed at the hub's discovery URL, with both callbacks
 * feeding one queue. await reads "topic body" lines from hub.received until one matches or ten
 * seconds pass. Each test's teardown disposes every client, stops the hub and clears offline/dev1,
 * which startHub also clears beforehand.
 */
package renravan.sdk.service;

import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;

import hub.HubStandIn;
import renravan.sdk.common.CommonFunc;
import renravan.sdk.dao.SDKOptions;

/**
 * Starts the hub stand-in in-process on free ports and creates clients against it.
 */
public abstract class HubTestBase {

    /**
     * Replaced by each restartHub, so tests must read it after a restart, not cache it.
     */
    protected HubStandIn hub;
    protected String template;
    protected int httpPort;
    protected int mqttPort;
    /** 0 unless a test sets it before startHub: devices then connect over TLS. */
    protected int tlsPort;
    /** What the clients' SDKCallback and TwinCallback were handed, in order. */
    protected final BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
    private final List<SDKClient> clients = new ArrayList<>();

    protected void startHub(String template) throws Exception {
        deleteOffline();
        this.template = template;
        // Port 0 asks the OS for a free port. The sockets close at once so the hub can bind those
        // ports.
        try (ServerSocket http = new ServerSocket(0); ServerSocket mqtt = new ServerSocket(0)) {
            httpPort = http.getLocalPort();
            mqttPort = mqtt.getLocalPort();
        }
        // restartHub reuses the stored ports and tlsPort, so existing clients can reach the new
        // instance.
        restartHub();
    }

    protected void restartHub() throws Exception {
        // tlsPort must be set before this runs, as TlsTest does.
        hub = new HubStandIn(template, httpPort, mqttPort, tlsPort);
        hub.start();
    }

    @After
    public void stop() throws Exception {
        // Clients are disposed before the hub stops.
        clients.forEach(SDKClient::dispose);
        hub.stop();
        deleteOffline();
    }

    protected static File[] offlineFiles() {
        // listFiles returns null when the directory is missing, and that becomes an empty array.
        File[] files = new File("offline/dev1").listFiles();
        return files == null ? new File[0] : files;
    }

    private static void deleteOffline() {
        for (File file : offlineFiles()) {
            // A directory deletes only when it is empty, so files go first, then dev1, then
            // offline. Failed deletes are ignored.
            file.delete();
        }
        new File("offline/dev1").delete();
        new File("offline").delete();
    }

    protected SDKClient client(String uniqueId, SDKOptions options) {
        options.setDiscoveryUrl(hub.discoveryUrl());
        // callbacks::add serves as both the SDK and twin callback, so tests see all callbacks in
        // arrival order.
        SDKClient client = new SDKClientManager("cp1", uniqueId, callbacks::add, callbacks::add, options, "test");
        clients.add(client);
        return client;
    }

    /** The next message on a topic ending with topicEnd that matches, skipping others. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> await(String topicEnd, Predicate<Map<String, Object>> matches) throws Exception {
        // One deadline covers the whole wait, so skipping messages that don't match does not
        // extend it.
        long deadline = System.currentTimeMillis() + 10000;
        for (String line; (line = hub.received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            // Splitting at the first space only keeps any spaces in the JSON body.
            String[] topicAndBody = line.split(" ", 2);
            if (topicAndBody[0].endsWith(topicEnd)) {
                Map<String, Object> message = CommonFunc.getMapper().readValue(topicAndBody[1], Map.class);
                if (matches.test(message)) {
                    return message;
                }
            }
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail("no message on " + topicEnd + " matched");
        return null;
    }

    /** The values that a gateway of a message holds: the first map of its "d" list. */
    @SuppressWarnings("unchecked")
    protected static Object values(Map<String, Object> message, int gateway) {
        // The gateway index picks an entry of the message's "d" list.
        return ((List<Map<String, Object>>) ((List<Map<String, Object>>) message.get("d")).get(gateway).get("d")).get(0);
    }

    protected static Predicate<Map<String, Object>> mt(int msgType) {
        // Comparing through Integer.equals makes a missing mt, or one read as another type, fail
        // to match.
        return message -> Integer.valueOf(msgType).equals(message.get("mt"));
    }
}
