// The hub stand-in: a plain replacement of the cloud hub that the SDK talks to, for tests and
// tries on one machine; it is not the hub. It starts a Moquette MQTT broker on localhost, answers
// the sync call over HTTP with its template and, as an MQTT client of its own, prints what devices
// send, keeps their twins, and sends the commands and desired values typed on its standard input
// (shared/hub.md, section 7). With a TLS port, devices connect there with the certificates of
// stubs/certs/, a test CA of the stand-in's own.
package hub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import renravan.sdk.dao.template.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("unchecked")
public class HubStandIn {

    /** Every line printed for a message that a device sent: its topic, a space and its body. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Object> template;
    private final int httpPort;
    private final int mqttPort;
    private final int tlsPort;
    private final Map<String, Map<String, Map<String, Object>>> twins = new ConcurrentHashMap<>();
    private Server broker;
    private HttpServer http;
    private MqttClient client;

    /** A tlsPort of 0 means no TLS: devices connect to the plain MQTT port. */
    public HubStandIn(String templatePath, int httpPort, int mqttPort, int tlsPort) throws IOException {
        this.template = mapper.readValue(new File(templatePath), Map.class);
        this.httpPort = httpPort;
        this.mqttPort = mqttPort;
        this.tlsPort = tlsPort;
    }

    /** Arguments: template file (stubs/template.json), HTTP port (8080), MQTT port (1883), optional TLS port. */
    public static void main(String[] args) throws Exception {
        HubStandIn hub = new HubStandIn(args.length > 0 ? args[0] : "stubs/template.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? Integer.parseInt(args[2]) : 1883,
                args.length > 3 ? Integer.parseInt(args[3]) : 0);
        hub.start();
        System.out.println("Hub stand-in: discovery URL " + hub.discoveryUrl() + ", MQTT on localhost:" + hub.mqttPort
                + (hub.tlsPort > 0 ? ", devices over TLS on localhost:" + hub.tlsPort : ""));
        System.out.println("Type: command <uniqueId> <text>  |  desired <uniqueId> <key> <value>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].equals("command") && words.length >= 3) {
                hub.command(words[1], line.trim().split("\\s+", 3)[2]);
            } else if (words[0].equals("desired") && words.length == 4) {
                hub.desired(words[1], words[2], words[3]);
            } else if (!line.isBlank()) {
                System.out.println("Unknown line: " + line);
            }
        }
        hub.stop();
    }

    public String discoveryUrl() {
        return "http://localhost:" + httpPort + "/sync";
    }

    public void start() throws IOException, MqttException {
        Properties config = new Properties();
        config.setProperty("host", "localhost");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        if (tlsPort > 0) {
            config.setProperty("ssl_port", String.valueOf(tlsPort));
            config.setProperty("jks_path", "stubs/certs/hub.p12");
            config.setProperty("key_store_type", "pkcs12");
            config.setProperty("key_store_password", "hubstand");
            config.setProperty("key_manager_password", "hubstand");
            config.setProperty("need_client_auth", "true");
        }
        broker = new Server();
        broker.startServer(config);
        http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        http.createContext("/", this::sync);
        http.start();
        client = new MqttClient("tcp://localhost:" + mqttPort, "hub-stand-in", new MemoryPersistence());
        client.connect();
        for (String topic : List.of("devices/+/messages", "devices/+/twin/reported", "devices/+/twin/get")) {
            client.subscribe(topic, 1, this::arrived);
        }
    }

    public void stop() throws MqttException {
        client.disconnect();
        client.close();
        http.stop(0);
        broker.stopServer();
    }

    /** rc 6 for another cpId, rc 3 for a device the template doesn't hold, else the template and where to connect. */
    private void sync(HttpExchange exchange) throws IOException {
        Map<String, Object> request = mapper.readValue(exchange.getRequestBody(), Map.class);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!template.get("cpId").equals(request.get("cpId"))) {
            answer.put("rc", Response.CPID_NOT_FOUND);
        } else if (((List<Map<String, Object>>) template.get("d")).stream().noneMatch(d -> d.get("id").equals(request.get("uniqueId")))) {
            answer.put("rc", Response.DEVICE_NOT_FOUND);
        } else {
            answer.putAll(template);
            answer.put("rc", Response.OK);
            answer.put("p", Map.of("h", "localhost", "p", tlsPort > 0 ? tlsPort : mqttPort, "id", request.get("uniqueId")));
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void arrived(String topic, MqttMessage message) throws Exception {
        String body = new String(message.getPayload(), StandardCharsets.UTF_8);
        System.out.println(topic + " " + body);
        String uniqueId = topic.split("/")[1];
        if (topic.endsWith("/twin/reported")) {
            twin(uniqueId).get("reported").putAll(mapper.readValue(body, Map.class));
        } else if (topic.endsWith("/twin/get")) {
            publish("devices/" + uniqueId + "/twin/desired", twin(uniqueId));
        }
        received.add(topic + " " + body);
    }

    /** Sends a command that asks for an ack, with a fresh ackId. */
    public void command(String uniqueId, String text) throws Exception {
        Map<String, Object> data = Map.of("uniqueId", uniqueId, "command", text, "ack", "true", "ackId", UUID.randomUUID().toString());
        publish("devices/" + uniqueId + "/commands", Map.of("cmdType", "0x01", "data", data));
    }

    /** Stores a desired value in the device's twin and sends it to the device. */
    public void desired(String uniqueId, String key, String value) throws Exception {
        twin(uniqueId).get("desired").put(key, value);
        publish("devices/" + uniqueId + "/twin/desired", Map.of(key, value));
    }

    private Map<String, Map<String, Object>> twin(String uniqueId) {
        return twins.computeIfAbsent(uniqueId, id -> Map.of("desired", new ConcurrentHashMap<>(), "reported", new ConcurrentHashMap<>()));
    }

    private void publish(String topic, Object message) throws Exception {
        client.publish(topic, mapper.writeValueAsBytes(message), 1, false);
    }
}
