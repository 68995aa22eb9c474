/*
 * Stand-in for the app's backend: the endpoints that TruenessService declares (users/...), plus
 * users/SendMessage of the chat glue. A small in-memory server on this machine, used by the start
 * command and the tests; JDK com.sun.net.httpserver and Gson only. Paths match case-insensitively
 * from the root; every body but PostLocations' array carries the caller's secret key as "UserId".
 */
package net.obnovel.tracker.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 8765;
    /** A stop: the user stays within this many metres for at least STOP_MILLIS. */
    static final double STOP_RADIUS = 100;
    static final long STOP_MILLIS = 5 * 60_000L;
    /** Users count as together within this distance and time. */
    static final double TOGETHER_RADIUS = 200;
    static final long TOGETHER_MILLIS = 5 * 60_000L;

    public static class User {
        public int id;
        public String deviceId, secretKey, qrCode, name, phone, icon, pushId;
        public int tzHours;
        public boolean gpsDisabled;
        public final List<Fix> track = new ArrayList<>();
    }

    public static class Fix {
        public long time;
        public double lat, lon, battery, accuracy, speed;
        public String activity;
    }

    /** follower sees target's location once approved. */
    public static class Link {
        public int follower, target;
        public boolean approved;
    }

    /** A follow request to a phone that has no user yet. */
    public static class Invite {
        public int follower;
        public String phone;
    }

    public static class Place {
        public int id, owner;
        public String name;
        public double lat, lon, radius;
        public final Set<Integer> arrives = new TreeSet<>(), leaves = new TreeSet<>();
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Link> links = new ArrayList<>();
    public final List<Invite> invites = new ArrayList<>();
    public final Map<Integer, Place> places = new LinkedHashMap<>();
    public final Map<String, Integer> webSessions = new HashMap<>();
    public final Map<String, String> verificationCodes = new HashMap<>();
    /** "requester->target" of each GetLastLocationForce. */
    public final List<String> forceRequests = new ArrayList<>();
    /** SendMessage bodies as received. */
    public final List<String> messages = new ArrayList<>();

    private int nextUserId = 1, nextPlaceId = 1;
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private HttpServer http;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized void reset() {
        users.clear();
        links.clear();
        invites.clear();
        places.clear();
        webSessions.clear();
        verificationCodes.clear();
        forceRequests.clear();
        messages.clear();
        nextUserId = 1;
        nextPlaceId = 1;
    }

    public synchronized User userByDeviceId(String deviceId) {
        for (User u : users.values()) {
            if (u.deviceId.equals(deviceId)) return u;
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        int status = 200;
        Object result;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement json = body.trim().isEmpty() ? new JsonObject() : gson.fromJson(body, JsonElement.class);
            String name = path.startsWith("/users/") ? path.substring("/users/".length()) : "";
            synchronized (this) {
                result = dispatch(name, json, query(ex.getRequestURI().getRawQuery()));
            }
        } catch (HttpError e) {
            status = e.status;
            result = map("Error", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            result = map("Error", String.valueOf(e));
        }
        byte[] out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        if (status != 200) System.out.println("backend: " + path + " -> " + status + " " + result);
    }

    private Object dispatch(String name, JsonElement json, Map<String, String> q) {
        switch (name) {
            case "registration":
                return registration(json.getAsJsonObject());
            case "getuserinfo":
                User known = userByDeviceId(String.valueOf(str(json.getAsJsonObject(), "DeviceId")));
                return known == null ? map() : map("Name", known.name, "Icon", known.icon, "Phone", known.phone);
            case "startverificationphone":
                String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
                verificationCodes.put(q.get("phone"), code);
                System.out.println("backend: verification code for " + q.get("phone") + " is " + code);
                return ok();
            case "checkverificationphone":
                String sent = verificationCodes.get(q.get("phone"));
                return map("Rezult", sent != null && sent.equals(q.get("code")) ? "ok" : "wrong");
            case "postlocations":
                for (JsonElement item : json.getAsJsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    addFix(auth(str(o, "UserId")), o);
                }
                return ok();
            default:
                break;
        }
        JsonObject o = json.getAsJsonObject();
        User me = auth(str(o, "UserId"));
        switch (name) {
            case "registrationpushid":
                me.pushId = str(o, "PushId");
                return ok();
            case "seticon":
                me.icon = str(o, "Icon");
                return ok();
            case "postlocation":
                addFix(me, o);
                return ok();
            case "disabledgps":
                me.gpsDisabled = true;
                return ok();
            case "getlastlocationforce":
                forceRequests.add(me.id + "->" + str(o, "ReqLocUserId"));
                return ok();
            case "createwebsession":
                webSessions.put(str(o, "Code"), me.id);
                return ok();
            case "sendmessage":
                messages.add(o.toString());
                System.out.println("backend: message from " + me.id + ": " + o);
                return ok();
            case "subscribe":
                return subscribe(me, str(o, "QrCode"), bool(o, "DoubleLink"));
            case "subscribebyphone":
            case "addfriends":
                return subscribeByPhone(me, o.getAsJsonArray("Phones"), name.equals("addfriends") || bool(o, "DoubleLink"));
            case "confirmsubscribe":
                return confirm(me, integer(o, "ConfirmUserId"), bool(o, "Approve"), false);
            case "confirmfriend":
                return confirm(me, integer(o, "ConfirmUserId"), bool(o, "Approve"), true);
            case "unsubscribe":
                removeLink(me.id, integer(o, "UnsubscribeUserId"));
                return ok();
            case "unfollow":
                removeLink(integer(o, "UnfollowUserId"), me.id);
                return ok();
            case "deletefriend":
                removeLink(me.id, integer(o, "FriendId"));
                removeLink(integer(o, "FriendId"), me.id);
                return ok();
            case "unfollowrequest":
            case "unfollowrequestfriends":
                cancelRequest(me, str(o, "Phone"));
                return ok();
            case "getsubscribeinfousers":
                return infos(linked(me.id, true, true));
            case "getfollowerinfousers":
                return infos(linked(me.id, false, true));
            case "getrequestfollowers":
            case "getrequestfollowerfriends":
                return infos(linked(me.id, false, false));
            case "getrequestsubscriptions":
            case "getrequestsubscriptionfriends":
                List<Object> requests = infos(linked(me.id, true, false));
                for (Invite i : invites) {
                    if (i.follower == me.id) requests.add(map("UserId", "0", "Name", "", "Phone", i.phone));
                }
                return requests;
            case "getfriends":
                List<User> friends = linked(me.id, true, true);
                for (User u : linked(me.id, false, true)) {
                    if (!friends.contains(u)) friends.add(u);
                }
                return infos(friends);
            case "getlastlocations":
                return lastLocations(me);
            case "getlocationssort":
                return segments(me, o);
            case "getstatistics":
                return statistics(me, target(me, integer(o, "DstUserId")), parseUtc(str(o, "StartTime")));
            case "getpopularplaces":
                return popularPlaces(target(me, Integer.parseInt(str(o, "DstUserId"))));
            case "getplaces":
                List<Object> mine = new ArrayList<>();
                for (Place p : placesOf(me.id)) {
                    mine.add(map("PlaceId", p.id, "Name", p.name, "Latitude", p.lat, "Longitude", p.lon,
                            "Radius", p.radius, "Arrives", p.arrives, "Leaves", p.leaves));
                }
                return mine;
            case "addplace":
                Place p = new Place();
                p.id = nextPlaceId++;
                p.owner = me.id;
                p.name = str(o, "Name") != null ? str(o, "Name") : "";
                p.lat = o.get("Latitude").getAsDouble();
                p.lon = o.get("Longitude").getAsDouble();
                p.radius = o.get("Radius").getAsDouble();
                places.put(p.id, p);
                return ok();
            case "deleteplace":
                Place gone = places.get(integer(o, "PlaceId"));
                if (gone != null && gone.owner == me.id) places.remove(gone.id);
                return ok();
            case "subscribetoplace":
                return subscribeToPlace(me, o);
            default:
                throw new HttpError(404, "no endpoint users/" + name);
        }
    }

    // ---------------------------------------------------------------- users and links

    private User auth(String secretKey) {
        for (User u : users.values()) {
            if (u.secretKey.equals(secretKey)) return u;
        }
        throw new HttpError(401, "unknown secret key");
    }

    private Object registration(JsonObject o) {
        String deviceId = str(o, "DeviceId");
        if (deviceId == null || deviceId.isEmpty()) throw new HttpError(400, "DeviceId missing");
        User u = userByDeviceId(deviceId);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.deviceId = deviceId;
            u.secretKey = UUID.randomUUID().toString();
            u.qrCode = newQrCode();
            users.put(u.id, u);
        }
        if (str(o, "Name") != null) u.name = str(o, "Name");
        if (str(o, "Phone") != null) u.phone = str(o, "Phone");
        if (o.has("TimeZone")) u.tzHours = o.get("TimeZone").getAsInt();
        for (Invite i : new ArrayList<>(invites)) {
            if (i.phone.equals(u.phone)) {
                addPending(i.follower, u.id);
                invites.remove(i);
            }
        }
        return map("SecretKey", u.secretKey, "UserId", String.valueOf(u.id), "QrCode", u.qrCode);
    }

    private String newQrCode() {
        while (true) {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            boolean taken = false;
            for (User u : users.values()) taken |= code.equals(u.qrCode);
            if (!taken) return code;
        }
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) return u;
        }
        return null;
    }

    private Link link(int follower, int target) {
        for (Link l : links) {
            if (l.follower == follower && l.target == target) return l;
        }
        return null;
    }

    private void addPending(int follower, int target) {
        if (follower != target && link(follower, target) == null) {
            Link l = new Link();
            l.follower = follower;
            l.target = target;
            links.add(l);
        }
    }

    private void removeLink(int follower, int target) {
        links.removeIf(l -> l.follower == follower && l.target == target);
    }

    /** Users that me follows (outgoing) or that follow me, with links in the given state. */
    private List<User> linked(int me, boolean outgoing, boolean approved) {
        List<User> out = new ArrayList<>();
        for (Link l : links) {
            if (l.approved == approved && (outgoing ? l.follower : l.target) == me) {
                out.add(users.get(outgoing ? l.target : l.follower));
            }
        }
        return out;
    }

    private List<Object> infos(List<User> list) {
        List<Object> out = new ArrayList<>();
        for (User u : list) {
            out.add(map("UserId", String.valueOf(u.id), "Name", u.name != null ? u.name : "", "Icon", u.icon, "Phone", u.phone));
        }
        return out;
    }

    private Object subscribe(User me, String code, boolean doubleLink) {
        User target = null;
        for (User u : users.values()) {
            if (u.qrCode.equals(code)) target = u;
        }
        if (target == null) throw new HttpError(404, "unknown code");
        if (target == me) throw new HttpError(400, "own code");
        addPending(me.id, target.id);
        if (doubleLink) addPending(target.id, me.id);
        return ok();
    }

    private Object subscribeByPhone(User me, JsonArray phones, boolean doubleLink) {
        List<String> unregistered = new ArrayList<>();
        for (JsonElement e : phones) {
            if (e.isJsonNull()) continue;
            String phone = e.getAsString();
            User target = byPhone(phone);
            if (target == null) {
                boolean invited = false;
                for (Invite i : invites) invited |= i.follower == me.id && i.phone.equals(phone);
                if (!invited) {
                    Invite i = new Invite();
                    i.follower = me.id;
                    i.phone = phone;
                    invites.add(i);
                }
                unregistered.add(phone);
            } else if (target != me) {
                addPending(me.id, target.id);
                if (doubleLink) addPending(target.id, me.id);
            }
        }
        return map("Phones", unregistered);
    }

    /** Approves or refuses the request from -> me; a friend approval links both ways. */
    private Object confirm(User me, int from, boolean approve, boolean friend) {
        Link l = link(from, me.id);
        if (l == null) throw new HttpError(404, "no request from " + from);
        if (!approve) {
            links.remove(l);
            return ok();
        }
        l.approved = true;
        if (friend) {
            addPending(me.id, from);
            link(me.id, from).approved = true;
        }
        return ok();
    }

    private void cancelRequest(User me, String phone) {
        User target = byPhone(phone);
        if (target != null) links.removeIf(l -> l.follower == me.id && l.target == target.id && !l.approved);
        invites.removeIf(i -> i.follower == me.id && i.phone.equals(phone));
    }

    /** me itself, or a user me follows with approval. */
    private User target(User me, int id) {
        if (id == me.id) return me;
        Link l = link(me.id, id);
        if (l == null || !l.approved) throw new HttpError(403, "not following " + id);
        return users.get(id);
    }

    // ---------------------------------------------------------------- locations

    private void addFix(User u, JsonObject o) {
        Fix f = new Fix();
        f.time = parseUtc(str(o, "RecordedAt"));
        f.lat = o.get("Latitude").getAsDouble();
        f.lon = o.get("Longitude").getAsDouble();
        f.battery = o.has("Battery") ? o.get("Battery").getAsDouble() : 0;
        f.accuracy = o.has("Accuracy") ? o.get("Accuracy").getAsDouble() : 0;
        f.speed = o.has("Speed") ? o.get("Speed").getAsDouble() : 0;
        f.activity = str(o, "Activity");
        u.track.add(f);
    }

    private static List<Fix> sorted(User u) {
        List<Fix> list = new ArrayList<>(u.track);
        list.sort(Comparator.comparingLong(f -> f.time));
        return list;
    }

    private Object lastLocations(User me) {
        List<Object> out = new ArrayList<>();
        for (User t : linked(me.id, true, true)) {
            List<Fix> track = sorted(t);
            if (track.isEmpty()) continue;
            Fix f = track.get(track.size() - 1);
            Fix before = track.size() > 1 ? track.get(track.size() - 2) : null;
            List<Object> own = new ArrayList<>();
            for (Place p : placesOf(t.id)) own.add(map("Name", p.name, "Latitude", p.lat, "Longitude", p.lon));
            Place here = placeAt(t.id, f);
            out.add(map("UserId", String.valueOf(t.id), "Name", t.name != null ? t.name : "", "Icon", t.icon,
                    "Latitude", f.lat, "Longitude", f.lon, "Battery", f.battery, "Time", format(f.time),
                    "Bearing", before != null ? bearing(before, f) : 0.0,
                    "Place", here != null ? here.name : null, "Places", own));
        }
        return out;
    }

    /** History segments of a user (me or an approved target) between start and end, device-local. */
    private Object segments(User me, JsonObject o) {
        User t = target(me, Integer.parseInt(str(o, "ReqLocUserId")));
        long from = parseUtc(str(o, "start")) - me.tzHours * 3_600_000L;
        long to = parseUtc(str(o, "end")) - me.tzHours * 3_600_000L;
        List<Fix> points = new ArrayList<>();
        for (Fix f : sorted(t)) {
            if (f.time >= from && f.time <= to) points.add(f);
        }
        List<Object> out = new ArrayList<>();
        for (Segment s : split(points)) {
            List<Object> locations = new ArrayList<>();
            for (Fix f : s.points) locations.add(map("Latitude", f.lat, "Longitude", f.lon));
            Map<String, Object> incidents = new LinkedHashMap<>();
            Fix first = s.points.get(0), last = s.points.get(s.points.size() - 1);
            if (!s.stop) {
                int top = 0;
                for (int i = 1; i < s.points.size(); i++) {
                    if (speedAt(s.points, i) > speedAt(s.points, top)) top = i;
                }
                if (speedAt(s.points, top) > 0) {
                    incidents.put("TopSpeed", map("Locations", Collections.singletonList(map("Index", top)),
                            "Value", speedAt(s.points, top)));
                }
            }
            Place place = s.stop ? placeAt(t.id, first) : null;
            out.add(map("Locations", locations, "StartTime", format(first.time), "EndTime", format(last.time),
                    "MotionType", s.stop ? 1 : motionType(s.points), "Distance", s.stop ? 0.0 : length(s.points),
                    "Battery", last.battery, "Place", place != null ? place.name : null, "Incidents", incidents));
        }
        return out;
    }

    static class Segment {
        final List<Fix> points = new ArrayList<>();
        boolean stop;
    }

    /**
     * Stops: runs of fixes within STOP_RADIUS of the first for at least STOP_MILLIS, or all "still".
     * Trips: the fixes between, joined to the neighbouring stops' edge fixes. Oldest first.
     */
    static List<Segment> split(List<Fix> points) {
        List<Segment> out = new ArrayList<>();
        Segment trip = null;
        int i = 0;
        while (i < points.size()) {
            int j = i;
            while (j + 1 < points.size() && distance(points.get(i), points.get(j + 1)) <= STOP_RADIUS) j++;
            boolean still = j > i;
            for (int k = i; k <= j; k++) still &= "still".equals(kind(points.get(k).activity));
            if (points.get(j).time - points.get(i).time >= STOP_MILLIS || still) {
                if (trip != null) {
                    trip.points.add(points.get(i));
                    out.add(trip);
                    trip = null;
                }
                Segment stop = new Segment();
                stop.stop = true;
                stop.points.addAll(points.subList(i, j + 1));
                out.add(stop);
                i = j + 1;
            } else {
                if (trip == null) {
                    trip = new Segment();
                    if (!out.isEmpty()) {
                        List<Fix> previous = out.get(out.size() - 1).points;
                        trip.points.add(previous.get(previous.size() - 1));
                    }
                }
                trip.points.add(points.get(i++));
            }
        }
        if (trip != null) out.add(trip);
        return out;
    }

    /** 2 walk, 4 run, 8 vehicle by the most frequent known activity, else by mean speed (1 below 0.5 m/s). */
    static int motionType(List<Fix> points) {
        Map<String, Integer> counts = new HashMap<>();
        String best = null;
        for (Fix f : points) {
            String k = kind(f.activity);
            if (k == null || k.equals("still") || k.equals("cycle")) continue;
            counts.merge(k, 1, Integer::sum);
            if (best == null || counts.get(k) > counts.get(best)) best = k;
        }
        if (best == null) {
            long millis = points.get(points.size() - 1).time - points.get(0).time;
            best = kindBySpeed(millis > 0 ? length(points) * 1000 / millis : 0);
        }
        switch (best) {
            case "walk": return 2;
            case "run": return 4;
            case "drive": return 8;
            default: return 1;
        }
    }

    static String kind(String activity) {
        if (activity == null) return null;
        String a = activity.toLowerCase(Locale.ROOT);
        if (a.contains("vehicle") || a.contains("driv") || a.contains("car")) return "drive";
        if (a.contains("bicycle") || a.contains("cycl") || a.contains("bike")) return "cycle";
        if (a.contains("run")) return "run";
        if (a.contains("walk") || a.contains("foot")) return "walk";
        if (a.contains("still")) return "still";
        return null;
    }

    static String kindBySpeed(double metresPerSecond) {
        return metresPerSecond < 0.5 ? "still" : metresPerSecond < 2.5 ? "walk" : metresPerSecond < 4 ? "run" : "drive";
    }

    /** The reported speed, or the speed from the previous fix when none was reported. */
    static double speedAt(List<Fix> points, int i) {
        Fix f = points.get(i);
        if (f.speed > 0 || i == 0) return f.speed;
        long millis = f.time - points.get(i - 1).time;
        return millis > 0 ? distance(points.get(i - 1), f) * 1000 / millis : 0;
    }

    static double length(List<Fix> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) sum += distance(points.get(i - 1), points.get(i));
        return sum;
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double distance(Fix a, Fix b) {
        return distance(a.lat, a.lon, b.lat, b.lon);
    }

    static double bearing(Fix a, Fix b) {
        double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat), dLon = Math.toRadians(b.lon - a.lon);
        double y = Math.sin(dLon) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    // ---------------------------------------------------------------- statistics and places

    /** Totals of t's track since a UTC time; distances in m, MaxSpeed in m/s, times in minutes. */
    private Object statistics(User me, User t, long since) {
        double walk = 0, run = 0, cycle = 0, drive = 0, still = 0, driveTime = 0, jam = 0, maxSpeed = 0, together = 0;
        List<Fix> points = new ArrayList<>();
        for (Fix f : sorted(t)) {
            if (f.time >= since) points.add(f);
        }
        List<Fix> mine = t == me ? Collections.<Fix>emptyList() : sorted(me);
        for (int i = 0; i < points.size(); i++) {
            maxSpeed = Math.max(maxSpeed, speedAt(points, i));
            if (i == 0) continue;
            Fix a = points.get(i - 1), b = points.get(i);
            double metres = distance(a, b), minutes = (b.time - a.time) / 60_000.0;
            double speed = speedAt(points, i);
            String kind = kind(b.activity) != null ? kind(b.activity) : kindBySpeed(speed);
            switch (kind) {
                case "walk": walk += metres; break;
                case "run": run += metres; break;
                case "cycle": cycle += metres; break;
                case "drive":
                    drive += metres;
                    driveTime += minutes;
                    if (speed < 10 / 3.6) jam += minutes;
                    break;
                default: still += minutes;
            }
            for (Fix m : mine) {
                if (Math.abs(m.time - b.time) <= TOGETHER_MILLIS && distance(m, b) <= TOGETHER_RADIUS) {
                    together += Math.min(minutes, 2 * TOGETHER_MILLIS / 60_000.0);
                    break;
                }
            }
        }
        return map("StayAtPlace", still, "WalkDist", walk, "RunDist", run, "DriveDist", drive, "MaxSpeed", maxSpeed,
                "TrafficJam", jam, "IncidentBraking", 0, "IncidentBoost", 0, "CallPhone", 0, "DriveTime", driveTime,
                "TimeTogether", together, "CyclDist", cycle);
    }

    /** Centres of t's stops, grouped within TOGETHER_RADIUS, longest stay first. */
    private Object popularPlaces(User t) {
        List<double[]> spots = new ArrayList<>(); // lat, lon, minutes
        for (Segment s : split(sorted(t))) {
            if (!s.stop) continue;
            Fix f = s.points.get(0);
            double minutes = (s.points.get(s.points.size() - 1).time - f.time) / 60_000.0;
            double[] spot = null;
            for (double[] c : spots) {
                if (distance(c[0], c[1], f.lat, f.lon) <= TOGETHER_RADIUS) spot = c;
            }
            if (spot == null) spots.add(new double[]{f.lat, f.lon, minutes});
            else spot[2] += minutes;
        }
        spots.sort((a, b) -> Double.compare(b[2], a[2]));
        List<Object> out = new ArrayList<>();
        for (double[] c : spots) out.add(map("Latitude", c[0], "Longitude", c[1], "Radius", STOP_RADIUS));
        return out;
    }

    private Object subscribeToPlace(User me, JsonObject o) {
        Place p = places.get(integer(o, "PlaceId"));
        if (p == null || p.owner != me.id) throw new HttpError(404, "no such place");
        int user = integer(o, "SubscribeUserId");
        target(me, user);
        if (bool(o, "Arrives")) p.arrives.add(user);
        else p.arrives.remove(user);
        if (bool(o, "Leaves")) p.leaves.add(user);
        else p.leaves.remove(user);
        return ok();
    }

    private List<Place> placesOf(int owner) {
        List<Place> out = new ArrayList<>();
        for (Place p : places.values()) {
            if (p.owner == owner) out.add(p);
        }
        return out;
    }

    private Place placeAt(int owner, Fix f) {
        for (Place p : placesOf(owner)) {
            if (distance(p.lat, p.lon, f.lat, f.lon) <= p.radius) return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON and time helpers

    private static Map<String, Object> ok() {
        return map("Rezult", "ok");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) throw new HttpError(400, key + " missing");
        return e.getAsInt();
    }

    /** yyyy-MM-dd'T'HH:mm:ss read as UTC; anything after the seconds (".000Z") is ignored. */
    static long parseUtc(String text) {
        if (text == null || text.length() < 19) throw new HttpError(400, "bad time " + text);
        try {
            return utcFormat().parse(text.substring(0, 19)).getTime();
        } catch (ParseException e) {
            throw new HttpError(400, "bad time " + text);
        }
    }

    static String format(long time) {
        return utcFormat().format(time);
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            try {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
