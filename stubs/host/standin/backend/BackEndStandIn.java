// Stand-in for the app's REST back end (in memory, on loopback): keeps what the app sends and answers
// the calls of its Retrofit interfaces, and serves the file links (images, recordings, readings) it hands out.
package standin.backend;

import static standin.backend.JsonStore.id;
import static standin.backend.JsonStore.str;
import static standin.backend.JsonStore.uuid;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class BackEndStandIn {

    /** Carries a message to a user's updates channel; the PubNub stand-in plugs in here. */
    public interface Publisher {
        void publish(String channel, String jsonMessage);
    }

    private static final String USERS = "users", LOCATIONS = "locations", DEVICES = "devices",
            SENSORS = "sensors", CONTACTS = "contacts", ALARMS = "alarms", ALERTS = "alerts";
    /** Fields only the server sets; a PUT's values for them are ignored. */
    private static final Set<String> SERVER_FIELDS = new HashSet<>(Arrays.asList("id", "unique_id",
            "user_id", "user_unique_id", "token", "password", "updates_channel", "locations", "devices",
            "sensors", "contacts", "alarms", "unique_contact_ordering", "device_token", "device_id",
            "device_unique_id", "location_id", "location_unique_id"));
    /** Path words that stand where an id would; any other third segment is an id. */
    private static final Set<String> WORDS = new HashSet<>(Arrays.asList("sign_in", "sign_out",
            "forgot_password", "all_resources", "geocode_postal", "order", "dismiss", "data"));
    private static final String LOCATION_DEFAULTS = "{\"temperature_unit\":\"f\",\"test_mode\":false,\"emergency_number\":\"911\","
            + "\"smoke_detector_count\":0,\"co_detector_count\":0,\"water_alarm_count\":0,"
            + "\"dual_detector_count\":0,\"water_alarm_enabled\":false,\"unique_contact_ordering\":[]}";
    private static final String[] SENSOR_DEFAULTS = {
            "{\"type\":\"Temperature\",\"name\":\"Temperature\",\"absolute_min\":0,\"absolute_max\":38,"
                    + "\"low_zone\":12.0,\"high_zone\":24.0,\"low_zone_enabled\":false,\"high_zone_enabled\":false,"
                    + "\"low_zone_disabled_value\":12.0,\"high_zone_disabled_value\":24.0}",
            "{\"type\":\"Humidity\",\"name\":\"Humidity\",\"absolute_min\":0,\"absolute_max\":95,"
                    + "\"low_zone\":30.0,\"high_zone\":60.0,\"low_zone_enabled\":false,\"high_zone_enabled\":false,"
                    + "\"low_zone_disabled_value\":30.0,\"high_zone_disabled_value\":60.0}"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("u-M-d");
    private static final Gson GSON = new Gson();

    private final JsonStore store = new JsonStore();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> postalCodes = new HashMap<>();
    /** Device unique id -> time (ms) -> readings entry; sensor unique id -> "above"/"below" while past a zone. */
    private final Map<String, TreeMap<Long, JsonObject>> readings = new HashMap<>();
    private final Map<String, String> pastZone = new HashMap<>();
    private final List<String> forgotPasswordRequests = new ArrayList<>();
    private final Set<String> refused = new HashSet<>();
    private final List<String[]> outbox = new ArrayList<>();
    private String failNextFile;
    private Publisher publisher = (channel, message) -> { };
    private HttpServer server;
    private ExecutorService executor;
    private volatile String baseUrl;

    public synchronized BackEndStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return this;
    }

    public BackEndStandIn start() throws IOException {
        return start(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- seeding and reading, for tests ----

    public synchronized void setPublisher(Publisher publisher) {
        this.publisher = publisher != null ? publisher : (channel, message) -> { };
    }

    /** Registers a user; the answer holds a signed-in "token" and the "unique_id". */
    public JsonObject addUser(String email, String password, String name) {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("password", password);
        params.addProperty("name", name);
        return locked(() -> register(params));
    }

    public JsonObject addLocation(String userToken, JsonObject fields) {
        return locked(() -> render(LOCATIONS, createLocation(auth(userToken), fields)));
    }

    public JsonObject addDevice(String userToken, String locationUniqueId, JsonObject fields) {
        JsonObject body = fields.deepCopy();
        body.addProperty("location_unique_id", locationUniqueId);
        return locked(() -> render(DEVICES, createDevice(auth(userToken), body)));
    }

    public JsonObject addContact(String userToken, String locationUniqueId, JsonObject fields) {
        JsonObject body = fields.deepCopy();
        body.addProperty("location_id", locationUniqueId);
        return locked(() -> render(CONTACTS, createContact(auth(userToken), body)));
    }

    /** An alarm heard by the device; a test alarm when its location is in test mode. */
    public JsonObject addAlarm(String deviceUniqueId, String sensorType, byte[] recording) {
        return locked(() -> createAlarm(need(store.find(DEVICES, deviceUniqueId)), sensorType, recording).deepCopy());
    }

    /** An alert on the device's sensors of the given "sensor_type" (all of them if none matches). */
    public JsonObject addAlert(String deviceUniqueId, JsonObject fields) {
        return locked(() -> createAlert(need(store.find(DEVICES, deviceUniqueId)), fields).deepCopy());
    }

    public synchronized void addPostalCode(String countryCode, String postalCode, String city, String region) {
        JsonObject geocode = new JsonObject();
        geocode.addProperty("city", city);
        geocode.addProperty("region", region);
        postalCodes.put(countryCode + ":" + postalCode, geocode);
    }

    /** Calls the back end refuses (500) from now on, by route as "PUT locations/*"; none clears. */
    public synchronized void refuse(String... routes) {
        refused.clear();
        refused.addAll(Arrays.asList(routes));
    }

    /** The next file fetched whose key starts so (e.g. "alarms/") answers 503, as storage out of reach would. */
    public synchronized void failNextFile(String keyStart) {
        failNextFile = keyStart;
    }

    /**
     * A reading the device reports ("Temperature" in °C, "Humidity" in %) taken at a time (ms): it goes
     * into the device's readings file of that (UTC) day; past an enabled zone of its sensor it makes an alert.
     */
    public void addReading(String deviceUniqueId, String type, float value, long timeMillis) {
        locked(() -> {
            createReading(need(store.find(DEVICES, deviceUniqueId)), type, value, timeMillis);
            return null;
        });
    }

    /** Sets fields (e.g. "high_zone", "high_zone_enabled") of the device's sensor of the given type. */
    public void setSensor(String deviceUniqueId, String type, JsonObject fields) {
        locked(() -> {
            for (JsonObject sensor : store.where(SENSORS, "device_unique_id", uuid(need(store.find(DEVICES, deviceUniqueId))))) {
                if (type.equals(str(sensor, "type"))) JsonStore.merge(sensor, fields, SERVER_FIELDS);
            }
            return null;
        });
    }

    /** Stores a contact's photo at the link the contact's image calls hand out. */
    public synchronized void addContactImage(String contactUniqueId, byte[] bytes) {
        files.put("contacts/" + contactUniqueId + "/image", bytes.clone());
    }

    /** Tells the device owner's updates channel that the device was soft reset. */
    public void softReset(String deviceUniqueId) {
        locked(() -> {
            JsonObject device = need(store.find(DEVICES, deviceUniqueId));
            publish(str(device, "user_unique_id"), message("soft-reset", "device_unique_id", deviceUniqueId));
            return null;
        });
    }

    /** Deletes a device, as another phone of its owner would. */
    public void deleteDevice(String deviceUniqueId) {
        locked(() -> {
            JsonObject device = need(store.find(DEVICES, deviceUniqueId));
            deleteDevice(device);
            publish(str(device, "user_unique_id"), config(DEVICES));
            return null;
        });
    }

    public List<JsonObject> getUsers() { return all(USERS); }
    public List<JsonObject> getLocations() { return all(LOCATIONS); }
    public List<JsonObject> getDevices() { return all(DEVICES); }
    public List<JsonObject> getSensors() { return all(SENSORS); }
    public List<JsonObject> getContacts() { return all(CONTACTS); }
    public List<JsonObject> getAlarms() { return all(ALARMS); }
    public List<JsonObject> getAlerts() { return all(ALERTS); }

    public synchronized List<String> getForgotPasswordRequests() {
        return new ArrayList<>(forgotPasswordRequests);
    }

    /** Bytes stored at a link handed out (or at its key), or null. */
    public synchronized byte[] getFile(String url) {
        byte[] bytes = files.get(url.contains("files/") ? url.substring(url.indexOf("files/") + 6) : url);
        return bytes == null ? null : bytes.clone();
    }

    // ---- HTTP ----

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;
        final String etag;

        Reply(int code, byte[] body, String type, String etag) {
            this.code = code;
            this.body = body;
            this.type = type;
            this.etag = etag;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String token = ex.getRequestHeaders().getFirst("X-Api-Auth-Token");
            synchronized (this) {
                reply = path.startsWith("/files/")
                        ? file(method, path.substring(7), body, ex.getRequestHeaders().getFirst("If-None-Match"))
                        : api(method, path, query, token, new String(body, StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e));
        }
        flush();
        if (reply.etag != null) ex.getResponseHeaders().set("ETag", reply.etag);
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply api(String method, String path, Map<String, String> q, String token, String text) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/+");
        if (s.length < 2 || !s[0].equals("api")) throw new Fail(404, "no such call " + path);
        StringBuilder route = new StringBuilder(method).append(' ').append(s[1]);
        for (int i = 2; i < s.length; i++) route.append('/').append(i == 2 && !WORDS.contains(s[i]) ? "*" : s[i]);
        String r = route.toString(), id = s.length > 2 ? s[2] : null;
        if (refused.contains(r)) throw new Fail(500, "refused " + r);
        switch (r) {
            case "POST users": return json(register(obj(text)));
            case "POST users/sign_in": return json(signIn(obj(text)));
            case "POST users/forgot_password": return forgotPassword(obj(text));
            default: break;
        }
        JsonObject user = auth(token);
        String uid = uuid(user);
        switch (r) {
            case "DELETE users/sign_out":
                tokens.remove(token);
                return ok();
            case "GET users/all_resources": {
                JsonObject u = userJson(user, token), all = new JsonObject();
                u.add("locations", render(LOCATIONS, store.where(LOCATIONS, "user_unique_id", uid)));
                all.add("user", u);
                return json(all);
            }
            case "GET users/*":
                return json(userJson(self(user, id), token));
            case "PUT users/*":
            case "POST users/*/update":
                updateUser(self(user, id), obj(text));
                return r.startsWith("PUT") ? json(userJson(user, token)) : ok();
            case "PUT users/*/update_password": {
                JsonObject b = obj(text);
                String newPassword = str(b, "new_password");
                if (!str(self(user, id), "password").equals(str(b, "old_password"))) throw new Fail(400, "wrong password");
                if (newPassword == null || newPassword.isEmpty()) throw new Fail(400, "no new password");
                user.addProperty("password", newPassword);
                return ok();
            }
            case "GET users/*/image":
                return link("retrieval_url", "users/" + uuid(self(user, id)) + "/image");
            case "POST users/*/image":
                return link("target_url", "users/" + uuid(self(user, id)) + "/image");
            case "GET users/*/alarms":
                return json(page(history(ALARMS, uuid(self(user, id)), q.get("active")), q));
            case "GET users/*/alerts":
                return json(page(history(ALERTS, uuid(self(user, id)), null), q));

            case "POST locations":
                return json(render(LOCATIONS, createLocation(user, obj(text))));
            case "GET locations": {
                List<JsonObject> locations = new ArrayList<>();
                for (JsonObject l : store.where(LOCATIONS, "user_unique_id", uid)) locations.add(render(LOCATIONS, l));
                return json(page(locations, q));
            }
            case "GET locations/geocode_postal": {
                String country = q.get("country_code") != null ? q.get("country_code") : "US";
                JsonObject geocode = postalCodes.get(country + ":" + q.get("postal_code"));
                if (geocode == null) throw new Fail(404, "unknown postal code");
                return json(geocode);
            }
            case "GET locations/*":
                return json(render(LOCATIONS, owned(LOCATIONS, id, user)));
            case "PUT locations/*":
            case "POST locations/*/update": {
                JsonObject location = owned(LOCATIONS, id, user);
                JsonStore.merge(location, obj(text), SERVER_FIELDS);
                publish(uid, config(LOCATIONS));
                return r.startsWith("PUT") ? json(render(LOCATIONS, location)) : ok();
            }
            case "DELETE locations/*":
                return json(deleteLocation(owned(LOCATIONS, id, user)));
            case "GET locations/*/image":
                return link("retrieval_url", "locations/" + uuid(owned(LOCATIONS, id, user)) + "/image");
            case "POST locations/*/image":
                return link("target_url", "locations/" + uuid(owned(LOCATIONS, id, user)) + "/image");
            case "POST locations/*/test_for_alarms": {
                JsonObject location = owned(LOCATIONS, id, user);
                location.addProperty("test_mode", Boolean.parseBoolean(q.get("enabled")));
                return json(render(LOCATIONS, location));
            }

            case "POST devices": {
                JsonObject device = createDevice(user, obj(text)), answer = render(DEVICES, device);
                answer.addProperty("device_id", id(device));
                answer.addProperty("device_unique_id", uuid(device));
                return json(answer);
            }
            case "GET devices":
                return json(page(q.get("location_id") == null ? store.where(DEVICES, "user_unique_id", uid)
                        : store.where(DEVICES, "location_unique_id", uuid(owned(LOCATIONS, q.get("location_id"), user))), q));
            case "GET devices/*":
                return json(render(DEVICES, owned(DEVICES, id, user)));
            case "PUT devices/*": {
                JsonObject device = owned(DEVICES, id, user), b = obj(text);
                place(device, b, user);
                JsonStore.merge(device, b, SERVER_FIELDS);
                publish(uid, config(DEVICES));
                return json(render(DEVICES, device));
            }
            case "DELETE devices/*": {
                JsonObject device = owned(DEVICES, id, user), answer = render(DEVICES, device);
                deleteDevice(device);
                publish(uid, config(DEVICES));
                return json(answer);
            }

            case "GET sensors":
                return json(render(SENSORS, store.where(SENSORS, "device_unique_id", uuid(owned(DEVICES, q.get("device_id"), user)))));
            case "PUT sensors/*": {
                JsonObject sensor = owned(SENSORS, id, user);
                JsonStore.merge(sensor, obj(text), SERVER_FIELDS);
                return json(sensor.deepCopy());
            }

            case "POST contacts":
                return json(render(CONTACTS, createContact(user, obj(text))));
            case "GET contacts":
                return json(page(contactsOf(owned(LOCATIONS, q.get("location_id"), user)), q));
            case "PUT contacts/order": {
                JsonObject b = obj(text), location = owned(LOCATIONS, str(b, "location_id"), user);
                JsonArray ordering = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("ordering")) {
                    JsonObject contact = store.find(CONTACTS, e.getAsString());
                    if (contact != null && uuid(location).equals(str(contact, "location_unique_id"))) ordering.add(uuid(contact));
                }
                for (JsonObject contact : store.where(CONTACTS, "location_unique_id", uuid(location))) {
                    if (!ordering.contains(contact.get("unique_id"))) ordering.add(uuid(contact));
                }
                location.add("unique_contact_ordering", ordering);
                publish(uid, config(CONTACTS));
                return ok();
            }
            case "GET contacts/*":
                return json(render(CONTACTS, owned(CONTACTS, id, user)));
            case "PUT contacts/*": {
                JsonObject contact = owned(CONTACTS, id, user), b = obj(text);
                if (str(b, "location_id") != null) moveContact(contact, owned(LOCATIONS, str(b, "location_id"), user));
                JsonStore.merge(contact, b, SERVER_FIELDS);
                contact.addProperty("phone", phone(str(contact, "phone")));
                publish(uid, config(CONTACTS));
                return json(render(CONTACTS, contact));
            }
            case "DELETE contacts/*": {
                JsonObject contact = owned(CONTACTS, id, user), answer = render(CONTACTS, contact);
                deleteContact(contact);
                publish(uid, config(CONTACTS));
                return json(answer);
            }
            case "GET contacts/*/image":
                return link("retrieval_url", "contacts/" + uuid(owned(CONTACTS, id, user)) + "/image");
            case "POST contacts/*/image":
                return link("target_url", "contacts/" + uuid(owned(CONTACTS, id, user)) + "/image");

            case "POST alarms/*/dismiss": {
                JsonObject alarm = owned(ALARMS, id, user);
                alarm.addProperty("state", "deactivated");
                alarm.addProperty("confirmed", String.valueOf(Boolean.parseBoolean(q.get("user_confirmed"))));
                alarm.addProperty("confirmed_by_type", "user");
                alarm.addProperty("confirmed_by_unique_id", uid);
                alarm.addProperty("updated_at", now());
                publish(uid, message("alarm-dismissed", "alarm", id(alarm), "alarm_unique_id", uuid(alarm)));
                return json(alarm.deepCopy());
            }
            case "GET alarms/*":
                return json(owned(ALARMS, id, user).deepCopy());
            case "POST alerts/dismiss":
                for (JsonElement e : obj(text).getAsJsonArray("ids")) {
                    JsonObject alert = store.find(ALERTS, e.getAsString());
                    if (alert == null || !uid.equals(str(alert, "user_unique_id"))) continue;
                    alert.addProperty("read", true);
                    alert.addProperty("dismissed_at", Instant.now().toString());
                    alert.addProperty("dismissed_method", q.get("dismissed_method"));
                    alert.addProperty("updated_at", now());
                    publish(uid, message("alert-dismissed", "alert_unique_id", uuid(alert)));
                }
                return ok();
            case "GET alerts/*":
                return json(owned(ALERTS, id, user).deepCopy());

            case "GET storage/data": {
                JsonObject device = owned(DEVICES, q.get("device_id"), user);
                LocalDate from = q.get("start_date_utc") == null ? LocalDate.MIN : LocalDate.parse(q.get("start_date_utc"), DAY);
                LocalDate to = q.get("end_date_utc") == null ? LocalDate.MAX : LocalDate.parse(q.get("end_date_utc"), DAY);
                JsonArray urls = new JsonArray();
                readings.getOrDefault(uuid(device), new TreeMap<>()).keySet().stream().map(BackEndStandIn::day).distinct()
                        .filter(day -> !day.isBefore(from) && !day.isAfter(to)).forEach(day -> urls.add(fileUrl(readingsKey(device, day))));
                return json(urls);
            }
            default:
                throw new Fail(404, "no such call " + r);
        }
    }

    /** The links handed out: PUT or POST stores the bytes, GET serves them with their ETag. */
    private Reply file(String method, String key, byte[] body, String ifNoneMatch) {
        if (method.equals("PUT") || method.equals("POST")) {
            files.put(key, body);
            return new Reply(200, new byte[0], null, etag(body));
        }
        if (!method.equals("GET")) return new Reply(405, new byte[0], null, null);
        if (failNextFile != null && key.startsWith(failNextFile)) {
            failNextFile = null;
            return new Reply(503, new byte[0], null, null);
        }
        byte[] bytes = files.get(key);
        if (bytes == null) return new Reply(404, new byte[0], null, null);
        String tag = etag(bytes);
        if (tag.equals(ifNoneMatch)) return new Reply(304, new byte[0], null, tag);
        return new Reply(200, bytes, "application/octet-stream", tag);
    }

    // ---- what the calls do ----

    private JsonObject register(JsonObject b) {
        String email = str(b, "email"), password = str(b, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) throw new Fail(400, "email and password needed");
        if (userByEmail(email) != null) throw new Fail(400, "email already registered");
        JsonObject user = store.create(USERS, new JsonObject());
        JsonStore.merge(user, b, SERVER_FIELDS);
        user.addProperty("password", password);
        user.addProperty("updates_channel", "updates-" + uuid(user));
        return userJson(user, newToken(user));
    }

    private JsonObject signIn(JsonObject b) {
        JsonObject user = userByEmail(String.valueOf(str(b, "email")));
        if (user == null || !str(user, "password").equals(str(b, "password"))) throw new Fail(400, "invalid email or password");
        return userJson(user, newToken(user));
    }

    private Reply forgotPassword(JsonObject b) {
        String email = str(b, "email");
        forgotPasswordRequests.add(email);
        if (email == null || userByEmail(email) == null) throw new Fail(404, "unknown email");
        return ok();
    }

    private void updateUser(JsonObject user, JsonObject b) {
        JsonObject other = str(b, "email") == null ? null : userByEmail(str(b, "email"));
        if (other != null && other != user) throw new Fail(400, "email already registered");
        JsonStore.merge(user, b, SERVER_FIELDS);
        publish(uuid(user), config(USERS));
    }

    private JsonObject createLocation(JsonObject user, JsonObject b) {
        JsonObject location = store.create(LOCATIONS, JsonParser.parseString(LOCATION_DEFAULTS).getAsJsonObject());
        location.addProperty("user_id", id(user));
        location.addProperty("user_unique_id", uuid(user));
        JsonStore.merge(location, b, SERVER_FIELDS);
        publish(uuid(user), config(LOCATIONS));
        return location;
    }

    private JsonObject deleteLocation(JsonObject location) {
        JsonObject answer = render(LOCATIONS, location);
        for (JsonObject device : store.where(DEVICES, "location_unique_id", uuid(location))) deleteDevice(device);
        for (JsonObject contact : store.where(CONTACTS, "location_unique_id", uuid(location))) deleteContact(contact);
        files.remove("locations/" + uuid(location) + "/image");
        store.remove(LOCATIONS, location);
        publish(str(location, "user_unique_id"), config(LOCATIONS));
        return answer;
    }

    private JsonObject createDevice(JsonObject user, JsonObject b) {
        JsonObject device = store.create(DEVICES, new JsonObject());
        device.addProperty("user_unique_id", uuid(user));
        device.addProperty("device_token", UUID.randomUUID().toString().replace("-", ""));
        device.addProperty("channel", "device-" + uuid(device));
        // A new device's night light: white at full brightness.
        device.addProperty("color_hue", 0.0);
        device.addProperty("color_saturation", 0.0);
        device.addProperty("color_value", 1.0);
        place(device, b, user);
        JsonStore.merge(device, b, SERVER_FIELDS);
        for (String defaults : SENSOR_DEFAULTS) {
            JsonObject sensor = store.create(SENSORS, JsonParser.parseString(defaults).getAsJsonObject());
            sensor.addProperty("device_id", id(device));
            sensor.addProperty("device_unique_id", uuid(device));
            sensor.addProperty("user_unique_id", uuid(user));
        }
        publish(uuid(user), config(DEVICES));
        return device;
    }

    /** Puts the device in the location the body names by unique id or id, if it names one. */
    private void place(JsonObject device, JsonObject b, JsonObject user) {
        String named = str(b, "location_unique_id") != null ? str(b, "location_unique_id") : str(b, "location_id");
        if (named == null) return;
        JsonObject location = owned(LOCATIONS, named, user);
        device.addProperty("location_id", id(location));
        device.addProperty("location_unique_id", uuid(location));
    }

    private void deleteDevice(JsonObject device) {
        for (JsonObject sensor : store.where(SENSORS, "device_unique_id", uuid(device))) store.remove(SENSORS, sensor);
        for (long time : readings.getOrDefault(uuid(device), new TreeMap<>()).keySet()) files.remove(readingsKey(device, day(time)));
        readings.remove(uuid(device));
        store.remove(DEVICES, device);
    }

    private JsonObject createContact(JsonObject user, JsonObject b) {
        JsonObject location = owned(LOCATIONS, String.valueOf(str(b, "location_id")), user);
        JsonObject contact = store.create(CONTACTS, JsonParser.parseString("{\"confirmed_state\":\"pending\",\"confirmed\":false}").getAsJsonObject());
        contact.addProperty("user_unique_id", uuid(user));
        moveContact(contact, location);
        JsonStore.merge(contact, b, SERVER_FIELDS);
        contact.addProperty("phone", phone(str(contact, "phone")));
        publish(uuid(user), config(CONTACTS));
        return contact;
    }

    private void moveContact(JsonObject contact, JsonObject location) {
        if (uuid(location).equals(str(contact, "location_unique_id"))) return;
        removeFromOrdering(contact);
        contact.addProperty("location_id", id(location));
        contact.addProperty("location_unique_id", uuid(location));
        location.getAsJsonArray("unique_contact_ordering").add(uuid(contact));
    }

    private void deleteContact(JsonObject contact) {
        removeFromOrdering(contact);
        files.remove("contacts/" + uuid(contact) + "/image");
        store.remove(CONTACTS, contact);
    }

    private void removeFromOrdering(JsonObject contact) {
        JsonObject location = str(contact, "location_unique_id") == null ? null : store.find(LOCATIONS, str(contact, "location_unique_id"));
        if (location != null) location.getAsJsonArray("unique_contact_ordering").remove(contact.get("unique_id"));
    }

    /** The location's contacts in its unique_contact_ordering. */
    private List<JsonObject> contactsOf(JsonObject location) {
        List<JsonObject> contacts = store.where(CONTACTS, "location_unique_id", uuid(location));
        JsonArray ordering = location.getAsJsonArray("unique_contact_ordering");
        contacts.sort(Comparator.comparingInt(c -> {
            int i = ordering.asList().indexOf(c.get("unique_id"));
            return i < 0 ? Integer.MAX_VALUE : i;
        }));
        return contacts;
    }

    private JsonObject createAlarm(JsonObject device, String sensorType, byte[] recording) {
        JsonObject location = str(device, "location_unique_id") == null ? null : store.find(LOCATIONS, str(device, "location_unique_id"));
        boolean test = location != null && location.has("test_mode") && location.get("test_mode").getAsBoolean();
        JsonObject alarm = store.create(ALARMS, new JsonObject());
        alarm.addProperty("created_at", now());
        alarm.addProperty("updated_at", now());
        alarm.addProperty("state", "active");
        alarm.addProperty("sensor_type", sensorType);
        alarm.add("called_contacts", new JsonArray());
        alarm.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
        alarm.addProperty("is_test", test);
        JsonArray devices = new JsonArray();
        devices.add(uuid(device));
        alarm.add("unique_device_ids", devices);
        alarm.addProperty("user_unique_id", str(device, "user_unique_id"));
        alarm.addProperty("location_unique_id", str(device, "location_unique_id"));
        if (recording != null) {
            String key = "alarms/" + uuid(alarm) + "/recording.wav";
            files.put(key, recording.clone());
            alarm.addProperty("storage_url", fileUrl(key));
        }
        publish(str(device, "user_unique_id"), test
                ? message("test-alarm-trigger", "sensor_type", sensorType, "alarm", id(alarm), "alarm_unique_id", uuid(alarm))
                : push(message("alarm-trigger", "alarmId", id(alarm), "deviceId", id(device), "alarm_unique_id", uuid(alarm), "sensor_type", sensorType),
                        str(device, "name") + " heard a " + sensorType + " alarm", "push_type", 1, "alarm_unique_id", uuid(alarm),
                        "sensor_type", sensorType, "device", id(device), "alarm", id(alarm)));
        return alarm;
    }

    private JsonObject createAlert(JsonObject device, JsonObject fields) {
        JsonObject alert = store.create(ALERTS, JsonParser.parseString("{\"read\":false,\"severity\":1}").getAsJsonObject());
        JsonStore.merge(alert, fields, SERVER_FIELDS);
        alert.addProperty("created_at", now());
        alert.addProperty("updated_at", now());
        alert.addProperty("time", now());
        alert.addProperty("user_unique_id", str(device, "user_unique_id"));
        List<JsonObject> sensors = store.where(SENSORS, "device_unique_id", uuid(device));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject sensor : sensors) {
            if (String.valueOf(str(sensor, "type")).equals(str(alert, "sensor_type"))) matching.add(sensor);
        }
        JsonObject data = new JsonObject();
        JsonArray ids = new JsonArray(), uuids = new JsonArray();
        for (JsonObject sensor : matching.isEmpty() ? sensors : matching) {
            ids.add(id(sensor));
            uuids.add(uuid(sensor));
        }
        data.addProperty("device_id", id(device));
        data.addProperty("device_unique_id", uuid(device));
        data.add("sensors", ids);
        data.add("sensor_unique_ids", uuids);
        alert.add("data", data);
        String summary = str(alert, "message") != null ? str(alert, "message") : str(device, "name") + " is " + str(alert, "alert_type");
        publish(str(device, "user_unique_id"), push(message("alert-trigger", "alert_unique_id", uuid(alert)), summary, "push_type", 2,
                "alert_unique_id", uuid(alert), "alert_type", str(alert, "alert_type"), "sensor_type", str(alert, "sensor_type"), "device", id(device)));
        return alert;
    }

    /**
     * Enters the reading into the entry at its time, which carries the other value on from the entry
     * before; rewrites that day's file in lines of up to ten entries: {"0":"{\"timestamp\":…,
     * \"calibratedTMP\":…,\"calibratedHUM\":…}","1":…}.
     */
    private void createReading(JsonObject device, String type, float value, long time) {
        TreeMap<Long, JsonObject> entries = readings.computeIfAbsent(uuid(device), k -> new TreeMap<>());
        Map.Entry<Long, JsonObject> before = entries.floorEntry(time);
        JsonObject entry = before == null ? new JsonObject() : before.getValue().deepCopy();
        entry.addProperty("timestamp", time);
        entry.addProperty(type.equals("Temperature") ? "calibratedTMP" : "calibratedHUM", value);
        entries.put(time, entry);
        StringBuilder file = new StringBuilder();
        JsonObject line = new JsonObject();
        for (JsonObject e : entries.values()) {
            if (!day(e.get("timestamp").getAsLong()).equals(day(time))) continue;
            line.addProperty(String.valueOf(line.size()), e.toString());
            if (line.size() == 10) {
                file.append(line).append('\n');
                line = new JsonObject();
            }
        }
        if (line.size() > 0) file.append(line).append('\n');
        files.put(readingsKey(device, day(time)), file.toString().getBytes(StandardCharsets.UTF_8));
        for (JsonObject sensor : store.where(SENSORS, "device_unique_id", uuid(device))) {
            if (!type.equals(str(sensor, "type"))) continue;
            String past = zoneOn(sensor, "high_zone") && value > sensor.get("high_zone").getAsDouble() ? "above"
                    : zoneOn(sensor, "low_zone") && value < sensor.get("low_zone").getAsDouble() ? "below" : null;
            if (past == null) pastZone.remove(uuid(sensor));
            else if (!past.equals(pastZone.put(uuid(sensor), past))) createAlert(device, thresholdAlert(device, sensor, past));
        }
    }

    private static boolean zoneOn(JsonObject sensor, String zone) {
        return sensor.has(zone + "_enabled") && sensor.get(zone + "_enabled").getAsBoolean() && sensor.has(zone);
    }

    /** E.g. "Kitchen has detected a temperature level above 75." in the location's temperature unit. */
    private JsonObject thresholdAlert(JsonObject device, JsonObject sensor, String past) {
        double zone = sensor.get(past.equals("above") ? "high_zone" : "low_zone").getAsDouble();
        JsonObject location = str(device, "location_unique_id") == null ? null : store.find(LOCATIONS, str(device, "location_unique_id"));
        if (str(sensor, "type").equals("Temperature") && location != null && "f".equalsIgnoreCase(str(location, "temperature_unit"))) {
            zone = zone * 9 / 5 + 32;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("alert_type", past + "_threshold");
        fields.addProperty("sensor_type", str(sensor, "type"));
        fields.addProperty("message", str(device, "name") + " has detected a " + str(sensor, "type").toLowerCase()
                + " level " + past + " " + Math.round(zone) + ".");
        return fields;
    }

    /** A user's alarms or alerts, newest first; "active" yes/no filters alarms by state. */
    private List<JsonObject> history(String kind, String userUuid, String active) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : store.where(kind, "user_unique_id", userUuid)) {
            boolean dismissed = "deactivated".equals(str(o, "state"));
            if (active == null || active.equals(dismissed ? "no" : "yes")) items.add(o);
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> o.get("created_at").getAsLong()).thenComparingInt(JsonStore::id).reversed());
        return items;
    }

    // ---- helpers ----

    private JsonObject auth(String token) {
        JsonObject user = token == null || !tokens.containsKey(token) ? null : store.find(USERS, tokens.get(token));
        if (user == null) throw new Fail(401, "unauthorized");
        return user;
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uuid(user));
        return token;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : store.where(USERS, null, null)) {
            if (email.equalsIgnoreCase(str(user, "email"))) return user;
        }
        return null;
    }

    private static JsonObject self(JsonObject user, String id) {
        if (!id.equals(uuid(user)) && !id.equals(String.valueOf(id(user)))) throw new Fail(404, "no such user");
        return user;
    }

    private JsonObject owned(String kind, String id, JsonObject user) {
        JsonObject o = id == null ? null : store.find(kind, id);
        if (o == null || !uuid(user).equals(str(o, "user_unique_id"))) throw new Fail(404, "no such " + kind + " " + id);
        return o;
    }

    private static JsonObject need(JsonObject o) {
        if (o == null) throw new Fail(404, "not found");
        return o;
    }

    private static JsonObject userJson(JsonObject user, String token) {
        JsonObject json = user.deepCopy();
        json.remove("password");
        json.addProperty("token", token);
        return json;
    }

    /** The answer form: locations hold their devices and ordered contacts, devices their sensors. */
    private JsonObject render(String kind, JsonObject o) {
        JsonObject json = o.deepCopy();
        if (kind.equals(LOCATIONS)) {
            json.add("devices", render(DEVICES, store.where(DEVICES, "location_unique_id", uuid(o))));
            json.add("contacts", render(CONTACTS, contactsOf(o)));
        } else if (kind.equals(DEVICES)) {
            json.add("sensors", render(SENSORS, store.where(SENSORS, "device_unique_id", uuid(o))));
        }
        return json;
    }

    private JsonArray render(String kind, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject o : items) array.add(render(kind, o));
        return array;
    }

    /** page (from 1), per_page (0 or less: all) and offset, as the helpers send them. */
    private JsonArray page(List<JsonObject> items, Map<String, String> q) {
        int perPage = number(q.get("per_page"), 0), page = Math.max(number(q.get("page"), 1), 1);
        int from = Math.max(number(q.get("offset"), 0), 0) + (perPage > 0 ? (page - 1) * perPage : 0);
        int to = perPage > 0 ? Math.min(items.size(), from + perPage) : items.size();
        JsonArray array = new JsonArray();
        for (int i = from; i < to; i++) array.add(items.get(i).deepCopy());
        return array;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String phone(String phone) {
        if (phone == null || phone.startsWith("+")) return phone;
        String digits = phone.replaceAll("\\D", "");
        return digits.isEmpty() ? phone : "+" + (digits.length() == 11 && digits.startsWith("1") ? digits : "1" + digits);
    }

    private static LocalDate day(long timeMillis) {
        return Instant.ofEpochMilli(timeMillis).atZone(ZoneOffset.UTC).toLocalDate();
    }

    private static String readingsKey(JsonObject device, LocalDate day) {
        return "readings/" + uuid(device) + "/" + day + ".json";
    }

    private String fileUrl(String key) {
        return baseUrl + "files/" + key;
    }

    private Reply link(String name, String key) {
        JsonObject json = new JsonObject();
        json.addProperty(name, fileUrl(key));
        return json(json);
    }

    private void publish(String userUuid, JsonObject message) {
        JsonObject user = userUuid == null ? null : store.find(USERS, userUuid);
        if (user != null) outbox.add(new String[]{str(user, "updates_channel"), message.toString()});
    }

    /** Hands queued messages to the publisher outside the lock. */
    private void flush() {
        List<String[]> messages;
        Publisher to;
        synchronized (this) {
            messages = new ArrayList<>(outbox);
            outbox.clear();
            to = publisher;
        }
        for (String[] m : messages) to.publish(m[0], m[1]);
    }

    private <T> T locked(Supplier<T> action) {
        T result;
        synchronized (this) {
            result = action.get();
        }
        flush();
        return result;
    }

    private List<JsonObject> all(String kind) {
        return locked(() -> {
            List<JsonObject> copies = new ArrayList<>();
            for (JsonObject o : store.where(kind, null, null)) copies.add(kind.equals(USERS) ? userJson(o, null) : o.deepCopy());
            return copies;
        });
    }

    private static JsonObject config(String type) {
        return message("config_update", "type", type);
    }

    private static JsonObject message(String type, Object... data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", fields(data));
        return message;
    }

    /** Adds the pn_gcm part that the PubNub network hands to the GCM tokens registered on the channel. */
    private static JsonObject push(JsonObject message, String summary, Object... content) {
        JsonObject data = new JsonObject(), gcm = new JsonObject();
        data.addProperty("summary", summary);
        data.add("content", fields(content));
        gcm.add("data", data);
        message.add("pn_gcm", gcm);
        return message;
    }

    private static JsonObject fields(Object... data) {
        JsonObject fields = new JsonObject();
        for (int i = 0; i < data.length; i += 2) fields.add((String) data[i], GSON.toJsonTree(data[i + 1]));
        return fields;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String etag(byte[] bytes) {
        try {
            return "\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject obj(String text) {
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Reply json(JsonElement json) {
        return new Reply(200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8", null);
    }

    private static Reply ok() {
        return json(new JsonObject());
    }

    private static Reply error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return new Reply(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8", null);
    }
}
