package example;

import renravan.sdk.common.CommonFunc;
import renravan.sdk.dao.SDKOptions;
import renravan.sdk.dao.d2c.D2CData;
import renravan.sdk.dao.d2c.D2CResponse;
import renravan.sdk.service.SDKCallback;
import renravan.sdk.service.SDKClient;
import renravan.sdk.service.SDKClientManager;
import renravan.sdk.service.TwinCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A short device application. Arguments: discovery URL, cpId, uniqueId, env and, optionally, the
 * CA, certificate and key paths for TLS. Each line typed in is sent with sendData, commands are
 * printed and acked, desired twin values are printed and reported back.
 */
public class DeviceApp implements SDKCallback, TwinCallback {

    private SDKClient client;

    public static void main(String[] args) throws Exception {
        DeviceApp app = new DeviceApp();
        SDKOptions options = new SDKOptions();
        options.setDiscoveryUrl(args[0]);
        // Indexes 4 to 6 are optional. Without a CA path the client connects over plain tcp, and
        // without both certificate and key it presents no client certificate.
        options.setSSLCaPath(args.length > 4 ? args[4] : null);
        options.setSSLCertPath(args.length > 5 ? args[5] : null);
        options.setSSLKeyPath(args.length > 6 ? args[6] : null);
        // args[3] is the env, and this object is both callbacks. The constructor syncs and
        // connects before it returns.
        app.client = new SDKClientManager(args[1], args[2], app, app, options, args[3]);
        System.out.println("Attributes: " + app.client.getAttributes());
        System.out.println("Devices: " + CommonFunc.getMapper().writeValueAsString(app.client.getDeviceList()));
        app.client.getAllTwins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Each non-blank line must be a JSON array of entries, because sendData reads it as a
        // List. End of input ends the loop.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                app.client.sendData(line);
            }
        }
        // Stops the edge timers and frees the MQTT client.
        app.client.dispose();
    }

    @Override
    public void deviceCallback(D2CResponse messageObj) {
        D2CData data = messageObj.getD2cData();
        System.out.println("Command for " + data.getUniqueId() + ": " + data.getCommand());
        try {
            // Comparing against the literal means a missing ack field sends nothing and throws
            // nothing.
            if ("true".equals(data.getAck())) {
                // sendAck parses this text back into a map, so it must be a JSON object.
                client.sendAck(CommonFunc.getMapper().writeValueAsString(Map.of("ackId", data.getAckId(), "st", 6, "msg", data.getCommand() + " done")), 5);
            }
        } catch (Exception e) {
            System.out.println("Ack not sent: " + e.getMessage());
        }
    }

    @Override
    public void twinUpdateCallback(Map<String, Object> twinMap) {
        System.out.println("Twin: " + twinMap);
        try {
            // A whole twin, from getAllTwins, is only printed; changed desired values are reported back.
            if (!twinMap.containsKey("desired")) {
                client.updateTwin(twinMap);
            }
        } catch (Exception e) {
            System.out.println("Twin not reported: " + e.getMessage());
        }
    }
}
