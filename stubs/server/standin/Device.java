// Stand-in for one air-conditioner controller ("weird") on the LAN, used by the tests and the
// start command: its state, the UDP protocol it answers (CODE-NOTES 3.5), its part of the TCP
// firmware push (3.6), its hourly electricity record, and the cloud record the World keeps for it
// (owner, grants, model id known to the server).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Device {
    public final World world;
    public String id, alias, password = "";
    public boolean on, apMode, online;
    public int setTemp = 26, mode, wind = 1, sweep; // mode 0 cooling / 1 heating; sweep 0 direct (W1) / 1 sweep (S)
    public float indoorTemp = 28.5f, humidity = 55f;
    public int modelId, ctrlCode;                   // controller set by SetCtrlDev (0 = none)
    public String brand = "", model = "";
    public Map<String, String> codes = new LinkedHashMap<>(); // stored key code -> pulse
    public String lat = "", lng = "", address = "";
    public String ssid = "", wifiPwd = "", lanIp = "";
    public String apSsid = "", apPwd = "";          // its own hotspot (SetAp)
    public int firmware = 1, software = 1;
    public String lastTestKey, lastTestPulse;       // TestDev
    public int announcedVersion = -1, announcedSize = -1; // UpdateWired
    public Map<Integer, Integer> hourly = new HashMap<>(); // overrides of the hourly record (thousandths of kWh)
    // the cloud's record of the device
    public String owner;                                  // master account, null = not bound
    public Map<String, String> grants = new LinkedHashMap<>(); // grantee mobile -> alias
    public int cloudModelId;                               // weird_model_id the server knows

    public Device(World world, String id) { this.world = world; this.id = id; }

    // ---------- electricity: index 1 = first hour / day / month of 2015-01-01 (ViewElectricActivity.getTime) ----------
    static long origin() { Calendar c = Calendar.getInstance(); c.set(2015, 0, 1, 0, 0, 0); c.set(Calendar.MILLISECOND, 0); return c.getTimeInMillis(); }
    static int hourNow() { return (int) ((System.currentTimeMillis() - origin()) / 3600000L) + 1; }
    static int dayNow() { return (int) ((System.currentTimeMillis() - origin()) / 86400000L) + 1; }
    static int monthNow() { Calendar c = Calendar.getInstance(); return (c.get(Calendar.YEAR) - 2015) * 12 + c.get(Calendar.MONTH) + 1; }
    static int firstDayOfMonth(int m) { Calendar c = Calendar.getInstance(); c.set(2015 + (m - 1) / 12, (m - 1) % 12, 1, 0, 0, 0); c.set(Calendar.MILLISECOND, 0); return (int) ((c.getTimeInMillis() - origin()) / 86400000L) + 1; }

    /** Consumption of hour h in thousandths of kWh: override, else a deterministic profile; 0 in the future. */
    public int hourPc(int h) {
        Integer o = hourly.get(h);
        if (o != null) return o;
        if (h < 1 || h > hourNow()) return 0;
        int hod = (h - 1) % 24;
        long mix = ((long) h * 2654435761L + id.hashCode()) & 0x7fffffffL;
        // The profile is computed, not metered. For example, hour h = 8 has hour of day 7, so it
        // gives 350 plus the mixed hash mod 200. Hours of day 7 to 23 give 350 to 549 and hours 0
        // to 6 give 60 to 259 thousandths of kWh, the same on every run for one id.
        return (hod >= 7 ? 350 : 60) + (int) (mix % 200);
    }
    public int dayPc(int d) { int s = 0; for (int h = (d - 1) * 24 + 1; h <= d * 24; h++) s += hourPc(h); return s; }
    public int monthPc(int m) { int s = 0; for (int d = firstDayOfMonth(m); d < firstDayOfMonth(m + 1); d++) s += dayPc(d); return s; }
    public int curDayPc() { return dayPc(dayNow()); }
    public int curMonthPc() { return monthPc(monthNow()); }
    /** Value of index tm for query mode (0 hour, 1 day, 3 month). */
    public int pc(int mode, int tm) { return mode == 3 ? monthPc(tm) : mode == 1 || mode == 2 ? dayPc(tm) : hourPc(tm); }
    /** [tm, pc] pairs for start..end inclusive (at most 400). */
    public List<int[]> consumption(int mode, int start, int end) {
        List<int[]> l = new ArrayList<>();
        for (int tm = Math.max(1, start); tm <= end && l.size() < 400; tm++) l.add(new int[]{tm, pc(mode, tm)});
        return l;
    }

    // ---------- control (shared by UDP CtrlDev/CtrlPower and the cloud's remote_control) ----------
    static final Pattern CTRL = Pattern.compile("(W1|S)([CH])(\\d+)F(\\d+)(-1)?");
    /** Applies a control text (a stored code + "-1"); 0 = done, 2 = the device stores no such code. */
    public synchronized int control(String text) {
        String t = text == null ? "" : text.trim();
        if (t.equals("POWERON-1") || t.equals("POWERON")) { on = true; return 0; }
        if (t.equals("POWEROFF-1") || t.equals("POWEROFF")) { on = false; return 0; }
        String bare = t.endsWith("-1") ? t.substring(0, t.length() - 2) : t;
        if (!codes.containsKey(bare)) return 2;
        Matcher m = CTRL.matcher(t);
        if (m.matches()) {
            sweep = m.group(1).equals("W1") ? 0 : 1;
            mode = m.group(2).equals("C") ? 0 : 1;
            setTemp = Integer.parseInt(m.group(3));
            wind = Integer.parseInt(m.group(4));
        }
        on = true; // an IR mode code switches the unit on (DeviceDetailsActivity powers on this way)
        return 0;
    }

    // ---------- byte helpers (UdpDataMethod conventions: little-endian, NUL-padded UTF-8 fields) ----------
    static String str(byte[] b, int off, int len) {
        if (b.length < off) return "";
        len = Math.min(len, b.length - off);
        int n = 0; while (n < len && b[off + n] != 0) n++;
        return new String(b, off, n, StandardCharsets.UTF_8).trim();
    }
    static void put(byte[] b, int off, int len, String s) {
        byte[] v = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, b, off, Math.min(v.length, len - 1));
    }
    static void int4(byte[] b, int off, int v) { for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i)); }
    static void int2(byte[] b, int off, int v) { b[off] = (byte) v; b[off + 1] = (byte) (v >> 8); }
    static int int4(byte[] b, int off) { return b.length < off + 4 ? 0 : (b[off] & 255) | (b[off + 1] & 255) << 8 | (b[off + 2] & 255) << 16 | (b[off + 3] & 255) << 24; }
    static int int2(byte[] b, int off) { return b.length < off + 2 ? 0 : (b[off] & 255) | (b[off + 1] & 255) << 8; }

    /** A reply: header = device id, command {n, 0xD1}, body length, status at 16. */
    byte[] reply(int n, int status, int size) {
        byte[] r = new byte[Math.max(17, size)];
        put(r, 0, 13, id);
        r[12] = (byte) n; r[13] = (byte) 0xD1;
        int2(r, 14, r.length - 16);
        r[16] = (byte) status;
        return r;
    }
    boolean pwdOk(byte[] p, int off) { return str(p, off, 64).equals(password == null ? "" : password); }

    /** Handles one decrypted request addressed to this device; returns the plaintext reply or null. */
    public synchronized byte[] handle(byte[] p) {
        int c = (p[12] & 255) << 8 | (p[13] & 255);
        if (apMode) return c == 0xD100 ? setupWired(p) : null;
        if (!online) return null;
        byte[] r;
        switch (c) {
            case 0xD200: { // CheckOnline
                r = reply(2, 0, 343);
                put(r, 17, 128, alias); r[145] = (byte) (on ? 1 : 0); r[146] = (byte) setTemp;
                int4(r, 147, Float.floatToIntBits(indoorTemp));
                put(r, 151, 32, lat); put(r, 183, 32, lng); put(r, 215, 128, address);
                return r;
            }
            case 0xD300: return reply(3, pwdOk(p, 16) ? 0 : 2, 17); // CheckPassword
            case 0xD400: // TestDev
                if (!pwdOk(p, 16)) return reply(4, 2, 17);
                lastTestKey = str(p, 80, 16);
                lastTestPulse = new String(p, 98, Math.max(0, Math.min(int2(p, 96), p.length - 98)), StandardCharsets.UTF_8);
                return reply(4, 0, 17);
            case 0xD500: // SetCtrlDev
                if (!pwdOk(p, 16)) return reply(5, 2, 17);
                modelId = int4(p, 81); brand = str(p, 85, 64); model = str(p, 149, 64); ctrlCode = int2(p, 213);
                codes.clear();
                world.reportModel(this);
                return reply(5, 0, 17);
            case 0xD600: { // SetCtrlData
                String key = str(p, 21, 16);
                int n = Math.max(0, Math.min(int2(p, 37), Math.min(1280, p.length - 39)));
                if (key.isEmpty()) return reply(6, 1, 17);
                codes.put(key, new String(p, 39, n, StandardCharsets.UTF_8));
                return reply(6, 0, 17);
            }
            case 0xD700: r = reply(7, 0, 145); put(r, 17, 128, alias); return r; // LookupExistWired
            case 0xD800: { // GetCtrlDevInfo
                r = reply(8, modelId == 0 ? 5 : 0, 150);
                r[17] = 4; int4(r, 18, modelId); put(r, 22, 64, brand); put(r, 86, 64, model);
                return r;
            }
            case 0xD900: { // GetCtrlDevData
                List<String> keys = new ArrayList<>(codes.keySet());
                r = reply(9, 0, 26 + 16 * keys.size());
                int4(r, 17, keys.size()); r[21] = 4; int4(r, 22, modelId);
                for (int i = 0; i < keys.size(); i++) put(r, 26 + 16 * i, 16, keys.get(i));
                return r;
            }
            case 0xDA00: // SetPassword
                if (!pwdOk(p, 16)) return reply(10, 2, 17);
                password = str(p, 80, 64); return reply(10, 0, 17);
            case 0xDB00: // SetWifi
                if (!pwdOk(p, 16)) return reply(11, 2, 17);
                ssid = str(p, 80, 128); wifiPwd = str(p, 208, 64); return reply(11, 0, 17);
            case 0xDC00: // SetAlias
                if (!pwdOk(p, 16)) return reply(12, 2, 17);
                alias = str(p, 80, 128); return reply(12, 0, 17);
            case 0xDF00: { // GetDevInfo
                r = reply(15, 0, 42);
                int4(r, 17, Float.floatToIntBits(indoorTemp)); int4(r, 21, Float.floatToIntBits(humidity));
                r[25] = r[26] = r[27] = (byte) (on ? 1 : 0);
                int4(r, 30, curDayPc()); int4(r, 34, curMonthPc());
                r[38] = (byte) mode; r[39] = (byte) setTemp; r[40] = (byte) wind; r[41] = (byte) sweep;
                return r;
            }
            case 0x100D: { // CtrlDev / CtrlPower
                if (!pwdOk(p, 16)) return reply(0x10, 0x09, 17);
                int st = control(str(p, 85, 16));
                if (st != 0) return reply(0x10, st, 17);
                r = reply(0x10, 0, 42);
                int4(r, 17, Float.floatToIntBits(indoorTemp)); int4(r, 21, Float.floatToIntBits(humidity));
                r[25] = r[26] = (byte) (on ? 1 : 0);
                int4(r, 29, curDayPc()); int4(r, 33, curMonthPc());
                r[37] = (byte) mode; r[38] = (byte) setTemp; r[39] = (byte) wind; r[40] = (byte) sweep;
                return r;
            }
            case 0x110D: // UpdateWired
                if (!pwdOk(p, 16)) return reply(0x11, 2, 17);
                announcedVersion = int2(p, 83); announcedSize = int4(p, 85);
                world.lastUpdateTarget = this;
                return reply(0x11, 0, 17);
            case 0x120D: { // PowerConsumpiton
                List<int[]> l = consumption(p[16], int4(p, 17), int4(p, 21));
                r = reply(0x12, 0, 21 + 4 * l.size());
                int4(r, 17, l.size());
                for (int i = 0; i < l.size(); i++) int4(r, 21 + 4 * i, l.get(i)[1]);
                return r;
            }
            case 0x140D: // SetLocation
                if (!pwdOk(p, 16)) return reply(0x14, 2, 17);
                lng = str(p, 80, 32); lat = str(p, 112, 32); address = str(p, 144, 128);
                return reply(0x14, 0, 17);
            case 0x150D: // SetAp
                if (!pwdOk(p, 16)) return reply(0x15, 2, 17);
                apSsid = str(p, 80, 32); apPwd = str(p, 112, 64);
                r = reply(0x15, 0, 113); put(r, 17, 32, apSsid); put(r, 49, 64, apPwd);
                return r;
            case 0x160D: return reply(0x16, 0, 17); // CheckAp
            case 0x170D: r = reply(0x17, 0, 21); int2(r, 17, firmware); int2(r, 19, software); return r; // CheckVersion
            default: return null;
        }
    }

    /** SetupWired (AP mode only): takes alias, password, SSID and Wi-Fi password, leaves AP mode, goes online. */
    byte[] setupWired(byte[] p) {
        alias = str(p, 16, 128); password = str(p, 145, 64); ssid = str(p, 209, 128); wifiPwd = str(p, 337, 64);
        // No network is joined: the SSID and Wi-Fi password are only stored, and the LAN address
        // is fixed to loopback.
        apMode = false; online = true; lanIp = "127.0.0.1";
        byte[] r = reply(1, 0, 21);
        int2(r, 17, firmware); int2(r, 19, software);
        return r;
    }

    /** TCP push received (already MD5-checked by the world): the announced version becomes the software version. */
    synchronized void firmwarePushed(int version) {
        // No firmware image is kept; only the version number changes, taken from the last
        // UpdateWired announcement when there is one, else from the push.
        software = announcedVersion >= 0 ? announcedVersion : version;
        announcedVersion = -1;
    }
}
