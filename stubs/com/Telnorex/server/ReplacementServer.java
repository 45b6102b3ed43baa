// Stands in for the RATP and Transilien web APIs and the Remote Config backend: a loopback server
// that computes its answers from network.json and the clock (Europe/Paris time).
package com.Telnorex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
    // Paris wall-clock time with a literal Z, as the app reads it.
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final DateTimeFormatter OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final int NEXT_STOPS = 4;
    private static final int NEXT_TRAINS = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject network;
    private final Map<String, String> remoteConfig = new ConcurrentHashMap<>();
    /**
     * Departures come only from this clock and the fixed timetable, never from live traffic as the
     * public services give them; setClock swaps the clock while the server runs.
     */
    private volatile Clock clock = Clock.system(PARIS);

    private ReplacementServer(int port) throws IOException, JSONException {
        network = new JSONObject(resource("network.json"));
        JSONObject config = new JSONObject(resource("remote-config.json"));
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            remoteConfig.put(key, String.valueOf(config.get(key)));
        }
        // Binds only the loopback address, so unlike the public services it can be reached from
        // this machine alone; port 0 lets the system pick a free port, which getOrigin then
        // reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
    }

    public static ReplacementServer start(int port) {
        try {
            ReplacementServer s = new ReplacementServer(port);
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrigin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Lets a test fix the time of day the timetables are computed for. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public void setRemoteConfig(String key, String value) {
        remoteConfig.put(key, value);
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Replacement server on " + s.getOrigin());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.equals("/next-stops/view"))
                reply(ex, nextStops(new JSONObject(body(ex))));
            else if (path.equals("/api/nextDeparture/search"))
                reply(ex, nextTrains(new JSONObject(body(ex))));
            else if (path.equals("/remote-config"))
                reply(ex, new JSONObject(remoteConfig));
            else {
                ex.sendResponseHeaders(contains(network.getJSONArray("plans"), path) ? 200 : 404, -1);
                ex.close();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject nextStops(JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONArray next = new JSONArray();
        JSONArray theoretical = new JSONArray();
        answer.put("nextStops", next);
        answer.put("theoreticalNextStops", theoretical);
        JSONArray lines = network.getJSONArray("ratp");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String destination = line.getJSONObject("directions").optString(request.optString("directionId"), null);
            if (!line.getString("lineId").equals(request.optString("lineId")) || destination == null
                    || !contains(line.getJSONArray("stops"), request.optString("stopAreaId")))
                continue;
            ZonedDateTime now = ZonedDateTime.now(clock);
            ZonedDateTime[] service = service(line, now.toLocalDate().minusDays(1).atStartOfDay(PARIS));
            if (now.isAfter(service[1]))
                service = service(line, now.toLocalDate().atStartOfDay(PARIS));
            if (now.isBefore(service[0]) || now.isAfter(service[1])) {
                JSONObject stop = new JSONObject().put("destination", new JSONObject().put("name", destination))
                        .put("firstStopTime", OFFSET.format(service[0])).put("lastStopTime", OFFSET.format(service[1]));
                answer.put("firstLastStopsOnLineDirections", new JSONArray().put(new JSONObject().put("firstLastStops", new JSONArray().put(stop))));
                return answer;
            }
            String pattern = destination.replaceAll("[^A-Za-z]", "").toUpperCase();
            pattern = pattern.substring(0, Math.min(4, pattern.length()));
            for (ZonedDateTime d = service[0]; !d.isAfter(service[1]) && next.length() < NEXT_STOPS; d = d.plusMinutes(line.getInt("headway"))) {
                if (d.isBefore(now))
                    continue;
                next.put(new JSONObject().put("destinationName", destination).put("servicePatternName", pattern)
                        .put("waitingTimeInMinutes", Duration.between(now, d).toMinutes()));
                theoretical.put(new JSONObject().put("destinationName", destination).put("servicePatternName", pattern)
                        .put("dateTime", DATE_TIME.format(d)));
            }
        }
        return answer;
    }

    private JSONObject nextTrains(JSONObject request) throws JSONException {
        String from = request.optString("uicDeparture");
        String to = request.optString("uicArrival", null);
        ZonedDateTime now = ZonedDateTime.now(clock);
        List<JSONObject> trains = new ArrayList<>();
        JSONArray lines = network.getJSONArray("transilien");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONArray stations = line.getJSONArray("stations");
            int a = index(stations, from), b = to == null ? -1 : index(stations, to);
            for (int dir = -1; dir <= 1; dir += 2) {
                int origin = dir > 0 ? 0 : stations.length() - 1, end = dir > 0 ? stations.length() - 1 : 0;
                if (a < 0 || a == end || (to != null && (b < 0 || (b - a) * dir <= 0)))
                    continue;
                int step = line.getInt("minutesBetweenStops");
                for (int day = -1; day <= 0; day++) {
                    ZonedDateTime[] service = service(line, now.toLocalDate().plusDays(day).atStartOfDay(PARIS));
                    int k = 0;
                    for (ZonedDateTime d = service[0]; !d.isAfter(service[1]); d = d.plusMinutes(line.getInt("headway")), k++) {
                        ZonedDateTime t = d.plusMinutes((long) Math.abs(a - origin) * step);
                        if (t.isBefore(now))
                            continue;
                        JSONArray served = new JSONArray();
                        for (int s = a + dir; s != end + dir; s += dir)
                            served.put(new JSONObject().put("label", stations.getJSONObject(s).getString("label"))
                                    .put("time", HHMM.format(t.plusMinutes((long) Math.abs(s - a) * step))));
                        // canceled and delayed are always false here, since every train is
                        // generated from the timetable, while the live Transilien feed can flag
                        // either.
                        trains.add(new JSONObject().put("destinationMission", stations.getJSONObject(end).getString("label"))
                                .put("platform", dir > 0 ? "1" : "2").put("codeMission", line.getString("missionPrefix") + (2 * k + (dir > 0 ? 0 : 1)))
                                .put("departureTime", HHMM.format(t)).put("canceled", false).put("delayed", false)
                                .put("deservedStations", served).put("at", t.toEpochSecond()));
                    }
                }
            }
        }
        trains.sort(Comparator.comparingLong(t -> t.optLong("at")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < trains.size() && i < NEXT_TRAINS; i++) {
            trains.get(i).remove("at");
            list.put(trains.get(i));
        }
        return new JSONObject().put("nextTrainsList", list);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getString(i).equals(value))
                return true;
        return false;
    }

    private static int index(JSONArray stations, String uic) throws JSONException {
        for (int i = 0; i < stations.length(); i++)
            if (stations.getJSONObject(i).getString("uic").equals(uic))
                return i;
        return -1;
    }

    /** First and last departures of the service day starting on day; a last not after first runs past midnight. */
    private static ZonedDateTime[] service(JSONObject line, ZonedDateTime day) throws JSONException {
        ZonedDateTime first = day.with(LocalTime.parse(line.getString("first")));
        ZonedDateTime last = day.with(LocalTime.parse(line.getString("last")));
        return new ZonedDateTime[]{first, last.isAfter(first) ? last : last.plusDays(1)};
    }

    private static String resource(String name) throws IOException {
        try (InputStream is = ReplacementServer.class.getResourceAsStream(name)) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
