// Replacement of the listing service (MobileServices.aspx actions and the MobileLeadRequest.aspx form) for tests and
// the start command. Every answer is computed from in-memory state seeded from stubs/data (listings.tsv,
// service.properties) and from the request.
package stubs;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import stubs.StubServers.Resp;
import static stubs.StubServers.obj;

final class ListingService {
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    static final List<String> NOT_CRITERIA = Arrays.asList("action", "frequency", "appnum", "wid", "cid", "version", "outputmode",
            "sourcename", "devicename", "deviceplatform", "deviceversion", "sdkversion", "deviceid", "model", "brand", "usertoken", "pagenum");
    final List<Map<String, String>> listings = new ArrayList<Map<String, String>>();
    final Map<String, String> agent = new LinkedHashMap<String, String>(), sponsor = new LinkedHashMap<String, String>(),
            app = new LinkedHashMap<String, String>(), towns = new LinkedHashMap<String, String>();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<Map<String, String>> leads = new ArrayList<Map<String, String>>(), views = new ArrayList<Map<String, String>>();
    private int nextCid = 100001;

    static final class User {
        final Map<String, String> f = new LinkedHashMap<String, String>();
        final Map<String, String> saved = new LinkedHashMap<String, String>();
        final Set<String> seen = new HashSet<String>();
        Map<String, String> alert;
        String password, frequency = "N";
    }

    ListingService(File dataDir) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(dataDir, "listings.tsv").toPath(), StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.trim().isEmpty()) lines.add(line);
        String[] head = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] v = line.split("\t", -1);
            Map<String, String> l = new LinkedHashMap<String, String>();
            for (int i = 0; i < head.length; i++) l.put(head[i], i < v.length ? v[i] : "");
            listings.add(l);
        }
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "service.properties")), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String k : new TreeSet<String>(p.stringPropertyNames())) {
            String name = k.substring(k.indexOf('.') + 1);
            (k.startsWith("agent.") ? agent : k.startsWith("sponsor.") ? sponsor : k.startsWith("town.") ? towns : app).put(name, p.getProperty(k));
        }
    }

    synchronized Resp handle(Map<String, String> q) {
        String a = q.getOrDefault("action", "").toLowerCase();
        User u = auth(q);
        switch (a) {
            case "signup": return signup(q);
            case "dologin": {
                User found = byEmail(q.getOrDefault("email", ""));
                boolean ok = found != null && found.password.equals(q.getOrDefault("password", ""));
                return Resp.json(ok ? profile(found, q) : agentFields(q.getOrDefault("mls", ""), q));
            }
            case "getmobileappsettings": {
                Map<String, Object> m = new LinkedHashMap<String, Object>(app);
                List<Map<String, String>> all = match(obj("mls", q.getOrDefault("mls", "")), false);
                m.put("AvgLatLon", avg(all.isEmpty() ? listings : all, "Lat") + "," + avg(all.isEmpty() ? listings : all, "Lon"));
                m.put("MobileAppID", q.getOrDefault("mobileappid", ""));
                return Resp.json(m);
            }
            case "getsponsorinfo": return Resp.json(sponsor);
            case "search": {
                List<Map<String, String>> all = match(q, true);
                int max = maxRecs(q), page = Math.max(1, toInt(q.get("pagenum"), 1));
                List<Map<String, String>> rows = all.subList(Math.min(all.size(), (page - 1) * max), Math.min(all.size(), page * max));
                return results(all.size(), rows, u, "PageNum", "" + page, "MaxRecs", "" + max);
            }
            case "searchcount": {
                List<Map<String, String>> all = match(q, false);
                return Resp.json(obj("currentCount", "" + match(q, true).size(), "global", obj("count", "" + all.size(),
                        "avgLat", all.isEmpty() ? "0" : avg(all, "Lat"), "avgLon", all.isEmpty() ? "0" : avg(all, "Lon"))));
            }
            case "createalert": {
                if (u == null) return error("Please sign up before saving a search alert.");
                String freq = q.getOrDefault("frequency", "").trim().toUpperCase();
                if (!freq.matches("[NDWM]")) return error("Unknown alert frequency.");
                if (freq.equals("N")) {
                    u.alert = null;
                    u.frequency = freq;
                    return Resp.json(obj("Result", "OK", "Frequency", freq, "message", "Your search alert was removed."));
                }
                u.alert = new LinkedHashMap<String, String>();
                for (Map.Entry<String, String> e : q.entrySet()) if (!NOT_CRITERIA.contains(e.getKey())) u.alert.put(e.getKey(), e.getValue());
                u.frequency = freq;
                String name = freq.equals("D") ? "daily" : freq.equals("W") ? "weekly" : "monthly";
                return Resp.json(obj("Result", "OK", "Frequency", freq, "message", "Your " + name + " search alert was saved. "
                        + match(u.alert, true).size() + " home(s) match it now."));
            }
            case "getprospects": {
                List<Map<String, String>> all = u == null || u.alert == null ? new ArrayList<Map<String, String>>() : match(u.alert, true);
                for (Map<String, String> l : all) u.seen.add(l.get("Ln"));
                return results(all.size(), all, u);
            }
            case "getsavedproperties": {
                List<Map<String, String>> all = new ArrayList<Map<String, String>>();
                if (u != null) for (String ln : u.saved.keySet()) if (find(ln) != null) all.add(find(ln));
                return results(all.size(), all, u);
            }
            case "saveproperty": case "deleteproperty": case "viewproperty": {
                Map<String, String> l = find(q.getOrDefault("listingid", ""));
                if (l == null) return error("Unknown listing " + q.getOrDefault("listingid", "") + ".");
                String ln = l.get("Ln");
                if (a.equals("viewproperty")) {
                    views.add(obj2("cID", q.getOrDefault("cid", ""), "ListingID", ln, "Time", "" + System.currentTimeMillis()));
                    int n = 0;
                    for (Map<String, String> v : views) if (v.get("ListingID").equals(ln)) n++;
                    return Resp.json(obj("Result", "OK", "ListingID", ln, "Views", "" + n));
                }
                if (u == null) return error("Please sign up before saving properties.");
                if (a.equals("saveproperty")) {
                    u.saved.put(ln, q.getOrDefault("notes", ""));
                    return Resp.json(obj("Result", "OK", "ListingID", ln, "SavedCount", "" + u.saved.size(), "message", "Property saved."));
                }
                if (u.saved.remove(ln) == null) return Resp.json(obj("Result", "NotSaved", "ListingID", ln));
                return Resp.json(obj("Result", "OK", "ListingID", ln, "SavedCount", "" + u.saved.size(), "message", "Property removed from your saved list."));
            }
            default: return error("Unknown action " + a + ".");
        }
    }

    private Resp signup(Map<String, String> q) {
        String email = q.getOrDefault("email", "").trim(), pwd = q.getOrDefault("password", "");
        if (!email.matches(EMAIL)) return error("Please enter a valid e-mail address.");
        if (pwd.length() < 2) return error("A password is required.");
        User u = byEmail(email);
        if (u != null && !u.password.equals(pwd)) return error("This e-mail address is already registered.");
        if (u == null) {
            u = new User();
            u.password = pwd;
            u.f.put("ConsumerID", "" + nextCid++);
            u.f.put("UserToken", UUID.randomUUID().toString().replace("-", ""));
            users.put(u.f.get("ConsumerID"), u);
        }
        for (String k : new String[] {"First", "Last", "Phone", "Email", "AccessCode", "MLS", "DeviceID", "AppNum"}) {
            String v = q.getOrDefault(k.toLowerCase(), "").trim();
            if (v.length() > 0 || !u.f.containsKey(k)) u.f.put(k.equals("AccessCode") ? "Access" : k, v);
        }
        return Resp.json(profile(u, q));
    }

    private Map<String, Object> agentFields(String mls, Map<String, String> q) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(agent);
        if (mls.trim().length() >= 3) m.put("MLS", mls.trim());
        m.put("MobileAppID", q.getOrDefault("appnum", ""));
        return m;
    }

    private Map<String, Object> profile(User u, Map<String, String> q) {
        Map<String, Object> m = agentFields(u.f.getOrDefault("MLS", ""), q);
        for (String k : new String[] {"ConsumerID", "UserToken", "First", "Last", "Email", "Phone", "Access"}) m.put(k, u.f.getOrDefault(k, ""));
        int n = 0;
        if (u.alert != null) for (Map<String, String> l : match(u.alert, true)) if (!u.seen.contains(l.get("Ln"))) n++;
        m.put("NewAlertCount", "" + n);
        m.put("AlertFrequency", u.frequency);
        return m;
    }

    private User auth(Map<String, String> q) {
        User u = users.get(q.getOrDefault("cid", "").trim());
        return u != null && u.f.get("UserToken").equals(q.getOrDefault("usertoken", "").trim()) ? u : null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.f.get("Email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Map<String, String> find(String ln) {
        for (Map<String, String> l : listings) if (l.get("Ln").equals(ln.trim())) return l;
        return null;
    }

    static String board(String mls) {
        String b = mls.trim().toUpperCase();
        return b.matches("DE[N2-6]") ? "DEN" : b;
    }

    /** The listings matching the request's criteria, sorted; the area (bounds, polygon or radius) only when asked. */
    List<Map<String, String>> match(Map<String, ?> q0, boolean area) {
        Map<String, String> q = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : q0.entrySet()) q.put(e.getKey(), String.valueOf(e.getValue()).trim());
        String board = board(q.getOrDefault("mls", "")), type = q.getOrDefault("proptype", "").toUpperCase();
        boolean knownBoard = false;
        for (Map<String, String> l : listings) knownBoard |= l.get("MLS").equals(board);
        long lo = digits(q.getOrDefault("pricemin", "")), hi = digits(q.getOrDefault("pricemax", ""));
        long minSize = digits(q.get("sqftmin"));
        boolean yearMode = board.matches("MRS|LON|SIB") || q.getOrDefault("appnum", "").matches("5|17");
        double beds = toDouble(q.get("bedsmin")), baths = toDouble(q.get("bathsmin"));
        Set<String> ids = new HashSet<String>(Arrays.asList(q.getOrDefault("listingids", "").split("[,;\\s]+")));
        ids.remove("");
        List<double[]> poly = new ArrayList<double[]>();
        double radius = -1;
        String pc = q.getOrDefault("polygoncsv", "");
        for (String part : pc.isEmpty() ? new String[0] : pc.split("\\|")) {
            if (part.startsWith(">")) radius = toDouble(part.substring(1));
            else if (part.contains(",")) poly.add(new double[] {toDouble(part.split(",")[0]), toDouble(part.split(",")[1])});
        }
        if (radius >= 0 && poly.isEmpty() && q.containsKey("lat")) poly.add(new double[] {toDouble(q.get("lat")), toDouble(q.get("lon"))});
        if (radius < 0 && poly.size() < 3) {
            if (area && !poly.isEmpty()) return new ArrayList<Map<String, String>>();    // a polygon without area holds none
            poly.clear();
            String[] b = q.getOrDefault("bounds", "").split("[|,]");
            if (b.length == 4) {
                double la1 = toDouble(b[0]), lo1 = toDouble(b[1]), la2 = toDouble(b[2]), lo2 = toDouble(b[3]);
                poly.addAll(Arrays.asList(new double[] {la1, lo1}, new double[] {la1, lo2}, new double[] {la2, lo2}, new double[] {la2, lo1}));
            }
        }
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> l : listings) {
            double lat = toDouble(l.get("Lat")), lon = toDouble(l.get("Lon")), price = toDouble(l.get("Price"));
            if (knownBoard && !l.get("MLS").equals(board)) continue;
            if (type.length() > 0 && !type.equals("ALL") && !Arrays.asList(type.split(",")).contains(l.get("PropType"))) continue;
            if ((lo > 0 && price < lo) || (hi > 0 && hi < 8000000 && price > hi)) continue;
            if (minSize > 0 && toDouble(l.get(yearMode ? "YearBuilt" : "SqFt")) < minSize) continue;
            if (toDouble(l.get("Br")) < beds || toDouble(l.get("Ba")) < baths) continue;
            if (q.getOrDefault("openhouses", "").equals("1") && l.get("OpenHouse").isEmpty()) continue;
            if (!ids.isEmpty() && !ids.contains(l.get("Ln"))) continue;
            if (area && radius >= 0 && !poly.isEmpty() && metres(lat, lon, poly.get(0)[0], poly.get(0)[1]) > radius) continue;
            if (area && radius < 0 && poly.size() >= 3 && !inside(lat, lon, poly)) continue;
            out.add(l);
        }
        String[] sort = q.getOrDefault("sortkey", "").split("\\.");
        final String field = sort[0].isEmpty() ? "ListDate" : sort[0];
        final int dir = sort[0].isEmpty() || (sort.length > 1 && sort[1].equalsIgnoreCase("Desc")) ? -1 : 1;
        Collections.sort(out, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                int c = key(a, field).compareTo(key(b, field));
                return c != 0 ? c * dir : a.get("Ln").compareTo(b.get("Ln"));
            }
        });
        return out;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Comparable key(Map<String, String> l, String field) {
        switch (field.toLowerCase()) {
            case "price": return toDouble(l.get("Price"));
            case "beds": return toDouble(l.get("Br"));
            case "baths": return toDouble(l.get("Ba"));
            case "sqft": return toDouble(l.get("SqFt"));
            case "address": return address(l).toLowerCase();
            case "street": return l.get("Ad").replaceFirst("^[0-9]+\\s*", "").toLowerCase() + String.format("%08d", (long) toDouble(l.get("Ad").split(" ")[0]));
            default: return l.get("ListDate");
        }
    }

    private Resp results(int total, List<Map<String, String>> rows, User u, String... summary) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> l : rows) out.add(listingJson(l, u == null ? "" : u.saved.getOrDefault(l.get("Ln"), "")));
        Map<String, Object> s = obj("TotalCount", "" + total, "Count", "" + rows.size());
        for (int i = 0; i + 1 < summary.length; i += 2) s.put(summary[i], summary[i + 1]);
        return Resp.json(obj("Summary", s, "Listings", out));
    }

    static Map<String, Object> listingJson(Map<String, String> l, String notes) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(l);
        m.put("Address", address(l));
        m.put("Price", money(l.get("Price")));
        m.put("ListPrice", l.get("Price"));
        m.put("Notes", notes);
        StringBuilder urls = new StringBuilder();
        for (int i = 1; i <= toDouble(l.get("Photos")); i++)
            urls.append(i > 1 ? "," : "").append("http://photos.example/GetPhoto.aspx?LN=").append(l.get("Ln")).append("&Board=").append(l.get("MLS"))
                .append("&PhotoNumber=").append(i).append("&Size=Large");
        m.put("ImageUrlCsv", urls.toString());
        return m;
    }

    static String address(Map<String, String> l) {
        return l.get("Ad") + ", " + l.get("City") + ", " + l.get("State") + " " + l.get("Zip");
    }

    static String money(String v) {
        return String.format(Locale.US, "$%,d", (long) toDouble(v));
    }

    /** The lead-request form of MobileLeadRequest.aspx: stored, or an error text naming the missing field. */
    synchronized Resp leadRequest(Map<String, String> q, Map<String, String> form) {
        String problem = storeLead(q, form);
        return Resp.json(problem != null ? obj("Result", "Error", "message", "Error: " + problem)
                : obj("Result", "OK", "LeadID", "" + leads.size(), "message", "Thank you. Your request was sent to " + agent.get("Ag") + "."));
    }

    synchronized String storeLead(Map<String, String> q, Map<String, String> form) {
        Map<String, String> f = new LinkedHashMap<String, String>(q);
        f.putAll(form);
        if (f.getOrDefault("firstname", "").trim().isEmpty()) return "please enter your name.";
        if (!f.getOrDefault("email", "").trim().matches(EMAIL)) return "please enter a valid e-mail address.";
        if (f.getOrDefault("comments", "").trim().isEmpty()) return "please enter a message.";
        f.put("time", "" + System.currentTimeMillis());
        leads.add(f);
        return null;
    }

    private static Resp error(String text) {
        return Resp.json(obj("Result", "Error", "error", text));
    }

    private static Map<String, String> obj2(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private int maxRecs(Map<String, String> q) {
        int n = toInt(q.get("maxrecs"), 30);
        return n < 1 || n > 500 ? 30 : n;
    }

    static long digits(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.isEmpty() || d.length() > 12 ? -1 : Long.parseLong(d);
    }

    static int toInt(String s, int def) {
        long d = digits(s);
        return d < 0 ? def : (int) d;
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String avg(List<Map<String, String>> ls, String key) {
        double s = 0;
        for (Map<String, String> l : ls) s += toDouble(l.get(key));
        return String.format(Locale.US, "%.6f", s / Math.max(1, ls.size()));
    }

    static double metres(double la1, double lo1, double la2, double lo2) {
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2), dp = p2 - p1, dl = Math.toRadians(lo2 - lo1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static boolean inside(double lat, double lon, List<double[]> poly) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double[] a = poly.get(i), b = poly.get(j);
            if ((a[0] > lat) != (b[0] > lat) && lon < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) in = !in;
        }
        return in;
    }
}
