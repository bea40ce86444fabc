// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Clock;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stub.server.Model.Booking;
import stub.server.Model.Member;
import stub.server.Model.Patient;

/**
 * A stand-in for every server the app talks to, on https://127.0.0.1:port. The app rewrites each
 * URL's scheme, host and port to {@link #baseUrl()}, so requests are told apart by path alone.
 */
public final class HospitalServer {
    private static final String SOAP_PATH = "/webapp/Services/wsHospital.asmx";

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Hospital hospital;
    private final SoapService soap;
    private final MemberService members;
    private final PlainServices plain;

    private HospitalServer(HttpsServer server, ExecutorService executor, Hospital hospital) {
        this.server = server;
        this.executor = executor;
        this.hospital = hospital;
        this.soap = new SoapService(hospital);
        this.members = new MemberService(hospital);
        this.plain = new PlainServices(hospital);
    }

    /** Starts with the data in stubs/server/data (or the directory named by -Dstub.server.data). */
    public static HospitalServer start(int port, File keystore, char[] password) throws Exception {
        return start(port, keystore, password, new File(System.getProperty("stub.server.data", "stubs/server/data")));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with a PKCS12 key store holding the server key. */
    public static HospitalServer start(int port, File keystore, char[] password, File dataDir) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool();
        https.setExecutor(executor);
        HospitalServer stub = new HospitalServer(https, executor, new Hospital(dataDir));
        https.createContext("/", stub::serve);
        https.start();
        return stub;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: HospitalServer [port [keystore.p12 [storepass [datadir]]]] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File keystore = new File(args.length > 1 ? args[1] : "stub-server.p12");
        char[] password = (args.length > 2 ? args[2] : "changeit").toCharArray();
        HospitalServer stub = args.length > 3
                ? start(port, keystore, password, new File(args[3]))
                : start(port, keystore, password);
        System.out.println(stub.baseUrl());
    }

    // ---- state, for tests to seed and inspect -----------------------------------------------

    /** The data of zone C, Y or H (departments, doctors, news, ...), for tests to compare with what the app shows. */
    public Model.Zone zone(String id) {
        return hospital.zones.get(id);
    }

    /** Sets the clock the server reads "today" and "now" from. */
    public void setClock(Clock clock) {
        synchronized (hospital) {
            hospital.setClock(clock);
        }
    }

    /**
     * Adds a chart at zone C, Y or H; birthday is the ROC date yyyMMdd. The chart has a recent
     * smoking questionnaire; set smokeDaysAgo to null to make the questionnaire due.
     */
    public Patient addPatient(String zone, String idNumber, String birthday, String name) {
        synchronized (hospital) {
            Patient p = hospital.addPatient(zone, idNumber, birthday, name);
            p.smokeDaysAgo = 0;
            return p;
        }
    }

    public List<Patient> patients() {
        synchronized (hospital) {
            return Hospital.copy(hospital.patients);
        }
    }

    /** Adds a member; the password is stored upper-case, as the app sends it. */
    public Member addMember(String idNo, String birthday, String name, String mobile, String password) {
        synchronized (hospital) {
            return hospital.addMember(idNo, birthday, name, mobile, "", password.toUpperCase(Locale.ROOT));
        }
    }

    public List<Member> members() {
        synchronized (hospital) {
            return Hospital.copy(hospital.members);
        }
    }

    /** Stores a booking directly (no checks) with the next number of its clinic period. */
    public Booking addBooking(String zone, String idNumber, String birthday, String opdDate, String opdTimeID,
            String doctorID) {
        synchronized (hospital) {
            Model.Zone z = hospital.zones.get(zone);
            Model.Doctor d = z.doctor(doctorID);
            Booking b = new Booking();
            b.zone = zone;
            b.idNumber = idNumber;
            b.birthday = Hospital.birthday7(birthday);
            b.opdDate = opdDate;
            b.opdTimeID = opdTimeID;
            b.deptID = d.dept;
            b.doctorID = d.id;
            b.roomID = d.room;
            b.regNumber = hospital.takeNumber(z, d, opdDate, opdTimeID);
            hospital.bookings.add(b);
            return b;
        }
    }

    public List<Booking> bookings() {
        synchronized (hospital) {
            return Hospital.copy(hospital.bookings);
        }
    }

    /** The code of the last verification text message, or null. */
    public String lastSmsCode() {
        synchronized (hospital) {
            for (int i = hospital.sms.size() - 1; i >= 0; i--) {
                if (hospital.sms.get(i).code != null) {
                    return hospital.sms.get(i).code;
                }
            }
            return null;
        }
    }

    /** Every text message sent (verification codes and temporary passwords). */
    public List<Model.Sms> sentSms() {
        synchronized (hospital) {
            return Hospital.copy(hospital.sms);
        }
    }

    /** The query of the last intra_CheckC.asp upload, or null. */
    public Map<String, String> lastCheckInUpload() {
        synchronized (hospital) {
            List<Map<String, String>> all = hospital.checkInUploads;
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }

    public List<Model.Reminder> reminders() {
        synchronized (hospital) {
            return Hospital.copy(hospital.reminders);
        }
    }

    /** Push tokens registered through /register: index, birthday, type, token. */
    public List<Map<String, String>> pushTokens() {
        synchronized (hospital) {
            return Hospital.copy(hospital.pushTokens);
        }
    }

    /** Health check bookings: name, idno, email, mobile, phone, plan, expectedDate, received. */
    public List<Map<String, String>> healthCheckBookings() {
        synchronized (hospital) {
            return Hospital.copy(hospital.healthChecks);
        }
    }

    /** Smoking questionnaires received by RenewSmoke, as posted plus the date. */
    public List<Map<String, String>> smokeSurveys() {
        synchronized (hospital) {
            return Hospital.copy(hospital.smokeSurveys);
        }
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals(SOAP_PATH)) {
                serveSoap(exchange, method, body);
            } else if (method.equals("POST") && (path.matches("/fromAPP/[^/]+") || path.equals("/DBHServer/fromAPP/TCMGHospital"))) {
                String zone = path.substring(path.lastIndexOf('/') + 1);
                if (!hospital.zones.containsKey(zone) && !zone.equals("TCMGHospital")) {
                    send(exchange, PlainServices.Reply.text(404, "text/plain", "Not Found"));
                    return;
                }
                String reply;
                try {
                    reply = members.handle(zone, body);
                } catch (RuntimeException e) {
                    send(exchange, PlainServices.Reply.text(400, "text/plain", "Bad request: " + e.getMessage()));
                    return;
                }
                send(exchange, PlainServices.Reply.text(200, "application/json", reply));
            } else {
                send(exchange, plain.handle(method, path, exchange.getRequestURI().getRawQuery(), body));
            }
        } catch (RuntimeException e) {
            send(exchange, PlainServices.Reply.text(500, "text/plain", "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void serveSoap(HttpExchange exchange, String method, String body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!method.equals("POST")) {
            send(exchange, PlainServices.Reply.text(405, "text/plain", "Method Not Allowed"));
        } else if (type == null || !type.contains("xml")) {
            send(exchange, PlainServices.Reply.text(415, "text/plain", "Unsupported Media Type"));
        } else {
            try {
                String reply = soap.handle(body.getBytes(StandardCharsets.UTF_8));
                send(exchange, PlainServices.Reply.text(200, "text/xml", reply));
            } catch (IllegalArgumentException e) {
                send(exchange, PlainServices.Reply.text(500, "text/xml", SoapService.fault(e.getMessage())));
            }
        }
    }

    private static void send(HttpExchange exchange, PlainServices.Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
