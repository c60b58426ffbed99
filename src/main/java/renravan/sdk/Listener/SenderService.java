package renravan.sdk.Listener;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import renravan.sdk.common.CommonFunc;
import renravan.sdk.common.CustomLogger;
import renravan.sdk.dao.SDKOptions;
import renravan.sdk.dao.d2c.D2CResponse;
import renravan.sdk.dao.template.Protocol;
import renravan.sdk.service.SDKCallback;
import renravan.sdk.service.TwinCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the client's MQTT connection to the hub. Messages go to devices/{id}/messages, twin
 * reports to devices/{id}/twin/reported; commands and desired twin values that arrive are handed
 * to SDKCallback and TwinCallback. A message that can't be published is kept under
 * offline/{uniqueId}/ unless offline storage is disabled, and published again on every
 * connection.
 */
public class SenderService implements MqttCallbackExtended {

    private Logger logger = LoggerFactory.getLogger(SenderService.class);

    private String cpId;
    private String uniqueId;
    private Protocol protocol;
    private SDKCallback sdkCallback;
    private TwinCallback twinCallback;
    private SDKOptions sdkOptions;
    private MqttClient client;
    private File offlineDir;

    public SenderService(String cpId, String uniqueId, Protocol protocol, SDKCallback sdkCallback, TwinCallback twinCallback, SDKOptions sdkOptions) {
        this.cpId = cpId;
        this.uniqueId = uniqueId;
        this.protocol = protocol;
        this.sdkCallback = sdkCallback;
        this.twinCallback = twinCallback;
        this.sdkOptions = sdkOptions;
        // A relative path, resolved against the process's working directory, so clients with the
        // same uniqueId share files.
        this.offlineDir = new File("offline", uniqueId);
    }

    public SDKCallback getCallbackClass() {
        return sdkCallback;
    }

    /**
     * Connects with automatic reconnect, subscribes to the commands and twin/desired topics and
     * publishes what was stored offline. With a CA path it connects over TLS (see socketFactory).
     * A failure, or a certificate or key file that can't be read, is logged and leaves the client
     * unconnected.
     */
    public void connect() {
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            if (sdkOptions.getSSLCaPath() != null) {
                options.setSocketFactory(socketFactory());
            }
            // The client is built once, so reConnect reuses the same client, id and callback.
            if (client == null) {
                client = new MqttClient((sdkOptions.getSSLCaPath() != null ? "ssl://" : "tcp://") + protocol.getHost() + ":" + protocol.getPort(), protocol.getId(), new MemoryPersistence());
                client.setCallback(this);
            }
            // After a drop, Paho reconnects by itself and calls connectComplete with reconnect
            // true.
            options.setAutomaticReconnect(true);
            if (protocol.getUserName() != null) {
                options.setUserName(protocol.getUserName());
            }
            if (protocol.getPassword() != null) {
                options.setPassword(protocol.getPassword().toCharArray());
            }
            client.connect(options);
            CustomLogger.writeInfoLog(logger, "INFO_IN01", cpId, uniqueId);
            // The first connection is set up here on the caller's thread. connectComplete skips it
            // because reconnect is false, so subscribe and resend run once.
            onConnected();
        } catch (MqttException | IOException | GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException covers a key file whose body is not valid Base64.
            CustomLogger.writeErrorLog(logger, "ERR_IN02", cpId, uniqueId, "Error in SenderService.connect() : " + e.getMessage());
        }
    }

    /**
     * Trusts the CA certificate of the PEM file at getSSLCaPath() and, when getSSLCertPath() and
     * getSSLKeyPath() are set, presents that PEM certificate with its PEM PKCS#8 private key.
     */
    private SSLSocketFactory socketFactory() throws IOException, GeneralSecurityException {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // A keystore must be loaded, here empty, before entries can be set.
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", certificate(sdkOptions.getSSLCaPath()));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        KeyManager[] keyManagers = null;
        // With only one of the two paths, TLS runs without a client certificate.
        if (sdkOptions.getSSLCertPath() != null && sdkOptions.getSSLKeyPath() != null) {
            Certificate certificate = certificate(sdkOptions.getSSLCertPath());
            String pem = Files.readString(Path.of(sdkOptions.getSSLKeyPath()));
            // Drops every -----BEGIN/END ...----- line, and the MIME decoder skips line breaks.
            // The body must be PKCS#8, and the key algorithm is taken from the certificate.
            byte[] key = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", ""));
            KeyStore own = KeyStore.getInstance(KeyStore.getDefaultType());
            own.load(null, null);
            own.setKeyEntry("device", KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm()).generatePrivate(new PKCS8EncodedKeySpec(key)),
                    new char[0], new Certificate[]{certificate});
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The empty password must match the one used in setKeyEntry.
            keyManagerFactory.init(own, new char[0]);
            keyManagers = keyManagerFactory.getKeyManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate, and a null SecureRandom takes the default.
        context.init(keyManagers, trustManagers.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    private static Certificate certificate(String path) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(path)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /**
     * Ends the connection; a client that is not connected is left as it is.
     */
    public void disconnect() {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            CustomLogger.writeErrorLog(logger, "ERR_IN03", cpId, uniqueId, "Error in SenderService.disconnect() : " + e.getMessage());
        }
    }

    /**
     * Disconnects and frees the MQTT client; it is not used again.
     */
    public void dispose() {
        disconnect();
        try {
            if (client != null) {
                // Forces the close. The field is not cleared, so the same client object stays
                // referenced.
                client.close(true);
            }
        } catch (MqttException e) {
            CustomLogger.writeErrorLog(logger, "ERR_IN03", cpId, uniqueId, "Error in SenderService.dispose() : " + e.getMessage());
        }
    }

    /**
     * Publishes to twin/reported when isTwin is true, else to messages. A message that can't be
     * published is kept offline, twin reports excepted.
     */
    public void send(String message, boolean isTwin) {
        if (publish(topic(isTwin ? "twin/reported" : "messages"), message)) {
            return;
        }
        // A null setting counts as enabled. Twin reports are never stored.
        if (!isTwin && !Boolean.TRUE.equals(sdkOptions.getDisabledOfflineStorage())) {
            store(message);
        } else {
            CustomLogger.writeErrorLog(logger, "ERR_IN04", cpId, uniqueId, "Client is not connected, the message is not sent");
        }
    }

    /**
     * Asks the hub for the whole twin, which comes back on twin/desired.
     */
    public void getTwins() {
        if (!publish(topic("twin/get"), "")) {
            CustomLogger.writeErrorLog(logger, "ERR_IN04", cpId, uniqueId, "Client is not connected, the twin is not asked for");
        }
    }

    private String topic(String name) {
        return "devices/" + uniqueId + "/" + name;
    }

    private boolean publish(String topic, String message) {
        // Not connected is not an error here. send then falls through to storing.
        if (client == null || !client.isConnected()) {
            return false;
        }
        try {
            // QoS 1, not retained. The hub may receive a message more than once.
            client.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, false);
            return true;
        } catch (MqttException e) {
            CustomLogger.writeErrorLog(logger, "ERR_IN04", cpId, uniqueId, "Error in SenderService.publish() : " + e.getMessage());
            return false;
        }
    }

    private void onConnected() {
        try {
            client.subscribe(new String[]{topic("commands"), topic("twin/desired")}, new int[]{1, 1});
        } catch (MqttException e) {
            CustomLogger.writeErrorLog(logger, "ERR_IN02", cpId, uniqueId, "Error in SenderService.subscribe() : " + e.getMessage());
        }
        // Runs even when the subscribe failed, so stored messages still go out.
        publishStored();
    }

    /**
     * Appends the message as one line to the newest offline file. With availSpaceInMb above 0 a
     * file holds at most getSplittedFileSize KB, and a new file past fileCount deletes the oldest.
     */
    private synchronized void store(String message) {
        // The default ObjectMapper writes no raw newlines, so one line holds one message.
        byte[] line = (message + "\n").getBytes(StandardCharsets.UTF_8);
        List<File> files = offlineFiles();
        // maxKb 0 means no size limit and no file count limit, so one file keeps growing.
        double maxKb = sdkOptions.getAvailSpaceInMb() > 0 ? sdkOptions.getSplittedFileSize(cpId, uniqueId) : 0;
        File file = files.isEmpty() ? null : files.get(files.size() - 1);
        // For example, with maxKb 5 the limit is 5120 bytes: a 5100-byte file plus a 30-byte line
        // starts a new file.
        if (file == null || (maxKb > 0 && file.length() + line.length > maxKb * 1024)) {
            // Numbers only grow, so after 3.txt comes 4.txt even once 1.txt is gone.
            file = new File(offlineDir, (file == null ? 1 : fileNumber(file) + 1) + ".txt");
            files.add(file);
            // For example, with fileCount 3, files 2, 3 and 4 plus a new 5 delete 2.txt.
            while (maxKb > 0 && files.size() > sdkOptions.getFileCount()) {
                files.remove(0).delete();
            }
        }
        try {
            // The directory may not exist yet, before the first store or after every file was
            // deleted.
            offlineDir.mkdirs();
            Files.write(file.toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            CustomLogger.writeErrorLog(logger, "ERR_OS02", cpId, uniqueId, "Error in SenderService.store() : " + e.getMessage());
        }
    }

    /**
     * Publishes the stored messages in order and deletes each file once all its lines are sent.
     */
    private synchronized void publishStored() {
        try {
            for (File file : offlineFiles()) {
                for (String message : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!publish(topic("messages"), message)) {
                        // Stops at the first failure and keeps the whole file, so lines of it
                        // already sent go out again on the next connection.
                        return;
                    }
                }
                file.delete();
            }
        } catch (IOException e) {
            CustomLogger.writeErrorLog(logger, "ERR_OS03", cpId, uniqueId, "Error in SenderService.publishStored() : " + e.getMessage());
        }
    }

    private List<File> offlineFiles() {
        File[] files = offlineDir.listFiles();
        // listFiles gives null when the directory doesn't exist.
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        // Sorting by number puts 10.txt after 9.txt. A file name that isn't a number throws
        // NumberFormatException.
        list.sort(Comparator.comparingLong(this::fileNumber));
        return list;
    }

    private long fileNumber(File file) {
        return Long.parseLong(file.getName().replace(".txt", ""));
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // An automatic reconnect comes on Paho's callback thread, which must not wait for the
        // subscribe and publish calls.
        if (reconnect) {
            new Thread(this::onConnected).start();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        CustomLogger.writeErrorLog(logger, "ERR_IN05", cpId, uniqueId, "Connection lost : " + cause.getMessage());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void messageArrived(String topic, MqttMessage message) {
        try {
            // Anything else is twin/desired, read as a plain map.
            if (topic.endsWith("/commands")) {
                sdkCallback.deviceCallback(CommonFunc.getMapper().readValue(message.getPayload(), D2CResponse.class));
            } else {
                twinCallback.twinUpdateCallback(CommonFunc.getMapper().readValue(message.getPayload(), Map.class));
            }
        } catch (Exception e) {
            // Nothing is rethrown to Paho, which would otherwise close the connection.
            CustomLogger.writeErrorLog(logger, "ERR_IN06", cpId, uniqueId, "Error in SenderService.messageArrived() : " + e.getMessage());
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
