/* Stand-in for the remote-management server (not a rebuild of it), for running and testing the
 * app: answers each SOAP action that utility/Communicator sends, in the shapes Communicator and the
 * handlers in xml/ parse, computed from data.txt and the request; changes last for the run.
 * Plain HTTP and HTTPS (a self-signed certificate made with the JDK's keytool at start), on
 * 127.0.0.1 only. Start: java standin.StandInServer <http port> <https port>; log in as tech. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {

    public static final String PATH = "/labtechmobile/labtechmobile.asmx";
    public static final String VERSION = "50.0.115";
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /** A FinishTimer signature as decoded: canvas size and strokes of x,y points. */
    public record Signature(int width, int height, List<List<int[]>> segments) {}

    /** Every request that got through the envelope: "action" and then its parameters. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** The signature of the last FinishTimer whose Signature decoded. */
    public volatile Signature lastSignature;

    private final Map<String, List<Map<String, String>>> data = new LinkedHashMap<>();
    private final Set<Integer> fastTalk = new HashSet<>();
    private final Map<Integer, int[]> commands = new HashMap<>(); // command id -> computer id, command
    private int nextCommandId = 7001;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    /** A SOAP fault, answered with HTTP 500. */
    static class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fault(String message) {
            super(message);
        }
    }

    // ------------------------------------------------------------------ start, stop, transport

    public static StandInServer start(int httpPort, int httpsPort) {
        StandInServer s = new StandInServer();
        try {
            s.load();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            s.pool = Executors.newCachedThreadPool();
            s.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
            s.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
            for (HttpServer server : List.of(s.http, s.https)) {
                server.createContext("/", s::handle);
                server.setExecutor(s.pool);
                server.start();
            }
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Stand-in management server on http://127.0.0.1:" + s.httpPort() + PATH
                + " and https://127.0.0.1:" + s.httpsPort() + PATH);
        System.out.println("Server setting 127.0.0.1:" + s.httpPort() + " (secure: 127.0.0.1:" + s.httpsPort()
                + ", accept unsigned certificates); log in as tech / tech-pass. Stop with Ctrl+C.");
    }

    /** A copy of the current records of one kind of data.txt (user, client, ticket, timer...). */
    public synchronized List<Map<String, String>> records(String kind) {
        return all(kind).stream().<Map<String, String>>map(LinkedHashMap::new).toList();
    }

    /** Makes a key pair and self-signed certificate with keytool in a temporary keystore. */
    private static SSLContext selfSignedContext() throws Exception {
        Path dir = Files.createTempDirectory("standin-tls");
        Path store = dir.resolve("standin.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1, O=Stand-in",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", store.toString(),
                "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new IOException("keytool failed: " + out);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        Files.delete(store);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !PATH.equalsIgnoreCase(ex.getRequestURI().getPath()))
                throw new Fault("Only POST " + PATH + " is served");
            Element method = readMethod(ex.getRequestBody());
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "").trim();
            action = action.isEmpty() ? method.getLocalName() : action.substring(action.lastIndexOf('/') + 1);
            Map<String, String> p = new LinkedHashMap<>();
            for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    p.put(n.getLocalName(), n.getTextContent());
            Map<String, String> logged = new LinkedHashMap<>();
            logged.put("action", action);
            logged.putAll(p);
            requests.add(logged);
            String result = dispatch(action, p);
            body = "<" + action + "Response xmlns=\"TeltarioMobile\"><" + action + "Result>" + result
                    + "</" + action + "Result></" + action + "Response>";
        } catch (Exception e) {
            status = 500;
            String message = e instanceof Fault ? e.getMessage() : "Server error: " + e;
            body = "<soap:Fault><faultcode>" + (e instanceof Fault ? "soap:Client" : "soap:Server")
                    + "</faultcode><faultstring>" + esc(message) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The first element in soap:Body of the request. */
    private static Element readMethod(InputStream in) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element envelope = f.newDocumentBuilder().parse(in).getDocumentElement();
            for (Node b = envelope.getFirstChild(); b != null; b = b.getNextSibling())
                if (b instanceof Element && "Body".equals(b.getLocalName()))
                    for (Node m = b.getFirstChild(); m != null; m = m.getNextSibling())
                        if (m instanceof Element)
                            return (Element) m;
        } catch (Exception e) {
            throw new Fault("Unreadable SOAP request: " + e.getMessage());
        }
        throw new Fault("SOAP request without a method in its Body");
    }

    // ------------------------------------------------------------------ data

    private void load() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("data.txt");
        if (in == null)
            throw new IOException("standin/data.txt is not on the class path");
        LocalDateTime started = LocalDateTime.now();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                int colon = line.indexOf(':');
                Map<String, String> rec = new LinkedHashMap<>();
                for (String field : line.substring(colon + 1).split(" \\| ")) {
                    int eq = field.indexOf('=');
                    String value = field.substring(eq + 1).trim().replace("\\n", "\n");
                    if (value.matches("now-\\d+"))
                        value = started.minusMinutes(Long.parseLong(value.substring(4))).format(LOCAL);
                    rec.put(field.substring(0, eq).trim(), value);
                }
                all(line.substring(0, colon).trim()).add(rec);
            }
        }
    }

    private List<Map<String, String>> all(String kind) {
        return data.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private List<Map<String, String>> where(String kind, Predicate<Map<String, String>> test) {
        return all(kind).stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The record of that kind whose field equals the value, or null. */
    private Map<String, String> find(String kind, String field, String value) {
        for (Map<String, String> rec : all(kind))
            if (value.equals(rec.get(field)))
                return rec;
        return null;
    }

    private Map<String, String> add(String kind, String idField, Object... fields) {
        int id = all(kind).stream().mapToInt(r -> Integer.parseInt(r.get(idField))).max().orElse(0) + 1;
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put(idField, Integer.toString(id));
        for (int i = 0; i < fields.length; i += 2)
            rec.put((String) fields[i], String.valueOf(fields[i + 1]));
        all(kind).add(rec);
        return rec;
    }

    private String name(String kind, String idField, String id) {
        Map<String, String> rec = find(kind, idField, id);
        return rec == null ? " " : rec.get("Name");
    }

    static String now() {
        return LocalDateTime.now().format(LOCAL);
    }

    /** "now" stands for the time of the reply. */
    static String value(String v) {
        return "now".equals(v) ? now() : v;
    }

    static LocalDateTime time(String v) {
        return LocalDateTime.parse(value(v), LOCAL);
    }

    // ------------------------------------------------------------------ request values

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static int num(Map<String, String> p, String key, int otherwise) {
        String v = str(p, key).trim();
        try {
            return v.isEmpty() ? otherwise : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fault("Parameter " + key + " is not a number: " + v);
        }
    }

    static String id(Map<String, String> p, String key) {
        return Integer.toString(num(p, key, 0));
    }

    static boolean yes(Map<String, String> p, String key) {
        String v = str(p, key).trim();
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /** A request date (yyyy-MM-ddTHH:mm:ss with or without ±hh:mm) in local time; null if empty. */
    static LocalDateTime date(Map<String, String> p, String key) {
        String v = str(p, key).trim();
        if (v.isEmpty())
            return null;
        try {
            return OffsetDateTime.parse(v).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(v);
            } catch (RuntimeException e2) {
                throw new Fault("Parameter " + key + " is not a date: " + v);
            }
        }
    }

    static String dateOrNow(Map<String, String> p, String key) {
        LocalDateTime d = date(p, key);
        return d == null ? now() : d.format(LOCAL);
    }

    /** The delimiter the request sends, "|" when it sends none. */
    static String delimiter(Map<String, String> p, String key) {
        String d = str(p, key);
        return d.isEmpty() ? "|" : d;
    }

    /** The page (from 1) of PageSize items the request asks for; all items when it gives no size. */
    static <T> List<T> page(List<T> items, Map<String, String> p, String sizeKey) {
        int size = num(p, sizeKey, 0);
        if (size <= 0)
            return items;
        long from = Math.min(items.size(), (long) (Math.max(1, num(p, "Page", 1)) - 1) * size);
        return items.subList((int) from, (int) Math.min(items.size(), from + size));
    }

    static boolean has(String text, String phrase) {
        return text != null && text.toLowerCase().contains(phrase.toLowerCase());
    }

    // ------------------------------------------------------------------ reply values

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\0", "&#0;");
    }

    /** Fields joined with the delimiter; an empty field becomes a space, as the client skips empty ones. */
    static String join(String d, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            String v = f == null ? "" : f.replace(d, " ");
            sb.append(sb.length() > 0 ? d : "").append(v.isBlank() ? " " : v);
        }
        return sb.toString();
    }

    /** A string[] result: one string element per item. */
    static String items(List<String> items) {
        return items.stream().map(s -> "<string>" + esc(s) + "</string>").collect(Collectors.joining());
    }

    static String dataSet(List<String> rows) {
        return rows.isEmpty() ? "<NewDataSet xmlns=\"\" />"
                : "<NewDataSet xmlns=\"\">" + String.join("", rows) + "</NewDataSet>";
    }

    /** One DataSet row: the record's fields (not the "_" ones), then the extra name, value pairs
     * (an extra pair with a field's name replaces its value). */
    static String row(String tag, Map<String, String> rec, String... extra) {
        Map<String, String> fields = new LinkedHashMap<>();
        rec.forEach((k, v) -> {
            if (!k.startsWith("_"))
                fields.put(k, value(v));
        });
        for (int i = 0; i < extra.length; i += 2)
            fields.put(extra[i], extra[i + 1]);
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        fields.forEach((k, v) -> sb.append("<" + k + ">").append(esc(v)).append("</" + k + ">"));
        return sb.append("</").append(tag).append('>').toString();
    }

    static String rows(List<Map<String, String>> recs) {
        return dataSet(recs.stream().map(r -> row("Table", r)).toList());
    }

    // ------------------------------------------------------------------ actions

    private Map<String, String> account(Map<String, String> p) {
        String name = p.containsKey("UserName") ? str(p, "UserName") : str(p, "username");
        String password = "";
        for (String key : List.of("Password", "password", "Passwords", "pass"))
            if (p.containsKey(key))
                password = str(p, key);
        for (Map<String, String> user : all("user"))
            if (user.get("Login").equalsIgnoreCase(name) && user.get("Password").equals(password))
                return user;
        return null;
    }

    private synchronized String dispatch(String action, Map<String, String> p) {
        Map<String, String> user = account(p);
        if (action.equals("LogIn"))
            return user == null ? "0" : user.get("UserID");
        if (user == null)
            throw new Fault("Invalid user name or password");
        String me = user.get("UserID");
        switch (action) {
            case "GetTeltaRioVersion":
                return VERSION;
            case "GetClients":
                return items(all("client").stream().map(c -> c.get("Name") + "\0" + c.get("ClientID")).toList());
            case "GetClientData":
                return clientData(id(p, "clientID"), delimiter(p, "Del"));
            case "GetClientMachines":
                return items(where("computer", c -> c.get("ClientID").equals(id(p, "ClientID"))).stream()
                        .map(c -> join("|", c.get("ComputerName"), c.get("ComputerID"), c.get("UserName"),
                                c.get("LocationID")))
                        .toList());
            case "GetMachineInfo": {
                Map<String, String> c = find("computer", "ComputerID", id(p, "ComputerID"));
                boolean ok = c != null && (num(p, "ClientID", 0) == 0 || c.get("ClientID").equals(id(p, "ClientID")));
                return dataSet(ok ? List.of(machineRow(c)) : List.of());
            }
            case "CheckFastTalk":
                return fastTalk.contains(num(p, "computerid", 0)) ? "true" : "false";
            case "SendCommand":
                return sendCommand(num(p, "ComputerID", 0), num(p, "CommandID", 0), str(p, "Params"));
            case "CheckCommandStatus":
                return commandStatus(num(p, "cmdID", 0), num(p, "computerid", 0));
            case "WakeOnLan":
                return find("computer", "ComputerID", id(p, "ComputerID")) != null ? "true" : "false";
            case "GetScripts": {
                boolean computerOnly = yes(p, "CompScriptsOnly");
                return rows(page(where("script", s -> has(s.get("Name"), str(p, "SearchName"))
                        && (!computerOnly || s.get("ComputerScript").equals("1"))), p, "PageSize"));
            }
            case "RunScript":
                return runScript(p);
            case "GetUserNames": {
                String d = delimiter(p, "Seperator");
                return items(all("user").stream().map(u -> join(d, u.get("Name"), u.get("UserID"))).toList());
            }
            case "GetReports": {
                String d = delimiter(p, "Seperator");
                List<Map<String, String>> found = where("report", r -> has(r.get("ReportName"), str(p, "SearchName")));
                return items(page(found, p, "Pagesize").stream()
                        .map(r -> join(d, r.get("ReportId"), r.get("ReportName"))).toList());
            }
            case "SendReport": {
                String report = str(p, "ReportName").trim();
                boolean ok = find("client", "ClientID", id(p, "ClientID")) != null && str(p, "Email").contains("@")
                        && all("report").stream().anyMatch(r -> r.get("ReportName").equalsIgnoreCase(report));
                return ok ? "true" : "false";
            }
            case "GetGroups": {
                Map<String, String> under = find("group", "GroupID", id(p, "GroupID"));
                return rows(page(where("group", g -> has(g.get("Name"), str(p, "SearchName"))
                        && (under == null || (g.get("FullName") + ".").startsWith(under.get("FullName") + "."))),
                        p, "PageSize"));
            }
            case "DoSearch":
                return search(str(p, "Search"), str(p, "SearchPhrase").trim(), p);
            case "GetTicketsDelPaged":
                return tickets(me, p);
            case "GetUnAssignedTickets":
                return tickets("0", p);
            case "GetTicketInfo":
                return dataSet(where("entry", e -> e.get("TicketID").equals(id(p, "ticketID"))).stream()
                        .map(this::entryRow).toList());
            case "GetTicketAttachment": {
                Map<String, String> e = find("entry", "TicketDataID", id(p, "TicketDataID"));
                return e == null || !e.containsKey("_attachment") ? ""
                        : Base64.getEncoder().encodeToString(e.get("_content").getBytes(StandardCharsets.UTF_8));
            }
            case "AssignTicket": {
                Map<String, String> t = find("ticket", "TicketID", id(p, "TicketID"));
                if (t == null || find("user", "UserID", id(p, "UserID")) == null)
                    return "0";
                t.put("OwnerID", id(p, "UserID"));
                return "1";
            }
            case "PartsRequest":
            case "QuoteRequest": {
                Map<String, String> t = find("ticket", "TicketID", id(p, "TicketID"));
                if (t == null || str(p, "Request").isBlank())
                    return "0";
                return addEntry(t, action.equals("PartsRequest") ? "Parts Request" : "Quote Request",
                        str(p, "Request"), user, dateOrNow(p, "TimeSent")).get("TicketDataID");
            }
            case "FinishTicket": {
                Map<String, String> t = find("ticket", "TicketID", id(p, "TicketID"));
                if (t == null)
                    return "0";
                t.put("Status", "Resolved");
                addEntry(t, "Resolution", str(p, "Data") + " (" + num(p, "Minutes", 0) + " minutes)", user,
                        dateOrNow(p, "TimeSent"));
                return "1";
            }
            case "CreateTicket":
                return createTicket(p, user);
            case "GetTimers":
                return dataSet(where("timer", t -> t.get("UserID").equals(me) && !t.containsKey("_finished")
                        && (num(p, "TimerID", 0) == 0 || t.get("TimerID").equals(id(p, "TimerID")))).stream()
                        .map(t -> row("Table", t, "ClientName", ticketClient(t.get("TicketID"))))
                        .toList());
            case "GetTimerCategoriesDel": {
                String d = delimiter(p, "Delimiter");
                return items(all("category").stream().map(c -> join(d, c.get("CategoryName"), c.get("CategoryID"),
                        c.get("ExtraString"), c.get("ExtraValue"))).toList());
            }
            case "CreateTimer": {
                if (find("ticket", "TicketID", id(p, "TicketID")) == null)
                    return "0";
                return add("timer", "TimerID", "UserID", me, "TicketID", id(p, "TicketID"), "StartTime",
                        dateOrNow(p, "StartTime"), "TimerStart", dateOrNow(p, "TimerStart"), "Minutes", 0,
                        "Running", num(p, "Running", 1) == 1 ? 1 : 0, "Notes", str(p, "Notes")).get("TimerID");
            }
            case "StartStopTimer": {
                Map<String, String> t = find("timer", "TimerID", id(p, "TimerID"));
                if (t == null || t.containsKey("_finished"))
                    return "No such timer";
                boolean start = yes(p, "Start");
                if (start && !t.get("Running").equals("1"))
                    t.put("TimerStart", now());
                if (!start)
                    stopTimer(t);
                t.put("Running", start ? "1" : "0");
                return start ? "Started" : "Stopped";
            }
            case "DeleteTimer":
                return all("timer").remove(find("timer", "TimerID", id(p, "TimerID"))) ? "Deleted" : "No such timer";
            case "FinishTimer":
                return finishTimer(p, user);
            case "GetClientMobileDevices":
                return rows(page(where("device", d -> d.get("ClientID").equals(id(p, "ClientID"))), p, "PageSize"));
            case "GetMobileDeviceInfo": {
                Map<String, String> d = find("device", "MobileID", id(p, "MobileID"));
                boolean ok = d != null && (num(p, "ClientID", 0) == 0 || d.get("ClientID").equals(id(p, "ClientID")));
                return dataSet(ok ? List.of(deviceRow(d)) : List.of());
            }
            case "GetMobileLocationHistory":
                return rows(history("devlocation", "LastLocationReportTime", p));
            case "GetMobileDataHistory":
                return rows(history("datausage", "TimeEntered", p));
            case "SendMobileCommand":
                return find("device", "MobileID", id(p, "MobileID")) == null ? "-9999"
                        : Integer.toString(nextCommandId++);
            case "SetMobileStatus": {
                Map<String, String> d = find("device", "MobileID", id(p, "MobileID"));
                int status = num(p, "Status", -1);
                if (d == null || status < 0 || status > 3)
                    return "-9999";
                d.put("_status", Integer.toString(status));
                return "1";
            }
            default:
                throw new Fault("Unknown action " + action);
        }
    }

    private String clientData(String clientId, String d) {
        Map<String, String> c = find("client", "ClientID", clientId);
        if (c == null)
            return dataSet(List.of());
        List<String> rows = new ArrayList<>();
        rows.add("<Client><ClientData>" + esc(join(d, c.get("Name"), c.get("Address1"), c.get("City"), c.get("State"),
                c.get("Zip"), c.get("Phone"), c.get("Company"))) + "</ClientData></Client>");
        where("contact", r -> r.get("ClientId").equals(clientId)).forEach(r -> rows.add(row("Table", r)));
        where("location", r -> r.get("ClientID").equals(clientId)).forEach(r -> rows.add(row("Locs", r)));
        where("productkey", r -> r.get("_client").equals(clientId)).forEach(r -> rows.add(row("ProdKeys", r)));
        where("password", r -> r.get("ClientID").equals(clientId)).forEach(r -> rows.add(row("Passwords", r)));
        return dataSet(rows);
    }

    private String machineRow(Map<String, String> c) {
        return row("Table", c, "ClientName", name("client", "ClientID", c.get("ClientID")),
                "LocationName", name("location", "LocationID", c.get("LocationID")));
    }

    private boolean online(Map<String, String> computer) {
        return time(computer.get("LastContact")).isAfter(LocalDateTime.now().minusMinutes(7));
    }

    /** Command 209 (VNC) first needs FasTalk, which an online computer enters when asked;
     *  command 35 turns FasTalk on (params "1", an online computer) or off. */
    private String sendCommand(int computerId, int command, String params) {
        Map<String, String> c = find("computer", "ComputerID", Integer.toString(computerId));
        if (c == null)
            throw new Fault("No computer " + computerId);
        if (command == 209 && !fastTalk.contains(computerId)) {
            if (online(c))
                fastTalk.add(computerId);
            return "fasttalk";
        }
        if (command == 35 && params.equals("1") && online(c))
            fastTalk.add(computerId);
        else if (command == 35)
            fastTalk.remove(computerId);
        commands.put(nextCommandId, new int[] {computerId, command});
        return Integer.toString(nextCommandId++);
    }

    private String commandStatus(int commandId, int computerId) {
        int[] cmd = commands.get(commandId);
        if (cmd == null || cmd[0] != computerId)
            return "0-Unknown command";
        Map<String, String> c = find("computer", "ComputerID", Integer.toString(computerId));
        if (!online(c))
            return "1-Waiting for the agent";
        if (cmd[1] == 209)
            return "3-Redir Ready #0 [Server1] 127.0.0.1:" + c.getOrDefault("_vncPort", "5900");
        return "3-Command completed";
    }

    private String runScript(Map<String, String> p) {
        boolean ok = find("script", "ScriptID", id(p, "ScriptID")) != null
                && (num(p, "ComputerID", 0) == 0 || find("computer", "ComputerID", id(p, "ComputerID")) != null)
                && (num(p, "GroupID", 0) == 0 || find("group", "GroupID", id(p, "GroupID")) != null);
        return ok ? "true" : "false";
    }

    private String search(String kind, String phrase, Map<String, String> p) {
        switch (kind) {
            case "Client":
                return rows(page(where("client", c -> has(c.get("Name"), phrase)), p, "PageSize"));
            case "Contact":
                return rows(page(where("contact", c -> has(c.get("FirstName") + " " + c.get("LastName"), phrase)
                        || has(c.get("Email"), phrase)), p, "PageSize"));
            case "Machine":
                return dataSet(page(where("computer", c -> has(c.get("ComputerName"), phrase)), p, "PageSize").stream()
                        .map(this::machineRow).toList());
            default:
                return dataSet(List.of());
        }
    }

    private String ticketClient(String ticketId) {
        Map<String, String> t = find("ticket", "TicketID", ticketId);
        return t == null ? " " : name("client", "ClientID", t.get("ClientID"));
    }

    private String tickets(String owner, Map<String, String> p) {
        String d = delimiter(p, "Delimiter");
        return items(page(where("ticket", t -> t.get("OwnerID").equals(owner)), p, "PageSize").stream()
                .map(t -> join(d, t.get("Subject"), t.get("TicketID"), name("client", "ClientID", t.get("ClientID")),
                        t.get("Status"), t.get("Email")))
                .toList());
    }

    /** An entry's Data carries its attachment's marker, name and size; its date a ±hh:mm suffix. */
    private String entryRow(Map<String, String> e) {
        String data = e.get("Data");
        if (e.containsKey("_attachment"))
            data += "<-Attachment->\n" + e.get("_attachment") + "\n"
                    + e.get("_content").getBytes(StandardCharsets.UTF_8).length + " bytes";
        return row("Table", e, "Data", data, "UserName", name("user", "UserID", e.get("UserID")),
                "TicketDataDate", time(e.get("TicketDataDate")).atZone(ZoneId.systemDefault()).format(ZONED));
    }

    private Map<String, String> addEntry(Map<String, String> ticket, String type, String text, Map<String, String> user,
                                         String when) {
        return add("entry", "TicketDataID", "TicketID", ticket.get("TicketID"), "DataType", type, "Data", text,
                "Address", user.get("Login") + "@example.com", "UserID", user.get("UserID"), "TicketDataDate", when);
    }

    private String createTicket(Map<String, String> p, Map<String, String> user) {
        if (find("client", "ClientID", id(p, "ClientID")) == null || str(p, "Subject").isBlank())
            throw new Fault("CreateTicket needs a known ClientID and a Subject");
        String owner = find("user", "UserID", id(p, "OwnerID")) == null ? "0" : id(p, "OwnerID");
        String when = dateOrNow(p, "TimerStartedTime");
        Map<String, String> t = add("ticket", "TicketID", "Subject", str(p, "Subject").trim(), "ClientID",
                id(p, "ClientID"), "Status", "New", "Email", str(p, "RequestorEmail").trim(), "OwnerID", owner);
        addEntry(t, "Initial", str(p, "Subject").trim(), user, when);
        if (yes(p, "StartTimer"))
            add("timer", "TimerID", "UserID", user.get("UserID"), "TicketID", t.get("TicketID"), "StartTime", when,
                    "TimerStart", when, "Minutes", 0, "Running", 1, "Notes", "Started with the ticket");
        return t.get("TicketID");
    }

    /** Adds the minutes since the timer last started (stand-in clock) to its Minutes. */
    private void stopTimer(Map<String, String> t) {
        if (!t.get("Running").equals("1"))
            return;
        long minutes = Math.max(0, Duration.between(time(t.get("TimerStart")), LocalDateTime.now()).toMinutes());
        t.put("Minutes", Long.toString(Long.parseLong(t.get("Minutes")) + minutes));
        t.put("Running", "0");
    }

    private String finishTimer(Map<String, String> p, Map<String, String> user) {
        Map<String, String> t = find("timer", "TimerID", id(p, "TimerID"));
        if (t == null || t.containsKey("_finished") || find("category", "CategoryID", id(p, "Category")) == null)
            return "false";
        Signature signature = decodeSignature(str(p, "Signature"));
        if (signature == null)
            return "false";
        lastSignature = signature;
        stopTimer(t);
        t.put("_finished", dateOrNow(p, "FinishTime"));
        t.put("_category", id(p, "Category"));
        t.put("Notes", str(p, "Notes"));
        Map<String, String> ticket = find("ticket", "TicketID", t.get("TicketID"));
        if (ticket != null && yes(p, "SendResponse"))
            addEntry(ticket, "Response", str(p, "Notes"), user, dateOrNow(p, "FinishTime"));
        if (ticket != null && yes(p, "FinishTicket"))
            ticket.put("Status", "Resolved");
        return "true";
    }

    /** Little-endian int32s: length 9, "signature", width, height, segment count, then per segment
     * its point count and x,y pairs; null unless the bytes are exactly that. */
    static Signature decodeSignature(String base64) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Base64.getMimeDecoder().decode(base64)).order(ByteOrder.LITTLE_ENDIAN);
            if (b.getInt() != 9)
                return null;
            byte[] header = new byte[9];
            b.get(header);
            if (!"signature".equals(new String(header, StandardCharsets.US_ASCII)))
                return null;
            int width = b.getInt(), height = b.getInt(), count = b.getInt();
            if (width < 0 || height < 0 || count < 0)
                return null;
            List<List<int[]>> segments = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int points = b.getInt();
                if (points < 0 || points > b.remaining() / 8)
                    return null;
                List<int[]> segment = new ArrayList<>();
                for (int j = 0; j < points; j++)
                    segment.add(new int[] {b.getInt(), b.getInt()});
                segments.add(segment);
            }
            return b.hasRemaining() ? null : new Signature(width, height, segments);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String deviceRow(Map<String, String> d) {
        List<Map<String, String>> points = where("devlocation", l -> l.get("_device").equals(d.get("MobileID")));
        points.sort(Comparator.comparing(l -> l.get("LastLocationReportTime")));
        Map<String, String> last = points.isEmpty() ? Map.of() : points.get(points.size() - 1);
        return row("Table", d, "ClientName", name("client", "ClientID", d.get("ClientID")),
                "LocationName", name("location", "LocationID", d.get("LocationID")),
                "LastLat", last.getOrDefault("Latitude", "0"), "LastLon", last.getOrDefault("Longitude", "0"),
                "LastHorAcc", last.getOrDefault("HorizontalAccuracy", "0"),
                "LastLocationTime", last.getOrDefault("LastLocationReportTime", " "));
    }

    /** The device's points between StartDate and EndDate (an empty date leaves that side open), oldest first. */
    private List<Map<String, String>> history(String kind, String timeField, Map<String, String> p) {
        LocalDateTime from = date(p, "StartDate"), to = date(p, "EndDate");
        List<Map<String, String>> points = where(kind, r -> r.get("_device").equals(id(p, "MobileID"))
                && (from == null || !time(r.get(timeField)).isBefore(from))
                && (to == null || !time(r.get(timeField)).isAfter(to)));
        points.sort(Comparator.comparing(r -> r.get(timeField)));
        return points;
    }
}
