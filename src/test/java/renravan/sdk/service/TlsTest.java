/*
 * Starts the hub with a TLS port. With CA, certificate and key paths set, a client publishes over
 * TLS. An unreadable CA or key file is logged to System.err, and the data goes to offline storage.
 */
package renravan.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import renravan.sdk.dao.SDKOptions;

public class TlsTest extends HubTestBase {

    private static final String DATA = "[{\"uniqueId\":\"dev1\",\"time\":\"t\",\"data\":{\"temp\":25}}]";

    @Before
    public void start() throws Exception {
        // The TLS port is picked before startHub because HubTestBase hands tlsPort to the hub at
        // construction.
        try (ServerSocket tls = new ServerSocket(0)) {
            tlsPort = tls.getLocalPort();
        }
        startHub("stubs/template.json");
    }

    @Test
    public void dataReachesTheHubOverTlsWithTheDeviceCertificate() throws Exception {
        SDKOptions options = new SDKOptions();
        options.setSSLCaPath("stubs/certs/ca.pem");
        options.setSSLCertPath("stubs/certs/device.pem");
        options.setSSLKeyPath("stubs/certs/device-key.pem");
        client("dev1", options).sendData(DATA);
        assertEquals(Map.of("temp", 25), values(await("/messages", mt(0)), 0));
    }

    @Test
    public void aCaOrKeyFileThatCantBeReadIsLoggedAndTheDataKeptOffline() throws Exception {
        // The key file holds plain text that is not PEM, and it is deleted when the JVM exits.
        Path notAKey = Files.writeString(Files.createTempFile("device-key", ".pem"), "hello");
        notAKey.toFile().deleteOnExit();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured to read the client's log and restored in finally, even if a
        // client throws.
        System.setErr(new PrintStream(log, true));
        try {
            SDKOptions options = new SDKOptions();
            // A CA path with no file behind it.
            options.setSSLCaPath("stubs/certs/none.pem");
            client("dev1", options).sendData(DATA);
            options = new SDKOptions();
            options.setSSLCaPath("stubs/certs/ca.pem");
            options.setSSLCertPath("stubs/certs/device.pem");
            options.setSSLKeyPath(notAKey.toString());
            client("dev1", options).sendData(DATA);
        } finally {
            System.setErr(err);
        }
        // The logged line carries the error code, cpId, uniqueId and the failing path.
        assertTrue(log.toString().contains("ERR_IN02 [cpId: cp1, uniqueId: dev1] Error in SenderService.connect() : stubs/certs/none.pem"));
        // Splitting gives three parts exactly when the phrase appears twice, once for each client.
        assertEquals(3, log.toString().split("Error in SenderService.connect\\(\\)").length);
        // Both failed sends end up as one line each in the same offline/dev1 file.
        assertEquals(2, Files.readAllLines(offlineFiles()[0].toPath()).size());
    }
}
