/*
 * Keeps all state in memory: the sessions keyed by URL in file order, the build each one is
 * reserved for, and the ids of open device sessions. A new instance starts from the file with
 * every device AVAILABLE and unreserved. One HTTP context dispatches on method and path.
 * Reservation and matching walk the sessions in file order, so the first fitting device wins. The
 * RabbitMQ connection opens on the first publish and is closed by stop.
 */
package akira;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelsarel.optimuscloud.configuration.OptimusCloudConfiguration;
import com.pelsarel.optimuscloud.entities.SessionDetails;
import com.pelsarel.optimuscloud.entities.SessionReservationDetails;
import com.pelsarel.optimuscloud.entities.SessionState;
import com.pelsarel.optimuscloud.entities.SessionsByPlatform;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for two outside programs that cannot be had here: the Akira session service, at the
 * configured Akira host, and the Appium servers of the devices behind its session URLs. It is not
 * the real service; it serves what AkiraClient and the mobile drivers call, with the devices of a
 * JSON file. A device without a sessionUrl is served by the stand-in itself, at /device/N/wd/hub.
 * When a session reserved for a build is released, its URL goes to the build's RabbitMQ queue.
 */
public class AkiraStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<String> MATCHED_CAPABILITIES =
            Arrays.asList("platformName", "deviceType", "deviceName", "platformVersion", "udid");
    private static final Pattern DEVICE_PATH = Pattern.compile("(/device/\\d+/wd/hub)(/session(/[^/]+)?)?");

    private final HttpServer server;
    private final Map<String, SessionDetails> sessions = new LinkedHashMap<>();
    private final Map<String, String> buildNoBySessionUrl = new HashMap<>();
    private final Set<String> deviceSessionIds = new HashSet<>();
    private Connection rabbitMqConnection;

    public AkiraStandIn(String devicesFile) throws IOException {
        URI akiraHost = URI.create(OptimusCloudConfiguration.AKIRA_HOST);
        List<Map<String, String>> devices =
                MAPPER.readValue(new File(devicesFile), new TypeReference<List<Map<String, String>>>() {});
        for (int i = 0; i < devices.size(); i++) {
            SessionDetails session = new SessionDetails();
            String sessionUrl = devices.get(i).remove("sessionUrl");
            session.setSessionUrl(sessionUrl != null ? sessionUrl : akiraHost + "/device/" + i + "/wd/hub");
            session.setDesiredCapabilities(devices.get(i));
            session.setSessionState(SessionState.AVAILABLE);
            sessions.put(session.getSessionUrl(), session);
        }
        server = HttpServer.create(new InetSocketAddress(akiraHost.getHost(), akiraHost.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AkiraStandIn(args[0]);
        System.out.println("Akira stand-in listening on " + OptimusCloudConfiguration.AKIRA_HOST);
    }

    public void stop() throws IOException {
        server.stop(0);
        if (rabbitMqConnection != null) {
            rabbitMqConnection.close();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String sessionUrl = query.get("sessionUrl");
        SessionDetails session = sessions.get(sessionUrl);
        int status = 200;
        Object reply = null;
        try {
            switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
                case "POST /reserveSession":
                    reply = reserve(MAPPER.readValue(exchange.getRequestBody(), SessionReservationDetails.class));
                    break;
                case "POST /unReserveSession":
                    buildNoBySessionUrl.values().removeIf(query.get("buildNo")::equals);
                    break;
                case "GET /findMatchingSession":
                    reply = findMatchingSession(query);
                    break;
                case "PUT /sessionState/engage":
                    session.setSessionState(SessionState.ENGAGED);
                    break;
                case "PUT /sessionState/release":
                    session.setSessionState(SessionState.AVAILABLE);
                    if (buildNoBySessionUrl.containsKey(sessionUrl)) {
                        publish(buildNoBySessionUrl.get(sessionUrl), sessionUrl);
                    }
                    break;
                case "PUT /sessionState/terminate":
                    session.setSessionState(SessionState.TERMINATED);
                    break;
                case "PUT /sessionState/currentState":
                    reply = session.getSessionState();
                    break;
                case "GET /sessionCapabilities":
                    reply = session.getDesiredCapabilities();
                    break;
                case "GET /wfsmbox":
                    reply = sessions.values().stream().anyMatch(candidate ->
                            query.get("buildNo").equals(buildNoBySessionUrl.get(candidate.getSessionUrl()))
                                    && query.get("platform").equalsIgnoreCase(candidate.getDesiredCapabilities().get("platformName")));
                    break;
                default:
                    Matcher device = DEVICE_PATH.matcher(exchange.getRequestURI().getPath());
                    if (!device.matches() || !sessions.containsKey(OptimusCloudConfiguration.AKIRA_HOST + device.group(1))) {
                        status = 404;
                        reply = deviceError("unknown command");
                    } else if (exchange.getRequestMethod().equals("HEAD")) {
                        exchange.sendResponseHeaders(200, -1);
                        exchange.close();
                        return;
                    } else if (exchange.getRequestMethod().equals("POST") && device.group(2) != null && device.group(3) == null) {
                        reply = newDeviceSession(MAPPER.readValue(exchange.getRequestBody(), Map.class));
                    } else if (exchange.getRequestMethod().equals("DELETE") && device.group(3) != null
                            && deviceSessionIds.remove(device.group(3).substring(1))) {
                        reply = Collections.singletonMap("value", null);
                    } else {
                        status = 404;
                        reply = deviceError("invalid session id");
                    }
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString();
        }
        byte[] body = MAPPER.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }

    /**
     * Each line reserves up to its sessionsRequired AVAILABLE, unreserved sessions of its platform.
     */
    private SessionReservationDetails reserve(SessionReservationDetails reservation) {
        int totalSessions = 0;
        for (SessionsByPlatform line : reservation.getSessionDetails()) {
            int allocated = 0;
            for (SessionDetails session : sessions.values()) {
                if (allocated < line.getSessionsRequired()
                        && session.getSessionState() == SessionState.AVAILABLE
                        && !buildNoBySessionUrl.containsKey(session.getSessionUrl())
                        && line.getPlatformName().equalsIgnoreCase(session.getDesiredCapabilities().get("platformName"))) {
                    buildNoBySessionUrl.put(session.getSessionUrl(), reservation.getBuildNo());
                    allocated++;
                }
            }
            line.setSessionsAllocated(allocated);
            totalSessions += allocated;
        }
        reservation.setTotalSessions(totalSessions);
        return reservation;
    }

    /**
     * The first AVAILABLE session, reserved for the build or for none, whose capabilities equal
     * every given parameter; it becomes ENGAGED.
     */
    private SessionDetails findMatchingSession(Map<String, String> query) {
        for (SessionDetails session : sessions.values()) {
            String reservedFor = buildNoBySessionUrl.get(session.getSessionUrl());
            if (session.getSessionState() == SessionState.AVAILABLE
                    && (reservedFor == null || reservedFor.equals(query.get("buildNo")))
                    && MATCHED_CAPABILITIES.stream().allMatch(capability -> query.get(capability).isEmpty()
                            || query.get(capability).equalsIgnoreCase(session.getDesiredCapabilities().get(capability)))) {
                session.setSessionState(SessionState.ENGAGED);
                session.setReserved(reservedFor != null);
                return session;
            }
        }
        SessionDetails noSession = new SessionDetails();
        noSession.setDesiredCapabilities(Collections.emptyMap());
        return noSession;
    }

    /**
     * A W3C new-session reply whose capabilities are the requested desiredCapabilities.
     */
    private Map<String, Object> newDeviceSession(Map<?, ?> request) {
        Map<String, Object> value = new HashMap<>();
        value.put("sessionId", UUID.randomUUID().toString());
        value.put("capabilities", request.get("desiredCapabilities"));
        deviceSessionIds.add((String) value.get("sessionId"));
        return Collections.singletonMap("value", value);
    }

    private static Map<String, Object> deviceError(String error) {
        Map<String, Object> value = new HashMap<>();
        value.put("error", error);
        value.put("message", error);
        return Collections.singletonMap("value", value);
    }

    /**
     * Puts a message on the build's queue, as a release of a session reserved for it does.
     */
    public void publish(String buildNo, String sessionUrl) throws Exception {
        if (rabbitMqConnection == null) {
            ConnectionFactory connectionFactory = new ConnectionFactory();
            connectionFactory.setUri(OptimusCloudConfiguration.RABBIT_MQ_HOST);
            rabbitMqConnection = connectionFactory.newConnection();
        }
        try (Channel channel = rabbitMqConnection.createChannel()) {
            channel.queueDeclare(buildNo, false, false, false, null);
            channel.basicPublish("", buildNo, null, sessionUrl.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Query parameters by name; one given without a value, or not given, reads as empty.
     */
    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameAndValue = parameter.split("=", 2);
            query.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                    nameAndValue.length < 2 ? "" : URLDecoder.decode(nameAndValue[1], "UTF-8"));
        }
        return query;
    }
}
