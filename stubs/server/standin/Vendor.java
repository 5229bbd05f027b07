/*
 * handle accepts only POST and passes the body to answer, which takes the msg form field, or the
 * whole body when it is bare XML. It reads the head fields with a regex and answers code 1 to any
 * message whose key is not the MD5 of command, kongid, messageid, timestamp, USER_KEY and the
 * whole body element. The static block fills the tables once, from the classpath resource or else
 * from the source tree. S lines define named code sets that later M lines can cite as $name, and
 * each grid token is expanded into every combination, skipping duplicates.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor IR-code API (the XML service behind HttpXmlMethod.SERVURL + "process.action").
 * Mounted by the World at "/handler!process.action". Reads the form field {@code msg} (the XML envelope),
 * checks its MD5 key and answers commands 1006 (brands), 1009 (models of a brand), 1011 (auto-match
 * models of a brand), 1001 (auto-match pulses of a brand), 1002 (one test key of a model) and 1000
 * (all keys of a model) from the data file /standin/vendor-data.txt. Key codes and pulses are made up.
 */
public class Vendor implements HttpHandler {
    /** Same constants as the app's HttpXmlMethod. */
    static final String USER_KEY = "YOUR_USER_KEY";
    static final String KONG_ID = "YOUR_KONG_ID";

    private static final Map<Integer, String[]> BRANDS = new LinkedHashMap<>(); // d_mf_id -> B fields
    private static final Map<Integer, String[]> MODELS = new LinkedHashMap<>(); // m_id -> M fields
    private static final Map<Integer, List<String>> CODES = new LinkedHashMap<>(); // m_id -> key codes

    static { load(); }

    /** Key codes of a model in the order command 1000 lists them; empty for an unknown model. */
    public static List<String> codes(int modelId) {
        List<String> c = CODES.get(modelId);
        return c == null ? Collections.<String>emptyList() : Collections.unmodifiableList(c);
    }

    /** The (made-up, deterministic) pulse text the API gives for a key of a model. */
    public static String pulse(int modelId, String code) {
        // The pulse is built from a hash, not from any captured signal: after a fixed header, each
        // of the 32 bits of the hash of "modelId:code" picks a long (1690) or short (560) gap, so
        // the same pair always gives the same text.
        int h = (modelId + ":" + code).hashCode();
        StringBuilder sb = new StringBuilder("38000,9000,4500");
        for (int i = 0; i < 32; i++) sb.append(((h >>> i) & 1) != 0 ? ",560,1690" : ",560,560");
        return sb.append(",560").toString();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = answer(raw).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    /** Turns a request body (form field msg, or the bare XML) into the reply text. */
    static String answer(String raw) {
        String msg = raw.trim().startsWith("<") ? raw : null;
        if (msg == null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                if ("msg".equals(name)) msg = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        if (msg == null) msg = "";
        String cmd = nz(tag(msg, "command")), kong = nz(tag(msg, "kongid")), mid = nz(tag(msg, "messageid"));
        String ts = nz(tag(msg, "timestamp")), key = nz(tag(msg, "key"));
        int b0 = msg.indexOf("<body>"), b1 = msg.indexOf("</body>");
        String body = (b0 >= 0 && b1 > b0) ? msg.substring(b0, b1 + 7) : null;
        // A reply is signed in upper-case hex when the request's key had any upper-case letter,
        // and in lower-case hex otherwise.
        boolean upper = !key.equals(key.toLowerCase());
        if (body == null || !KONG_ID.equals(kong)
                || !md5(cmd + kong + mid + ts + USER_KEY + body, false).equalsIgnoreCase(key))
            return reply(cmd, kong, mid, upper, 1, "key error", null);
        List<Map<String, String>> items = new ArrayList<>();
        try {
            switch (cmd) {
                case "1006":
                    if ("4".equals(nz(tag(body, "devId")).trim()))
                        for (String[] b : BRANDS.values())
                            items.add(item("mf_id", b[2], "d_mf_id", b[1], "mf_area", b[3], "mf_name", b[4],
                                    "mf_ename", b[5], "mf_cname", b[6], "mf_memo", b[7]));
                    break;
                case "1009":
                case "1011": {
                    int brand = num(body, "d_mf_id");
                    for (String[] m : MODELS.values())
                        if (Integer.parseInt(m[2]) == brand && ("1009".equals(cmd) || "A".equals(m[9])))
                            items.add(modelItem(m));
                    break;
                }
                case "1001": {
                    int brand = num(body, "d_mf_id");
                    String code = nz(tag(body, "keyCode")).trim();
                    for (String[] m : MODELS.values()) {
                        int id = Integer.parseInt(m[1]);
                        String c = find(id, code);
                        if (Integer.parseInt(m[2]) == brand && "A".equals(m[9]) && c != null)
                            items.add(item("mid", m[1], "kpcode", c, "kppulse", pulse(id, c)));
                    }
                    break;
                }
                case "1002": {
                    int id = num(body, "mId");
                    String c = find(id, nz(tag(body, "keyCode")).trim());
                    if (c != null) items.add(item("mid", "" + id, "kpcode", c, "kppulse", pulse(id, c)));
                    break;
                }
                case "1000": {
                    int id = num(body, "mId"), n = 0;
                    for (String c : codes(id))
                        items.add(item("kpid", "" + (id * 1000 + ++n), "kpcode", c, "kppulse", pulse(id, c)));
                    break;
                }
                default:
                    return reply(cmd, kong, mid, upper, 2, "unknown command", null);
            }
        } catch (NumberFormatException e) {
            return reply(cmd, kong, mid, upper, 3, "bad parameter", null);
        }
        return reply(cmd, kong, mid, upper, 0, "ok", items);
    }

    /** The model's code equal to {@code code}, else null (ignoring case). */
    private static String find(int modelId, String code) {
        if (code.isEmpty()) return null;
        for (String c : codes(modelId)) if (c.equalsIgnoreCase(code)) return c;
        return null;
    }

    private static Map<String, String> modelItem(String[] m) {
        return item("m_id", m[1], "d_mf_id", m[2], "m_code", m[3], "m_isdim", m[4], "m_name", m[5],
                "m_ename", m[6], "m_cname", m[7], "m_memo", m[8]);
    }

    private static Map<String, String> item(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String reply(String cmd, String kong, String mid, boolean upper, int code, String text,
                                List<Map<String, String>> items) {
        StringBuilder body = new StringBuilder("<body><return><code>").append(code).append("</code><message>")
                .append(esc(text)).append("</message></return>");
        if (items != null) {
            body.append("<datalist>");
            for (Map<String, String> it : items) {
                body.append("<dataitem");
                for (Map.Entry<String, String> e : it.entrySet())
                    body.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
                body.append("/>");
            }
            body.append("</datalist>");
        }
        body.append("</body>");
        String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String key = md5(cmd + kong + mid + ts + USER_KEY + body, upper);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><message><head><command>" + esc(cmd) + "</command><kongid>"
                + esc(kong) + "</kongid><messageid>" + esc(mid) + "</messageid><timestamp>" + ts
                + "</timestamp><key>" + key + "</key></head>" + body + "</message>";
    }

    private static int num(String xml, String name) {
        return Integer.parseInt(nz(tag(xml, name)).trim());
    }

    /** Text of the first element {@code name} (no attributes), unescaped; null if absent. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /** MD5 of the UTF-8 bytes as 32 hex digits; the reply uses the case the request's key used. */
    static String md5(String s, boolean upper) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format(upper ? "%02X" : "%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void load() {
        List<String> lines = new ArrayList<>();
        try (InputStream in = Vendor.class.getResourceAsStream("/standin/vendor-data.txt")) {
            if (in != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } else {
                lines = Files.readAllLines(Path.of("stubs/server/standin/vendor-data.txt"), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("standin vendor data not readable", e);
        }
        Map<String, String> sets = new LinkedHashMap<>();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if ("S".equals(f[0])) sets.put("$" + f[1], f[2]);
            else if ("B".equals(f[0])) BRANDS.put(Integer.parseInt(f[1]), f);
            else if ("M".equals(f[0])) {
                int id = Integer.parseInt(f[1]);
                MODELS.put(id, f);
                List<String> codes = new ArrayList<>();
                for (String t : f[10].trim().split("\\s+"))
                    for (String u : (sets.containsKey(t) ? sets.get(t) : t).trim().split("\\s+")) expand(u, codes);
                CODES.put(id, codes);
            }
        }
    }

    /** Adds a literal code, or every code of a grid DIRS/MODES/T1-T2/W1-W2 (see the data file). */
    private static void expand(String t, List<String> out) {
        String[] g = t.split("/");
        if (g.length != 4) { if (!t.isEmpty() && !out.contains(t)) out.add(t); return; }
        String[] temps = g[2].split("-"), winds = g[3].split("-");
        for (String dir : g[0].split(","))
            for (String mode : g[1].split(","))
                for (int tp = Integer.parseInt(temps[0]); tp <= Integer.parseInt(temps[temps.length - 1]); tp++)
                    for (int w = Integer.parseInt(winds[0]); w <= Integer.parseInt(winds[winds.length - 1]); w++) {
                        String c = dir + mode + tp + "F" + w;
                        if (!out.contains(c)) out.add(c);
                    }
    }
}
