// Stand-in for the app's backend "grain": its HTTP side: routing of
// POST <base><name>.action to Store, form and multipart parsing, the register session cookie,
// the captcha picture, and GET <base><relative path> for stored pictures.
package grain;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrainServer {
    private static final Random RANDOM = new SecureRandom();
    private static final Pattern SESSION_COOKIE = Pattern.compile("(?:^|;)\\s*JSESSIONID=([^;]+)");
    private static final Pattern FILE_PART = Pattern.compile("(?i)[;\\s]name=\"file\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    /** Captcha glyphs drawn as strokes on a 4x6 grid: "xy" points, strokes split by spaces (no font needed). */
    private static final Map<Character, String> GLYPHS = new HashMap<>();

    static {
        String[] glyphs = {"2:01103041420646", "3:004023334445361605", "4:36300444", "5:4000033344453606",
                "6:30100205163645443303", "7:004016", "8:103041423313020110 133344453616050413",
                "9:43130201103041443616", "A:062046 1333", "C:4130100105163645", "E:40000646 0333", "F:400006 0333",
                "H:0006 4046 0343", "K:0006 4004 1346", "L:000646", "M:0600234046", "N:06004640",
                "P:06003041423303", "R:06003041423303 2346", "T:0040 2026", "U:000516364540", "V:002640",
                "W:0016233640", "X:0046 4006", "Y:0023 4023 2326", "Z:00400646"};
        for (String g : glyphs) {
            GLYPHS.put(g.charAt(0), g.substring(2));
        }
    }

    /** Starts a fresh stand-in (empty store) on 127.0.0.1:port (0 = a free port), serving under /grain/. */
    public static HttpServer start(int port) throws IOException {
        return start(port, new Store(Paths.get(System.getProperty("grain.dir", "stubs/grain"))));
    }

    static HttpServer start(int port, Store store) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Map<String, Store.Session> sessions = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/grain/", ex -> handle(ex, store, sessions));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("grain stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/grain/");
    }

    private static void handle(HttpExchange ex, Store store, Map<String, Store.Session> sessions) throws IOException {
        try {
            String rel = ex.getRequestURI().getPath().substring("/grain/".length());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!rel.endsWith(".action")) {
                byte[] file = store.file(rel);
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(rel), file);
                }
                return;
            }
            String action = rel.substring(0, rel.length() - ".action".length());
            Store.Session session = null;
            if (action.equals("getVerifyCode") || action.equals("getSmsCode") || action.equals("register")) {
                session = session(ex, sessions);
            }
            if (action.equals("getVerifyCode")) {
                send(ex, 200, "image/png", captcha(session));
                return;
            }
            Map<String, String> q = new HashMap<>();
            byte[] file = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                file = filePart(body, type, q);
            } else {
                form(body, q);
            }
            JSONObject answer = store.call(action, q, session, file);
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "no such action".getBytes(StandardCharsets.UTF_8));
            } else {
                // org.json writes "/" as "\/"; every "/" is escaped, so undoing it is safe
                String json = answer.toString().replace("\\/", "/");
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            default: return "application/octet-stream";
        }
    }

    /** The register session of the request's JSESSIONID cookie; a new one (and its cookie) if there is none. */
    private static Store.Session session(HttpExchange ex, Map<String, Store.Session> sessions) {
        String cookies = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", Arrays.asList("")));
        Matcher m = SESSION_COOKIE.matcher(cookies);
        Store.Session s = m.find() ? sessions.get(m.group(1)) : null;
        if (s == null) {
            String id = new BigInteger(96, RANDOM).toString(16);
            s = new Store.Session();
            sessions.put(id, s);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        }
        return s;
    }

    /** Draws a new 4-character captcha, keeps its text in the session and answers the PNG bytes. */
    private static byte[] captcha(Store.Session session) throws IOException {
        Character[] chars = GLYPHS.keySet().toArray(new Character[0]);
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(225 + RANDOM.nextInt(30), 225 + RANDOM.nextInt(30), 225 + RANDOM.nextInt(30)));
        g.fillRect(0, 0, 120, 48);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(130 + RANDOM.nextInt(100), 130 + RANDOM.nextInt(100), 130 + RANDOM.nextInt(100)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(48), RANDOM.nextInt(120), RANDOM.nextInt(48));
        }
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            char c = chars[RANDOM.nextInt(chars.length)];
            text.append(c);
            AffineTransform saved = g.getTransform();
            g.translate(10 + i * 27 + RANDOM.nextInt(4), 7 + RANDOM.nextInt(7));
            g.rotate((RANDOM.nextDouble() - 0.5) * 0.4, 10, 15);
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            for (String stroke : GLYPHS.get(c).split(" ")) {
                Path2D.Float path = new Path2D.Float();
                for (int j = 0; j < stroke.length(); j += 2) {
                    float x = (stroke.charAt(j) - '0') * 5, y = (stroke.charAt(j + 1) - '0') * 5;
                    if (j == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                g.draw(path);
            }
            g.setTransform(saved);
        }
        g.dispose();
        session.captcha = text.toString();
        System.out.println("Captcha: " + session.captcha);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded body into q. */
    private static void form(byte[] body, Map<String, String> q) {
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (!pair.isEmpty()) {
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            } catch (IllegalArgumentException e) {
                System.out.println("grain: bad form field " + pair);
            }
        }
    }

    /** The bytes of the multipart part named "file" (its file name goes to q as "file"); null if there is none. */
    private static byte[] filePart(byte[] body, String type, Map<String, String> q) {
        String boundary = type.replaceFirst("(?is).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int head = at + delimiter.length;
            int end = indexOf(data, blank, head);
            int next = end < 0 ? -1 : indexOf(data, delimiter, end + blank.length);
            if (next < 0) {
                return null;
            }
            String headers = new String(data, head, end - head, StandardCharsets.UTF_8);
            if (FILE_PART.matcher(headers).find()) {
                Matcher name = FILE_NAME.matcher(headers);
                q.put("file", name.find() ? name.group(1) : "");
                return Arrays.copyOfRange(data, end + blank.length, next);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
