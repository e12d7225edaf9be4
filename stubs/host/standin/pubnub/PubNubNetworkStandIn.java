// Stand-in for the PubNub network: an HTTPS server on loopback speaking what the PubNub client 3.7.10 asks
// (v2 subscribe long poll, publish, time, leave, GCM push registration), relaying to subscribers and push.
package standin.pubnub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PubNubNetworkStandIn {

    public interface MessageListener {
        void onMessage(String channel, String jsonMessage);
    }

    public interface PushDelivery {
        void deliver(String gcmToken, Map<String, String> data);
    }

    static final String KEY_STORE = "stubs/host/standin/pubnub/server.p12";
    static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();
    private static final long LONG_POLL_MILLIS = 280_000;

    private static class Message {
        final long timetoken;
        final String channel;
        final String json;

        Message(long timetoken, String channel, String json) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.json = json;
        }
    }

    private final List<Message> messages = new ArrayList<>();
    private final Map<String, List<MessageListener>> listeners = new HashMap<>();
    private final Map<String, Set<String>> pushRegistrations = new HashMap<>();
    /** Client uuid -> channels of its latest long poll while it waits. */
    private final Map<String, List<String>> polling = new HashMap<>();
    private volatile PushDelivery pushDelivery;
    private long lastTimetoken = System.currentTimeMillis() * 10_000;
    private boolean stopped;
    private HttpsServer server;
    private ExecutorService executor;

    public PubNubNetworkStandIn start() {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** host:port the client is pointed at (setting renrinex.pubnub.origin). */
    public String getOrigin() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public void publish(String channel, String jsonMessage) {
        synchronized (this) {
            lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000);
            messages.add(new Message(lastTimetoken, channel, jsonMessage));
            notifyAll();
        }
        for (MessageListener listener : listenersOf(channel)) {
            listener.onMessage(channel, jsonMessage);
        }
        JsonElement parsed = JsonParser.parseString(jsonMessage);
        // Only the data object inside pn_gcm is handed to push delivery, and each value becomes a
        // string. PubNub's service forwards the whole pn_gcm payload to GCM, so other keys such as
        // notification are dropped here. A message whose pn_gcm has no data object sends no push
        // at all.
        JsonElement gcm = parsed.isJsonObject() ? parsed.getAsJsonObject().get("pn_gcm") : null;
        PushDelivery delivery = pushDelivery;
        if (delivery == null || gcm == null || !gcm.isJsonObject() || !gcm.getAsJsonObject().has("data")) {
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : gcm.getAsJsonObject().getAsJsonObject("data").entrySet()) {
            JsonElement value = field.getValue();
            data.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        for (String token : tokensOf(channel)) {
            delivery.deliver(token, data);
        }
    }

    public synchronized void addListener(String channel, MessageListener listener) {
        listeners.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void setPushDelivery(PushDelivery delivery) {
        pushDelivery = delivery;
    }

    /** GCM token -> channels it is registered on. */
    public synchronized Map<String, Set<String>> getPushRegistrations() {
        Map<String, Set<String>> copy = new HashMap<>();
        pushRegistrations.forEach((token, channels) -> copy.put(token, new LinkedHashSet<>(channels)));
        return copy;
    }

    /** True while a client's long poll on the channel waits, so a message published now reaches it. */
    public synchronized boolean isSubscribed(String channel) {
        return polling.values().stream().anyMatch(channels -> channels.contains(channel));
    }

    private synchronized List<MessageListener> listenersOf(String channel) {
        return listeners.getOrDefault(channel, new ArrayList<>());
    }

    private synchronized List<String> tokensOf(String channel) {
        List<String> tokens = new ArrayList<>();
        pushRegistrations.forEach((token, channels) -> {
            if (channels.contains(channel)) {
                tokens.add(token);
            }
        });
        return tokens;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = decode(path[i]);
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        String body;
        int status = 200;
        if (path.length == 6 && path[1].equals("v2") && path[2].equals("subscribe")) {
            body = subscribe(path[4].split(","), Long.parseLong(query.getOrDefault("tt", "0")), query.get("uuid"));
        } else if (path.length == 8 && path[1].equals("publish")) {
            publish(path[5], path[7]);
            body = "[1,\"Sent\",\"" + currentTimetoken() + "\"]";
        } else if (path.length >= 2 && path[1].equals("time")) {
            body = "[" + currentTimetoken() + "]";
        } else if (path.length == 7 && path[1].equals("v1") && path[2].equals("push") && path[5].equals("devices")) {
            register(path[6], query.get("add"), query.get("remove"));
            body = "[1,\"Modified Channels\"]";
        } else if (path.length >= 3 && path[1].equals("v2") && path[2].equals("presence")) {
            // Presence requests, such as leave or heartbeat, get a fixed OK here and change no
            // state, unlike PubNub's service, which tracks who is present. isSubscribed reflects
            // only long polls that are waiting at the moment.
            body = "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}";
        } else {
            status = 404;
            body = "{\"status\":404,\"message\":\"Not Found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized long currentTimetoken() {
        return lastTimetoken;
    }

    /** Long poll: answers at once for timetoken 0, else when a message newer than it arrives on a channel. */
    private synchronized String subscribe(String[] channels, long timetoken, String client) {
        List<String> wanted = Arrays.asList(channels);
        long deadline = System.currentTimeMillis() + LONG_POLL_MILLIS;
        List<Message> found = new ArrayList<>();
        polling.remove(client);
        if (timetoken != 0) {
            polling.put(client, wanted);
        }
        while (timetoken != 0 && !stopped) {
            for (Message m : messages) {
                if (m.timetoken > timetoken && wanted.contains(m.channel)) {
                    found.add(m);
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (!found.isEmpty() || left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (polling.get(client) == wanted) {
            polling.remove(client);
        }
        StringBuilder body = new StringBuilder("{\"t\":{\"t\":\"").append(lastTimetoken).append("\",\"r\":1},\"m\":[");
        for (int i = 0; i < found.size(); i++) {
            Message m = found.get(i);
            JsonObject envelope = new JsonObject();
            envelope.addProperty("c", m.channel);
            envelope.add("d", JsonParser.parseString(m.json));
            JsonObject published = new JsonObject();
            published.addProperty("t", String.valueOf(m.timetoken));
            published.addProperty("r", 1);
            envelope.add("p", published);
            body.append(i == 0 ? "" : ",").append(envelope);
        }
        return body.append("]}").toString();
    }

    private synchronized void register(String token, String add, String remove) {
        Set<String> channels = pushRegistrations.computeIfAbsent(token, t -> new LinkedHashSet<>());
        if (add != null) {
            channels.addAll(Arrays.asList(add.split(",")));
        }
        if (remove != null) {
            channels.removeAll(Arrays.asList(remove.split(",")));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
