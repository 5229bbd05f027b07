// Stand-in for the cloud server (JSON API, app-update endpoint, file download, vendor IR-code API
// mounted from Vendor) and for the devices on the LAN (one UDP socket for all stand-in Devices, TCP
// 15001 for firmware pushes), all on 127.0.0.1 in this JVM. Used by the tests and the start command.
//
// Seed (restored by reset()):
//   accounts  13800000000 / 123456 (owner of DEV000000001 and DEV000000002)
//             13900000000 / 123456 (owner of DEV000000003)
//   DEV000000001 "Living room", device password "8888", ssid "HomeWifi", lan_ip 127.0.0.1, online,
//             matched: model 1001 "Gree" "KFR-35GW" (the first model of the first brand in
//             vendor-data.txt), key codes stored: Vendor.codes(1001) with Vendor.pulse (the "$full"
//             list: POWERON, POWEROFF, SC25F1, SC27F1, W1|S C|H 16-30 F1-3; no "-1"), on, 26 °C set, 28.5 °C indoor, cooling, wind 1, direct.
//   DEV000000002 "Bedroom", password "", same owner and ssid, online, unmatched (model 0), off.
//   DEV000000003 "Office", password "1234", owner 13900000000, ssid "OfficeWifi", matched like 1.
//   DEV000000009 in AP mode (hotspot "Privaria-0009"), not bound: answers only SetupWired, then goes
//             online on the SSID it was given; whoever binds it owns it.
//   No grants, no messages, updateVersion 1 (= the app's versionCode: "no update"), file
//   "app.apk" (a few bytes).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

public class World {
    public static final int TCP_PORT = 15001;
    static final byte[] KEY = "YOUR_16_BYTE_KEY".getBytes(StandardCharsets.US_ASCII);     // UdpParamTools
    static final byte[] KEY_ENGINEER = "AES_KEY_16_BYTES".getBytes(StandardCharsets.US_ASCII); // SetupWeirdActivity
    static final SecureRandom RND = new SecureRandom();
    private static World instance;

    HttpServer http;
    DatagramSocket udp;
    ServerSocket tcp;

    // ---- state (guarded by this) ----
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, String> passwords = new LinkedHashMap<>(); // account -> password
    public final Map<String, String> tokens = new HashMap<>();          // token -> account
    public final Map<String, String> sms = new HashMap<>();             // account -> last SMS code
    public final Map<String, List<JSONObject>> messages = new HashMap<>(); // account -> pending messages
    public final Map<String, byte[]> files = new HashMap<>();
    /** Method names received by the JSON API, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** version_code offered by the update endpoint. */
    public volatile int updateVersion = 1;
    /** Port of the app's UDP receiver, where device replies go. */
    public volatile int appPort = 15000;
    /** The last file received by TCP 15001 (content after the 22-byte header), and whether its MD5 matched. */
    public volatile byte[] lastFirmware;
    public volatile boolean lastFirmwareOk;
    /** The device that last accepted UpdateWired (it takes the next good TCP push). */
    public volatile Device lastUpdateTarget;

    public static synchronized World start() {
        if (instance != null) { instance.reset(); instance.setProperties(); return instance; }
        World w = new World();
        try { w.open(); } catch (Exception e) { throw new RuntimeException("stand-in world failed to start", e); }
        w.reset();
        w.setProperties();
        return instance = w;
    }

    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }
    public int udpPort() { return udp.getLocalPort(); }
    public synchronized Device device(String id) { return devices.get(id); }
    public synchronized String smsCode(String phone) { return sms.get(phone); }
    public synchronized void addMessage(String phone, JSONObject msg) { messages.computeIfAbsent(phone, k -> new ArrayList<>()).add(msg); }
    public synchronized void addFile(String name, byte[] data) { files.put(name, data); }
    /** Registers a firmware file and an "upgrade" message for the device's owner. */
    public synchronized JSONObject firmwareMessage(String weirdId, int version, String name, byte[] data) {
        addFile(name, data);
        Device d = devices.get(weirdId);
        JSONObject m = new JSONObject();
        try {
            m.put("type", "upgrade").put("weird_id", weirdId).put("object", 1).put("version_code", version)
             .put("download_url", base() + "files/" + name).put("name", name).put("compile_date", "2024-01-01")
             .put("weird_alias", d == null ? "" : d.alias);
        } catch (Exception e) { throw new RuntimeException(e); }
        if (d != null && d.owner != null) addMessage(d.owner, m);
        return m;
    }

    void setProperties() {
        int p = http.getAddress().getPort();
        System.setProperty("smarthome.api", "http://127.0.0.1:" + p + "/if3/v1/");
        System.setProperty("smarthome.vendor", "http://127.0.0.1:" + p + "/handler!");
        System.setProperty("smarthome.update", "http://127.0.0.1:" + p + "/appupgrade.ashx?version=android");
        System.setProperty("smarthome.broadcast", "127.0.0.1");
        System.setProperty("smarthome.ap", "127.0.0.1");
        System.setProperty("smarthome.device.port", String.valueOf(udpPort()));
    }

    // ---------------------------------------------------------------- seed
    public synchronized void reset() {
        devices.clear(); passwords.clear(); tokens.clear(); sms.clear(); messages.clear(); files.clear(); requests.clear();
        updateVersion = 1; appPort = 15000; lastFirmware = null; lastFirmwareOk = false; lastUpdateTarget = null;
        passwords.put("13800000000", "123456");
        passwords.put("13900000000", "123456");
        Device d1 = matched(dev("DEV000000001", "Living room", "8888", "13800000000", "HomeWifi"));
        d1.lat = "31.2304"; d1.lng = "121.4737"; d1.address = "1 Century Avenue, Shanghai";
        Device d2 = dev("DEV000000002", "Bedroom", "", "13800000000", "HomeWifi");
        d2.on = false;
        Device d3 = matched(dev("DEV000000003", "Office", "1234", "13900000000", "OfficeWifi"));
        d3.lat = "31.2397"; d3.lng = "121.4998"; d3.address = "88 Office Road, Shanghai";
        Device d9 = dev("DEV000000009", "Privaria-0009", "", null, "");
        d9.online = false; d9.apMode = true; d9.lanIp = ""; d9.apSsid = "Privaria-0009";
        files.put("app.apk", "stand-in apk".getBytes(StandardCharsets.UTF_8));
    }
    Device dev(String id, String alias, String pwd, String owner, String ssid) {
        Device d = new Device(this, id);
        d.alias = alias; d.password = pwd; d.owner = owner; d.ssid = ssid; d.lanIp = "127.0.0.1"; d.online = true;
        devices.put(id, d);
        return d;
    }
    Device matched(Device d) {
        d.modelId = d.cloudModelId = 1001; d.brand = "Gree"; d.model = "KFR-35GW"; d.ctrlCode = 11;
        d.on = true; d.setTemp = 26; d.indoorTemp = 28.5f; d.mode = 0; d.wind = 1; d.sweep = 0;
        for (String c : seedCodes(1001)) d.codes.put(c, pulse(1001, c));
        return d;
    }
    static String pulse(int modelId, String code) {
        try { return Vendor.pulse(modelId, code); } catch (Throwable e) { return "stand-in pulse " + code; }
    }
    static List<String> seedCodes(int modelId) {
        try { List<String> l = Vendor.codes(modelId); if (!l.isEmpty()) return l; } catch (Throwable ignored) { }
        List<String> l = new ArrayList<>(List.of("POWERON", "POWEROFF", "SC25F1", "SC27F1"));
        for (String dir : new String[]{"W1", "S"}) for (String m : new String[]{"C", "H"})
            for (int t = 16; t <= 30; t++) for (int w = 1; w <= 3; w++) l.add(dir + m + t + "F" + w);
        return l;
    }
    /** SetCtrlDev: the device reports its model id to the server. */
    synchronized void reportModel(Device d) { d.cloudModelId = d.modelId; }

    // ---------------------------------------------------------------- sockets
    void open() throws Exception {
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Exception[] err = new Exception[1];
        // started from a daemon thread so that the server's dispatcher thread is a daemon too
        Thread t = new Thread(() -> {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                http.createContext("/", this::serve);
                http.createContext("/handler!process.action", new Vendor());
                http.setExecutor(Executors.newCachedThreadPool(r -> { Thread th = new Thread(r, "standin-http"); th.setDaemon(true); return th; }));
                http.start();
            } catch (Exception e) { err[0] = e; }
        });
        t.setDaemon(true); t.start(); t.join();
        if (err[0] != null) throw err[0];
        daemon("standin-udp", this::udpLoop);
        try {
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), TCP_PORT));
            daemon("standin-tcp", this::tcpLoop);
        } catch (IOException e) {
            System.err.println("stand-in world: TCP " + TCP_PORT + " unavailable: " + e);
        }
    }
    static void daemon(String name, Runnable r) { Thread t = new Thread(r, name); t.setDaemon(true); t.start(); }

    // ---------------------------------------------------------------- UDP
    static byte[] aes(int mode, byte[] key, String pad, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/" + pad);
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (Exception e) { return null; }
    }
    static boolean known(byte[] p) {
        if (p == null || p.length < 16) return false;
        int a = p[12] & 255, b = p[13] & 255;
        return (b == 0 && (a & 0xF0) == 0xD0) || (b == 0x0D && a >= 0x10 && a <= 0x17);
    }
    void udpLoop() {
        byte[] buf = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket pk = new DatagramPacket(buf, buf.length);
                udp.receive(pk);
                onUdp(Arrays.copyOf(pk.getData(), pk.getLength()));
            } catch (Exception e) {
                if (!udp.isClosed()) e.printStackTrace();
            }
        }
    }
    void onUdp(byte[] data) throws IOException {
        byte[] key = null, plain = null;
        for (String pad : new String[]{"PKCS5Padding", "NoPadding"})
            for (byte[] k : new byte[][]{KEY, KEY_ENGINEER})
                if (plain == null) { byte[] p = aes(Cipher.DECRYPT_MODE, k, pad, data); if (known(p)) { plain = p; key = k; } }
        if (plain == null) return;
        List<byte[]> replies = new ArrayList<>();
        synchronized (this) {
            int cmd = (plain[12] & 255) << 8 | (plain[13] & 255);
            String id = Device.str(plain, 0, 12);
            for (Device d : devices.values()) {
                boolean to;
                if (cmd == 0xD100) to = d.apMode && (id.isEmpty() || id.equals(d.id) || noApDevice(id));
                else if (cmd == 0xD200 || cmd == 0xD700) to = d.online;
                else to = d.id.equals(id);
                if (!to) continue;
                byte[] r = d.handle(plain);
                if (r != null) replies.add(r);
            }
        }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        for (byte[] r : replies) {
            byte[] enc = aes(Cipher.ENCRYPT_MODE, key, "PKCS5Padding", r);
            udp.send(new DatagramPacket(enc, enc.length, lo, appPort));
            // devices on a LAN answer a broadcast one after another, not in the same instant
            if (replies.size() > 1) try { Thread.sleep(150); } catch (InterruptedException ignored) { }
        }
    }
    boolean noApDevice(String id) { Device d = devices.get(id); return d == null || !d.apMode; }

    // ---------------------------------------------------------------- TCP firmware push
    void tcpLoop() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                s.setSoTimeout(60000);
                byte[] all = s.getInputStream().readAllBytes();
                onFirmware(all);
            } catch (Exception e) {
                if (!tcp.isClosed()) e.printStackTrace();
            }
        }
    }
    void onFirmware(byte[] all) throws Exception {
        if (all.length < 22) return;
        byte[] content = Arrays.copyOfRange(all, 22, all.length);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content);
        boolean ok = Arrays.equals(md5, Arrays.copyOfRange(all, 6, 22));
        int le = (all[0] & 255) | (all[1] & 255) << 8, be = (all[0] & 255) << 8 | (all[1] & 255);
        synchronized (this) {
            lastFirmware = content; lastFirmwareOk = ok;
            Device d = lastUpdateTarget;
            if (ok && d != null) d.firmwarePushed(d.announcedVersion == be ? be : le);
        }
    }

    // ---------------------------------------------------------------- HTTP
    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/if3/v1/")) {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                String name = path.substring("/if3/v1/".length());
                requests.add(name);
                String out;
                try { synchronized (this) { out = call(name, p).toString(); } }
                catch (Err e) { out = new JSONObject().put("error", e.getMessage()).toString(); }
                send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/appupgrade.ashx")) {
                ex.getRequestBody().readAllBytes();
                // The request body is read and ignored: the offer depends only on updateVersion,
                // and the download URL always points at files/app.apk.
                int v = updateVersion;
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version_code>" + v + "</version_code><version_name>1." + v
                        + "</version_name><version_descriptions>Stand-in release " + v + "</version_descriptions><download_url>" + base()
                        + "files/app.apk</download_url></update>";
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (this) { f = files.get(path.substring(7)); }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "application/octet-stream", f);
            } else send(ex, 404, "text/plain", "not found".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
    static class Err extends RuntimeException { Err(String m) { super(m); } }
    static String code6() { return String.format("%06d", RND.nextInt(1000000)); }
    static String v(Map<String, String> p, String k) { String s = p.get(k); return s == null ? "" : s; }
    static int num(Map<String, String> p, String k) { try { return Integer.parseInt(v(p, k).trim()); } catch (Exception e) { return 0; } }

    String newToken(String phone) { String t = UUID.randomUUID().toString().replace("-", ""); tokens.put(t, phone); return t; }
    Device dev(Map<String, String> p) { Device d = devices.get(v(p, "weird_id")); if (d == null) throw new Err("no such device"); return d; }
    static boolean access(Device d, String who) { return who.equals(d.owner) || d.grants.containsKey(who); }
    void msg(String to, JSONObject m) { messages.computeIfAbsent(to, k -> new ArrayList<>()).add(m); }

    JSONObject status(Device d) throws Exception {
        JSONObject o = new JSONObject()
                .put("weird_alias", d.alias).put("ac_temp", d.setTemp).put("ac_mode", d.mode).put("ac_wind", d.wind)
                .put("ac_sweep", d.sweep).put("switch", d.on ? 1 : 0).put("local_switch", d.on ? 1 : 0)
                .put("local_temp", (double) d.indoorTemp).put("loc_lat", d.lat).put("loc_lng", d.lng).put("loc_desc", d.address)
                .put("ssid", d.ssid).put("lan_ip", d.lanIp).put("cur_day_pc", d.curDayPc()).put("cur_month_pc", d.curMonthPc());
        if (d.online) o.put("device_id", d.id);
        return o;
    }

    Object call(String name, Map<String, String> p) throws Exception {
        String phone = v(p, "mobile_number");
        switch (name) {
            case "mobile_login": {
                String pw = passwords.get(phone);
                if (pw == null) throw new Err("no such account");
                if (!pw.equals(v(p, "password"))) throw new Err("wrong password");
                return new JSONObject().put("token", newToken(phone));
            }
            case "sms_access": {
                if (phone.isEmpty()) throw new Err("mobile number required");
                // No text message is sent: the six-digit code is only kept in sms, where a test
                // reads it through smsCode() and mobile_register checks it.
                sms.put(phone, code6());
                return new JSONObject().put("waiting_seconds", 60);
            }
            case "mobile_register": {
                String c = sms.get(phone);
                if (c == null || !c.equals(v(p, "access_code"))) throw new Err("wrong verification code");
                if (v(p, "password").isEmpty()) throw new Err("password required");
                sms.remove(phone);
                passwords.put(phone, v(p, "password"));
                return new JSONObject().put("token", newToken(phone));
            }
        }
        String me = tokens.get(v(p, "token"));
        if (me == null) throw new Err("invalid token");
        JSONObject ok = new JSONObject();
        switch (name) {
            case "bind": {
                Device d = dev(p);
                if (d.owner != null && !d.owner.equals(me)) throw new Err("the device is bound by another account");
                d.owner = me;
                d.grants.remove(me);
                int m = num(p, "weird_model_id");
                if (d.cloudModelId == 0 && m > 0) d.cloudModelId = m;
                return ok;
            }
            case "unbind": {
                Device d = dev(p);
                if (!me.equals(d.owner)) throw new Err("not the owner");
                d.owner = null; d.grants.clear();
                return ok;
            }
            case "abandon_grant": dev(p).grants.remove(me); return ok;
            case "request_grant": {
                Device d = dev(p);
                if (d.owner == null) throw new Err("the device is not bound");
                msg(d.owner, new JSONObject().put("type", "grant").put("weird_id", d.id).put("mobile_number", me)
                        .put("alias_message", v(p, "alias_message")).put("weird_alias", d.alias));
                return ok;
            }
            case "grant_remote": case "revoke_remote": {
                Device d = dev(p);
                if (!me.equals(d.owner)) throw new Err("not the owner");
                if (phone.isEmpty()) throw new Err("mobile number required");
                boolean grant = name.equals("grant_remote");
                if (grant) d.grants.put(phone, v(p, "mobile_alias"));
                else if (d.grants.remove(phone) == null) throw new Err("no such grant");
                msg(phone, new JSONObject().put("type", grant ? "authroized" : "revoke").put("weird_id", d.id)
                        .put("mobile_number", me).put("weird_alias", d.alias));
                return ok;
            }
            case "remote_control": {
                Device d = dev(p);
                if (!access(d, me)) throw new Err("no permission");
                if (!d.online) throw new Err("device offline");
                if (d.control(v(p, "raw_command")) != 0) throw new Err("the device has no such key code");
                return new JSONObject().put("weird_status", status(d).toString());
            }
            case "query_power_consumption": {
                Device d = dev(p);
                if (!access(d, me)) throw new Err("no permission");
                JSONArray a = new JSONArray();
                for (int[] e : d.consumption(num(p, "query_mode"), num(p, "start"), num(p, "end")))
                    a.put(new JSONObject().put("tm", e[0]).put("pc", e[1]));
                return new JSONObject().put("power_consumption", new JSONObject().put("data", a).toString());
            }
            case "remote_list": {
                JSONArray a = new JSONArray();
                for (Device d : devices.values())
                    if (access(d, me))
                        a.put(new JSONObject().put("weird_id", d.id).put("is_master", me.equals(d.owner))
                                .put("weird_model_id", d.cloudModelId).put("status", status(d).toString()));
                return a;
            }
            case "weird_status_list": {
                JSONArray a = new JSONArray();
                String ids = v(p, "weird_ids").trim();
                List<Device> l = new ArrayList<>();
                if (ids.isEmpty()) { for (Device d : devices.values()) if (access(d, me)) l.add(d); }
                else for (String id : ids.split(",")) { Device d = devices.get(id.trim()); if (d != null) l.add(d); }
                for (Device d : l) a.put(new JSONObject().put("weird_id", d.id).put("status", status(d).toString()));
                return a;
            }
            case "weird_status": {
                Device d = dev(p);
                if (!access(d, me)) throw new Err("no permission");
                return new JSONObject().put("status", status(d).toString());
            }
            case "user_grant_list": {
                JSONArray a = new JSONArray();
                for (Device d : devices.values())
                    if (me.equals(d.owner) && !d.grants.isEmpty()) {
                        JSONArray g = new JSONArray();
                        for (Map.Entry<String, String> e : d.grants.entrySet()) g.put(new JSONObject().put(e.getKey(), e.getValue()));
                        a.put(new JSONObject().put("weird_id", d.id).put("grants", g));
                    }
                return a;
            }
            case "grant_list": {
                Device d = dev(p);
                if (!me.equals(d.owner)) throw new Err("not the owner");
                JSONArray a = new JSONArray();
                for (Map.Entry<String, String> e : d.grants.entrySet())
                    a.put(new JSONObject().put("mobile_number", e.getKey()).put("alias", e.getValue()));
                return a;
            }
            case "message_list": {
                JSONArray a = new JSONArray();
                List<JSONObject> l = messages.remove(me);
                if (l != null) for (JSONObject m : l) a.put(m);
                return a;
            }
            default: throw new Err("unknown method " + name);
        }
    }
}
