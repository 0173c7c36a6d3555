// Plain stand-ins for tests and the start command, not real services: generated photos, map tiles and logo
// images, a geocoder over a gazetteer of the seed towns and listing addresses, and simple HTML pages built from a
// listing (property info, walk score, market stats, lead form).
package stubs;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import stubs.StubServers.Req;
import stubs.StubServers.Resp;
import static stubs.StubServers.obj;

final class StandIns {
    private static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.(png|jpg)");
    private final ListingService svc;
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private final List<Map<String, Object>> gazetteer = new ArrayList<Map<String, Object>>();

    StandIns(ListingService svc) {
        this.svc = svc;
        for (Map.Entry<String, String> t : svc.towns.entrySet()) {
            String[] v = t.getValue().split(",");
            place(t.getKey() + ", CO " + v[2] + ", USA", t.getKey(), v[0], v[1], "locality");
        }
        for (Map<String, String> l : svc.listings) place(ListingService.address(l) + ", USA", l.get("City"), l.get("Lat"), l.get("Lon"), "street_address");
    }

    private void place(String address, String vicinity, String lat, String lon, String type) {
        gazetteer.add(obj("formatted_address", address, "vicinity", vicinity, "geometry", obj("location",
                obj("lat", Double.valueOf(lat), "lng", Double.valueOf(lon))), "types", Collections.singletonList(type)));
    }

    private static String norm(String s) {
        return " " + s.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim() + " ";
    }

    Resp geocode(Map<String, String> q) {
        String text = norm(q.getOrDefault("address", ""));
        List<Object> found = new ArrayList<Object>();
        for (Map<String, Object> p : gazetteer) {
            String hay = norm(p.get("formatted_address") + " colorado");
            boolean all = text.trim().length() > 0;
            for (String w : text.trim().split(" ")) all &= hay.contains(" " + w);
            if (all) found.add(p);
        }
        String status = text.trim().isEmpty() ? "INVALID_REQUEST" : found.isEmpty() ? "ZERO_RESULTS" : "OK";
        return Resp.json(obj("results", found, "status", status));
    }

    /** Tiles (any .../z/x/y.png) and the map library's logo assets. */
    Resp mapImage(String path) {
        if (TILE.matcher(path).matches()) return image("tile", 256, 256, "png", new Color(238, 236, 228), null);
        if (path.startsWith("/mobile/android/") && path.endsWith(".png")) return image("logo", 64, 24, "png", new Color(90, 110, 140), null);
        return Resp.notFound();
    }

    /** GetPhoto.aspx?LN=..&PhotoNumber=A|n&Size=Thumb|Small|Large|ExtraLarge: a drawn house per listing and photo. */
    Resp listingPhoto(Map<String, String> q) {
        Map<String, String> l = svc.find(q.getOrDefault("ln", ""));
        String num = q.getOrDefault("photonumber", "A");
        int n = num.equalsIgnoreCase("A") ? 1 : ListingService.toInt(num, 1), count = (int) ListingService.toDouble(l == null ? "0" : l.get("Photos"));
        if (l == null || n < 1 || n > count) return Resp.notFound();
        String size = q.getOrDefault("size", "").toLowerCase();
        int w = size.equals("thumb") ? 88 : size.equals("small") ? 160 : size.equals("large") ? 480 : size.equals("extralarge") ? 640 : 320;
        Random r = new Random(l.get("Ln").hashCode() * 31 + n);
        return image(l.get("Ln") + "/" + n + "/" + w, w, w * 3 / 4, "jpg", new Color(150 + r.nextInt(80), 190 + r.nextInt(50), 235), r);
    }

    /** The agent's and sponsor's photo and logo paths named in the seed data. */
    Resp personPhoto(String path) {
        String p = path.replaceFirst("^/+", "");
        boolean known = p.length() > 0 && (p.equals(svc.agent.get("RelativePhotoPath120")) || p.equals(svc.agent.get("RelativeLogoPath120"))
                || p.equals(svc.sponsor.get("Photo")));
        if (!known) return Resp.notFound();
        return image(p, 120, 150, p.endsWith(".png") ? "png" : "jpg", new Color(120 + (p.hashCode() & 63), 140, 170), null);
    }

    private Resp image(String key, int w, int h, String format, Color bg, Random house) {
        byte[] b = images.get(key);
        if (b == null) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(bg);
            g.fillRect(0, 0, w, h);
            if (key.equals("tile")) {
                g.setColor(new Color(205, 200, 190));
                g.drawLine(0, 0, w, 0);
                g.drawLine(0, 0, 0, h);
            } else if (house != null) {
                g.setColor(new Color(110, 160, 80));
                g.fillRect(0, h * 2 / 3, w, h);
                g.setColor(new Color(house.nextInt(200) + 40, house.nextInt(160) + 60, house.nextInt(120) + 80));
                g.fillRect(w / 4, h / 3, w / 2, h / 2);
                g.setColor(new Color(120, 50, 40));
                g.fillPolygon(new int[] {w / 5, w / 2, w * 4 / 5}, new int[] {h / 3, h / 8, h / 3}, 3);
                g.setColor(Color.DARK_GRAY);
                g.fillRect(w / 2 - w / 20, h * 3 / 5, w / 10, h * 5 / 21);
            } else if (h > w) {
                g.setColor(new Color(235, 200, 170));
                g.fillOval(w / 3, h / 6, w / 3, h / 3);
                g.setColor(new Color(50, 60, 90));
                g.fillOval(w / 6, h / 2, w * 2 / 3, h * 3 / 4);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, format, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            images.put(key, b = out.toByteArray());
        }
        return new Resp(200, format.equals("png") ? "image/png" : "image/jpeg", b);
    }

    /** www.listings.example: MobilePropertyInfo.aspx, GetWalkScore.aspx, and any other page as market stats. */
    Resp listingPage(String path, Map<String, String> q) {
        Map<String, String> l = svc.find(q.getOrDefault("listingid", ""));
        if (l == null) return page(404, "Listing not found", "<p>No listing " + h(q.getOrDefault("listingid", "")) + ".</p>");
        String title = h(ListingService.address(l));
        if (path.endsWith("/mobilepropertyinfo.aspx")) {
            StringBuilder b = new StringBuilder("<h2>" + h(ListingService.money(l.get("Price"))) + "</h2><table>");
            for (String k : new String[] {"Ln", "MLS", "PropType", "Br", "Ba", "SqFt", "YearBuilt", "ListDate", "OpenHouse", "Bkr"})
                b.append("<tr><th>").append(k).append("</th><td>").append(h(l.get(k))).append("</td></tr>");
            return page(200, title, b.append("</table><p>").append(h(l.get("Remarks"))).append("</p>").toString());
        }
        String[] town = svc.towns.getOrDefault(l.get("City"), l.get("Lat") + "," + l.get("Lon")).split(",");
        if (path.endsWith("/getwalkscore.aspx")) {
            double km = ListingService.metres(ListingService.toDouble(l.get("Lat")), ListingService.toDouble(l.get("Lon")),
                    Double.parseDouble(town[0]), Double.parseDouble(town[1])) / 1000;
            int score = Math.max(5, Math.min(100, (int) Math.round(90 - km * 30)));
            String label = score >= 70 ? "Very walkable" : score >= 50 ? "Somewhat walkable" : "Car-dependent";
            return page(200, title, String.format(Locale.US, "<h2>Walk Score %d</h2><p>%s: %.1f km from the centre of %s.</p>",
                    score, label, km, h(l.get("City"))));
        }
        int n = 0;
        double sum = 0, perFt = 0, ft = 0;
        for (Map<String, String> o : svc.listings) {
            if (!o.get("City").equals(l.get("City")) || !o.get("PropType").equals(l.get("PropType"))) continue;
            n++;
            sum += ListingService.toDouble(o.get("Price"));
            if (ListingService.toDouble(o.get("SqFt")) > 0) {
                perFt += ListingService.toDouble(o.get("Price"));
                ft += ListingService.toDouble(o.get("SqFt"));
            }
        }
        return page(200, title, String.format(Locale.US, "<h2>Market statistics: %s</h2><p>%d listings of this type; average price %s; "
                + "average price per sq ft %s; this listing %s.</p>", h(l.get("City")), n, ListingService.money("" + sum / n),
                ft > 0 ? "$" + Math.round(perFt / ft) : "n/a", ListingService.toDouble(l.get("SqFt")) > 0
                        ? "$" + Math.round(ListingService.toDouble(l.get("Price")) / ListingService.toDouble(l.get("SqFt"))) + " per sq ft" : "n/a"));
    }

    /** www.leadportal.example MobileLeadRequest.aspx: a request form (GET) that stores the lead when posted. */
    Resp leadPage(Req r) {
        Map<String, String> l = svc.find(r.q.getOrDefault("listingid", ""));
        String about = l == null ? "" : "<p>About " + h(ListingService.address(l)) + ", " + h(ListingService.money(l.get("Price"))) + "</p>";
        if (r.method.equals("POST")) {
            Map<String, String> form = StubServers.parseQuery(new String(r.body, StandardCharsets.UTF_8), "UTF-8");
            String problem = svc.storeLead(r.q, form);
            if (problem == null) return page(200, "Request sent", "<p>Thank you. " + h(svc.agent.get("Ag")) + " will contact you soon.</p>");
            about += "<p class=err>Please correct: " + h(problem) + "</p>";
        }
        StringBuilder b = new StringBuilder(about).append("<form method=post>");
        for (String f : new String[] {"FirstName", "LastName", "Email", "Phone"})
            b.append("<p>").append(f).append(" <input name=").append(f).append("></p>");
        return page(200, "Contact " + h(svc.agent.get("Ag")), b.append("<p><textarea name=Comments></textarea></p><input type=submit value=Send></form>").toString());
    }

    private static Resp page(int status, String title, String body) {
        return new Resp(status, StubServers.HTML, "<!DOCTYPE html><html><head><meta charset=utf-8><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
