/*
 * Stand-in for the remote services the app calls over https, so that it runs on this machine:
 *   www.metoffice.gov.uk            Met Office 5-day forecast XML, regional outlook XML, map layer
 *                                   capabilities (Forecast and Observation) and the map tiles they name
 *   weather-app.example,
 *   weather-app-backup.example      the app server's location search and station observations JSON
 *   zaldalix.com, zaldalix.deno.dev the app server's reverse geocoding and weather warnings GeoJSON
 * One JDK HttpsServer on 127.0.0.1:443 answers for all five names; the app's JVM is pointed at it by
 * -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/server/keystore.p12.
 * Every answer is computed from the request, the app's own site list (forecastLocationsCompressed.csv)
 * and the current time; values follow a simple rule of a place's coordinates and the hour. Warnings
 * come from a GeoJSON file re-read on each request, its times moved by whole days so that the earliest
 * one falls on today's UK date (no file: no warnings).
 * Run: java StandInServer.java <keystore.p12> <storepass> <forecastLocationsCompressed.csv> <warnings.json> [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final ZoneId UK = ZoneId.of("Europe/London");
    static final String MET = "/public/data/";
    static final String[] COMPASS = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(" ");
    static final DateTimeFormatter LOCAL_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Map<String, String> REGIONS = new LinkedHashMap<>();
    static {
        String[] r = {"os", "Orkney & Shetland", "he", "Highland & Eilean Siar", "gr", "Grampian",
                "ta", "Central, Tayside & Fife", "st", "Strathclyde", "dg", "Dumfries, Galloway, Lothian & Borders",
                "ni", "Northern Ireland", "yh", "Yorkshire & the Humber", "ne", "North East England",
                "em", "East Midlands", "ee", "East of England", "se", "London & South East England",
                "nw", "North West England", "wm", "West Midlands", "sw", "South West England", "wl", "Wales"};
        for (int i = 0; i < r.length; i += 2) REGIONS.put(r[i], r[i + 1]);
    }
    /** Map layers: CapabilityType name -> {service layer name, step or interval, count, argb colour}. */
    static final Map<String, String[]> FORECAST_LAYERS = layers("Rainfall Precipitation_Rate 1 37 ff1e50dc",
            "CloudAndRain Total_Cloud_Cover_Precip_Rate_Overlaid 1 37 ff3c78b4", "Cloud Total_Cloud_Cover 1 37 ffa0a0a0",
            "Temperature Temperature 3 13 ffdc5a1e", "Pressure Pressure_MSL 3 13 ff8c28b4");
    static final Map<String, String[]> OBSERVATION_LAYERS = layers("Rainfall RADAR_UK_Composite_Highres 15 25 ff1e50dc",
            "SatelliteIR SATELLITE_Infrared_Fulldisk 30 13 ffc8c8c8", "SatelliteVis SATELLITE_Visible_N_Section 30 13 fff0f0f0",
            "SatelliteIRAndRADAR SATELLITE_Infrared_RADAR_Composite 30 13 ff50a0c8", "Lightning ATDNET_Sferics 15 25 ffffdc00",
            "SatelliteVisibleGlobalComposite SATELLITE_Visible_Global_Composite 180 9 ffe6e6dc",
            "SatelliteIRGlobalComposite SATELLITE_Infrared_Global_Composite 180 9 ffb4b4c8",
            "OstiaSeaSurfaceTemperature OSTIA_Sea_Surface_Temperature 1440 7 ff00b4a0");

    record Site(String name, int id, double lat, double lon, String region) {}
    record Wx(double t, double f, double ws, double wg, int wd, double pp, double h, double p, double v, int uv, int wt) {}
    record Reply(String type, byte[] body) {}
    static class HttpError extends Exception {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    static Path sitesFile, warningsFile;
    static List<Site> sites = List.of();
    static long sitesModified = -1;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) { keyStore.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        sitesFile = Path.of(args[2]);
        warningsFile = Path.of(args[3]);
        System.out.println("Stand-in server: " + sites().size() + " sites from " + sitesFile + ", warnings from " + warningsFile);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", args.length > 4 ? Integer.parseInt(args[4]) : 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Stand-in server listening on " + server.getAddress());
    }

    static void handle(HttpExchange ex) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        int status = 200;
        Reply reply;
        try {
            if (!"GET".equals(ex.getRequestMethod())) throw new HttpError(405, "Only GET is served");
            reply = route(host, ex.getRequestURI().getRawPath(), query(ex.getRequestURI().getRawQuery()));
        } catch (HttpError e) {
            status = e.status;
            reply = new Reply("application/json", ("{\"error\":" + str(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = 500;
            reply = new Reply("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            e.printStackTrace();
        }
        System.out.println(Instant.now() + " " + status + " " + host + ex.getRequestURI());
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(status, reply.body().length);
            out.write(reply.body());
        } catch (Exception e) {
            System.out.println("  reply not sent: " + e);
        }
    }

    static Reply route(String host, String path, Map<String, String> q) throws Exception {
        switch (host) {
            case "www.metoffice.gov.uk" -> {
                if (path.startsWith(MET + "PWSCache/BestForecast/5DayForecast/"))
                    return xml(forecast(site(path.substring(path.lastIndexOf('/') + 1))));
                if (path.startsWith(MET + "PWSCache/RegionalForecast/Area/"))
                    return xml(outlook(path.substring(path.lastIndexOf('/') + 1)));
                if (path.equals(MET + "LayerCache/GetCapabilities/Item/Forecast")) return xml(forecastCapabilities());
                if (path.equals(MET + "LayerCache/GetCapabilities/Item/Observation")) return xml(observationCapabilities());
                if (path.startsWith(MET + "LayerCache/")) return new Reply("image/png", tile(path.substring((MET + "LayerCache/").length()), q));
            }
            case "weather-app.example", "weather-app-backup.example" -> {
                if (path.equals("/rest/forecast/location")) return json(search(auth(q)));
                if (path.equals("/rest/metOfficeObservations")) { auth(q); return json(observations()); }
            }
            case "zaldalix.com", "zaldalix.deno.dev" -> {
                if (path.equals("/rest/reverse/geocode")) return json(reverseGeocode(auth(q)));
                if (path.equals("/rest/weatherWarnings")) { auth(q); return json(warnings()); }
            }
            default -> throw new HttpError(404, "Unknown host " + host);
        }
        throw new HttpError(404, "No such resource: " + path);
    }

    // ---- the app's site list -------------------------------------------------------------------

    /** The site list, read again whenever the file changes. */
    static synchronized List<Site> sites() throws Exception {
        long modified = Files.getLastModifiedTime(sitesFile).toMillis();
        if (modified != sitesModified) {
            List<Site> list = new ArrayList<>();
            for (String line : Files.readAllLines(sitesFile, StandardCharsets.UTF_8)) {
                String[] f = line.split("#");
                if (f.length >= 5) list.add(new Site(f[0], Integer.parseInt(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4]));
            }
            sites = list;
            sitesModified = modified;
        }
        return sites;
    }

    static Site site(String id) throws Exception {
        if (!id.matches("\\d{1,9}")) throw new HttpError(400, "Bad location id " + id);
        for (Site s : sites()) if (s.id() == Integer.parseInt(id)) return s;
        throw new HttpError(404, "Unknown location id " + id);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---- the weather rule ----------------------------------------------------------------------

    /** Weather at a place and time: season, time of day and slowly moving "systems" over the coordinates. */
    static Wx wx(double lat, double lon, Instant at) {
        // Forecasts, observations, map tiles and outlooks all read this one function. So a
        // forecast for an hour always matches the later observation and tile for that hour
        // exactly, which real forecasts do not, and the same place and instant always give the
        // same values.
        ZonedDateTime uk = at.atZone(UK);
        double hours = at.getEpochSecond() / 3600.0, hourOfDay = uk.getHour() + uk.getMinute() / 60.0;
        double season = Math.cos(2 * Math.PI * (uk.getDayOfYear() - 200) / 365.0);
        double system = Math.sin(hours / 17.0 + lon * 0.9 + lat * 0.4);
        double fromNoon = (at.getEpochSecond() % 86400) / 3600.0 - (12 - lon / 15), halfDay = 6 + season * (2.1 + 0.12 * (lat - 50));
        boolean day = Math.abs(fromNoon) < halfDay;
        double t = Math.round(10 + 6 * season - 0.7 * (lat - 51) + 3.5 * Math.sin(2 * Math.PI * (hourOfDay - 9) / 24) + 2 * system);
        double ws = Math.round(10 * Math.max(0.5, 4 + 2.5 * Math.abs(system) + 0.15 * (lat - 50) + 1.5 * Math.sin(hours / 5 + lat))) / 10.0;
        double wg = Math.round(10 * (ws * 1.5 + 1)) / 10.0;
        int wd = Math.floorMod((int) Math.round(10 + 3 * system + hours / 24), 16);
        double pp = Math.round(Math.max(0, Math.min(100, 50 + 45 * system + 10 * Math.sin(hours / 3 + lon))));
        double h = Math.round(Math.max(30, Math.min(100, 72 + 20 * system - 10 * Math.sin(2 * Math.PI * (hourOfDay - 9) / 24))));
        double p = Math.round(1012 - 15 * system + 3 * Math.sin(hours / 40));
        double v = Math.max(1000, 100 * Math.round(400 - 3.5 * pp));
        int uv = day ? (int) Math.max(0, Math.round((3 + 3 * season) * Math.cos(Math.PI / 2 * fromNoon / halfDay) * (1 - pp / 200))) : 0;
        double f = t < 15 ? Math.round(t - 0.4 * ws) : t;
        int wt = pp < 10 ? (day ? 1 : 0) : pp < 25 ? (day ? 3 : 2) : pp < 40 ? 7 : pp < 55 ? 8
                : pp < 70 ? (t < 1 ? (day ? 23 : 22) : (day ? 10 : 9)) : pp < 85 ? (t < 1 ? 24 : 12)
                : t < 1 ? 27 : ws > 9 ? (day ? 29 : 28) : 15;
        return new Wx(t, f, ws, wg, wd, pp, h, p, v, uv, wt);
    }

    static String describe(Wx w) {
        String sky = switch (w.wt()) {
            case 0, 2 -> "Dry with clear spells";
            case 1 -> "Dry and sunny";
            case 3 -> "Dry with sunny intervals";
            case 7, 8 -> "Rather cloudy but mostly dry";
            case 9, 10 -> "Scattered showers";
            case 12, 15 -> "Outbreaks of rain";
            case 28, 29 -> "Heavy, thundery rain";
            default -> "Wintry showers";
        };
        String wind = w.ws() < 4 ? "light" : w.ws() < 8 ? "moderate" : "fresh to strong";
        return sky + ", with " + wind + " " + COMPASS[w.wd()] + " winds.";
    }

    // ---- Met Office: 5-day forecast and regional outlook --------------------------------------

    static String forecast(Site s) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BestFcst>\n<uoms>");
        for (String u : "t:degC f:degC wt:code pp:% ws:m/s wg:m/s wd:compass h:% p:hPa v:m uv:index".split(" "))
            x.append("<uom name=\"").append(esc(u.split(":")[0])).append("\" units=\"").append(esc(u.split(":")[1])).append("\"/>");
        x.append("</uoms>\n<Location id=\"").append(s.id()).append("\" name=\"").append(esc(s.name())).append("\" latitude=\"")
                .append(s.lat()).append("\" longitude=\"").append(s.lon()).append("\"/>\n<Forecast dataDate=\"")
                .append(Instant.now().truncatedTo(ChronoUnit.HOURS)).append("\">\n");
        LocalDate today = LocalDate.now(UK);
        for (int d = 0; d < 5; d++) {
            LocalDate date = today.plusDays(d);
            x.append("<Day date=\"").append(date).append("\">\n");
            values(x, "DayValues", "", wx(s.lat(), s.lon(), date.atTime(15, 0).atZone(UK).toInstant()));
            values(x, "NightValues", "", wx(s.lat(), s.lon(), date.plusDays(1).atTime(3, 0).atZone(UK).toInstant()));
            // Step times are UTC hours of the Day's date, as the app's parser reads them.
            for (int h = 0; h < 24; h++)
                values(x, "TimeStep", String.format(" time=\"%02d:00:00\"", h), wx(s.lat(), s.lon(), date.atTime(h, 0).toInstant(ZoneOffset.UTC)));
            x.append("</Day>\n");
        }
        return x.append("</Forecast>\n</BestFcst>\n").toString();
    }

    static void values(StringBuilder x, String tag, String attributes, Wx w) {
        x.append('<').append(tag).append(attributes).append("><t>").append(num(w.t())).append("</t><f>").append(num(w.f()))
                .append("</f><wt>").append(w.wt()).append("</wt><pp>").append(num(w.pp())).append("</pp><ws>").append(w.ws())
                .append("</ws><wg>").append(w.wg()).append("</wg><wd>").append(COMPASS[w.wd()]).append("</wd><h>").append(num(w.h()))
                .append("</h><p>").append(num(w.p())).append("</p><v>").append(num(w.v())).append("</v><uv>").append(w.uv())
                .append("</uv></").append(tag).append(">\n");
    }

    static String outlook(String region) throws Exception {
        List<Site> inRegion = sites().stream().filter(s -> s.region().equals(region)).toList();
        if (inRegion.isEmpty()) throw new HttpError(404, "Unknown region " + region);
        double lat = inRegion.stream().mapToDouble(Site::lat).average().orElseThrow();
        double lon = inRegion.stream().mapToDouble(Site::lon).average().orElseThrow();
        ZonedDateTime now = ZonedDateTime.now(UK).truncatedTo(ChronoUnit.HOURS);
        LocalDate today = now.toLocalDate();
        DateTimeFormatter weekday = DateTimeFormatter.ofPattern("EEEE", Locale.UK), full = DateTimeFormatter.ofPattern("EEEE d MMM yyyy", Locale.UK);
        Wx todayWx = wx(lat, lon, today.atTime(15, 0).atZone(UK).toInstant());
        Wx tonight = wx(lat, lon, today.plusDays(1).atTime(1, 0).atZone(UK).toInstant());
        Wx tomorrow = wx(lat, lon, today.plusDays(1).atTime(15, 0).atZone(UK).toInstant());
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RegionalFcst createdOn=\"")
                .append(now.toLocalDateTime().format(LOCAL_SECONDS)).append("\" issuedAt=\"").append(now.toLocalDateTime().format(LOCAL_SECONDS))
                .append("\" regionId=\"").append(esc(region)).append("\">\n<FcstPeriods>\n<Period id=\"day1to2\">\n");
        paragraph(x, "Headline:", describe(todayWx).replaceFirst(", with.*", "") + " in " + REGIONS.getOrDefault(region, region) + ", maximum " + num(todayWx.t()) + " Celsius.");
        paragraph(x, "This Evening and Tonight:", describe(tonight) + " Minimum temperature " + num(tonight.t()) + " Celsius.");
        paragraph(x, today.plusDays(1).format(weekday) + ":", describe(tomorrow) + " Maximum temperature " + num(tomorrow.t()) + " Celsius.");
        StringBuilder later = new StringBuilder();
        for (int d = 2; d <= 4; d++) {
            Wx w = wx(lat, lon, today.plusDays(d).atTime(15, 0).atZone(UK).toInstant());
            later.append(today.plusDays(d).format(weekday)).append(": ").append(describe(w)).append(" Around ").append(num(w.t())).append(" Celsius. ");
        }
        x.append("</Period>\n<Period id=\"day3to5\">\n");
        paragraph(x, "Outlook for " + today.plusDays(2).format(weekday) + " to " + today.plusDays(4).format(weekday) + ":", later.toString());
        x.append("</Period>\n");
        // Both long-range periods are averaged from the rule at one fixed point and pick from
        // three fixed sentences. So they read the same for every region, unlike the Met Office's
        // written UK outlook.
        for (int[] span : new int[][] {{5, 14}, {15, 29}}) {
            double t = 0, pp = 0;
            for (int d = span[0]; d <= span[1]; d++) {
                Wx w = wx(54.0, -2.5, today.plusDays(d).atTime(15, 0).atZone(UK).toInstant());
                t += w.t() / (span[1] - span[0] + 1);
                pp += w.pp() / (span[1] - span[0] + 1);
            }
            x.append("<Period id=\"day").append(span[0] + 1).append("to").append(span[1] + 1).append("\">\n");
            paragraph(x, "UK Outlook for " + today.plusDays(span[0]).format(full) + " to " + today.plusDays(span[1]).format(full) + ":",
                    (pp < 40 ? "Mostly settled, with dry and bright spells for many." : pp < 60 ? "Changeable, with spells of rain and showers followed by brighter interludes."
                            : "Unsettled, with frequent rain and showers, heaviest in the west.") + " Temperatures mostly " + (t < 8 ? "below" : t < 14 ? "near" : "above") + " normal.");
            x.append("</Period>\n");
        }
        return x.append("</FcstPeriods>\n</RegionalFcst>\n").toString();
    }

    static void paragraph(StringBuilder x, String title, String text) {
        x.append("<Paragraph title=\"").append(esc(title)).append("\">").append(esc(text.trim())).append("</Paragraph>\n");
    }

    // ---- Met Office: map layer capabilities and tiles -----------------------------------------

    static Map<String, String[]> layers(String... specs) {
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String spec : specs) { String[] f = spec.split(" "); m.put(f[0], f); }
        return m;
    }

    static String forecastCapabilities() {
        String run = Instant.now().truncatedTo(ChronoUnit.HOURS).atOffset(ZoneOffset.UTC).format(LOCAL_SECONDS);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Layers>\n<BaseUrl forServiceTimeFormat=\"Timestep\">")
                .append(esc("https://www.metoffice.gov.uk" + MET + "LayerCache/{Service}/{LayerName}/{Z}/{X}/{Y}.{ImageFormat}?RUN={DefaultTime}Z&FORECAST={Timestep}"))
                .append("</BaseUrl>\n");
        for (String[] l : FORECAST_LAYERS.values()) {
            x.append("<Layer displayName=\"").append(l[0]).append("\">\n<Service name=\"wxfcs\">\n<LayerName>").append(l[1])
                    .append("</LayerName>\n<ImageFormat>png</ImageFormat>\n<Timesteps defaultTime=\"").append(run).append("\">\n");
            for (int i = 0; i < Integer.parseInt(l[3]); i++) x.append("<Timestep>").append(i * Integer.parseInt(l[2])).append("</Timestep>");
            x.append("\n</Timesteps>\n</Service>\n</Layer>\n");
        }
        return x.append("</Layers>\n").toString();
    }

    static String observationCapabilities() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Layers>\n<BaseUrl forServiceTimeFormat=\"Time\">")
                .append(esc("https://www.metoffice.gov.uk" + MET + "LayerCache/{Service}/{LayerName}/{Z}/{X}/{Y}.{ImageFormat}?TIME={Time}Z&styles=chosenstyle"))
                .append("</BaseUrl>\n");
        long nowMinutes = Instant.now().getEpochSecond() / 60;
        for (String[] l : OBSERVATION_LAYERS.values()) {
            int interval = Integer.parseInt(l[2]);
            x.append("<Layer displayName=\"").append(l[0]).append("\">\n<Service name=\"wxobs\">\n<LayerName>").append(l[1])
                    .append("</LayerName>\n<ImageFormat>png</ImageFormat>\n<Times>\n");
            // Newest first, on the layer's own interval.
            for (int i = 0; i < Integer.parseInt(l[3]); i++)
                x.append("<Time>").append(Instant.ofEpochSecond((nowMinutes / interval - i) * interval * 60).atOffset(ZoneOffset.UTC).format(LOCAL_SECONDS)).append("</Time>");
            x.append("\n</Times>\n</Service>\n</Layer>\n");
        }
        return x.append("</Layers>\n").toString();
    }

    /** A tile: "<service>/<layer>/<z>/<x>/<y>.png", coloured cell by cell from the weather at the cell's centre. */
    static byte[] tile(String rest, Map<String, String> q) throws Exception {
        Matcher m = Pattern.compile("(wxfcs|wxobs)/([A-Za-z_]+)/(\\d{1,2})/(\\d+)/(\\d+)\\.png").matcher(rest);
        if (!m.matches()) throw new HttpError(404, "No such tile " + rest);
        boolean forecast = m.group(1).equals("wxfcs");
        String[] layer = null;
        for (String[] l : (forecast ? FORECAST_LAYERS : OBSERVATION_LAYERS).values()) if (l[1].equals(m.group(2))) layer = l;
        int z = Integer.parseInt(m.group(3)), tx = Integer.parseInt(m.group(4)), ty = Integer.parseInt(m.group(5));
        if (layer == null || z > 20 || tx >= (1 << z) || ty >= (1 << z)) throw new HttpError(404, "No such tile " + rest);
        Instant at;
        try {
            at = forecast ? Instant.parse(q.get("RUN")).plus(Integer.parseInt(q.get("FORECAST")), ChronoUnit.HOURS) : Instant.parse(q.get("TIME"));
        } catch (Exception e) {
            throw new HttpError(400, "Bad or missing time parameters");
        }
        if ((forecast ? Instant.parse(q.get("RUN")) : at).isAfter(Instant.now())) throw new HttpError(404, "No data yet for " + at);
        long argb = Long.parseLong(layer[4], 16);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        // Real layer tiles picture the field pixel by pixel. Here each 256-pixel tile is 8 by 8
        // flat 32-pixel cells in the layer's one colour, and only the alpha varies, taken from the
        // rule's value at each cell's centre.
        for (int cy = 0; cy < 8; cy++) {
            for (int cx = 0; cx < 8; cx++) {
                double n = Math.PI - 2 * Math.PI * (ty + (cy + 0.5) / 8) / (1 << z);
                double lat = Math.toDegrees(Math.atan(Math.sinh(n))), lon = (tx + (cx + 0.5) / 8) / (1 << z) * 360 - 180;
                Wx w = wx(lat, lon, at);
                double strength = switch (layer[0]) {
                    case "Temperature", "OstiaSeaSurfaceTemperature" -> (w.t() + 5) / 35;
                    case "Pressure" -> (w.p() - 990) / 45;
                    case "Cloud", "SatelliteIR", "SatelliteVis", "SatelliteVisibleGlobalComposite", "SatelliteIRGlobalComposite" -> (w.h() - 60) / 40;
                    default -> (w.pp() - 50) / 50;
                };
                int alpha = (int) (200 * Math.max(0, Math.min(1, strength)));
                int pixel = (alpha << 24) | (int) (argb & 0xffffff);
                for (int py = cy * 32; py < cy * 32 + 32; py++) for (int px = cx * 32; px < cx * 32 + 32; px++) image.setRGB(px, py, pixel);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---- app server: search, reverse geocode, observations, warnings --------------------------

    /** The token HttpHelper.generateAuthToken makes: epoch millis reversed, a random digit after each. */
    static Map<String, String> auth(Map<String, String> q) throws HttpError {
        String token = q.get("authCode");
        if (token == null || !token.matches("(\\d\\d)+")) throw new HttpError(401, "Missing or malformed authCode");
        StringBuilder millis = new StringBuilder();
        for (int i = 0; i < token.length(); i += 2) millis.append(token.charAt(i));
        long sent = Long.parseLong(millis.reverse().toString());
        if (Math.abs(System.currentTimeMillis() - sent) > 24 * 3600_000L) throw new HttpError(403, "Expired authCode");
        return q;
    }

    static String search(Map<String, String> q) throws Exception {
        String term = q.get("q");
        if (term == null) throw new HttpError(400, "Missing q");
        String t = term.trim().toLowerCase(Locale.UK);
        List<Site> found = new ArrayList<>(sites().stream().filter(s -> !t.isEmpty() && s.name().toLowerCase(Locale.UK).contains(t)).toList());
        found.sort(Comparator.comparingInt((Site s) -> s.name().equalsIgnoreCase(t) ? 0 : s.name().toLowerCase(Locale.UK).startsWith(t) ? 1 : 2)
                .thenComparing(Site::name));
        StringBuilder j = new StringBuilder("{\"data\":[");
        for (int i = 0; i < Math.min(10, found.size()); i++) j.append(i > 0 ? "," : "").append(place(found.get(i)));
        return j.append("]}").toString();
    }

    static String reverseGeocode(Map<String, String> q) throws Exception {
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("long"));
        } catch (Exception e) {
            throw new HttpError(400, "Bad or missing lat/long");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new HttpError(400, "lat/long out of range");
        // Unlike Nominatim, which names the nearest mapped object of any kind, the answer here is
        // always the nearest listed site by great-circle distance. A point between towns therefore
        // gets a whole town rather than a street or a village.
        Site nearest = sites().stream().min(Comparator.comparingDouble(s -> km(lat, lon, s.lat(), s.lon()))).orElseThrow();
        // Far from every listed place (out at sea or abroad) there is nothing to name, as Nominatim answers.
        if (km(lat, lon, nearest.lat(), nearest.lon()) > 75) return "{\"error\":\"Unable to geocode\"}";
        return place(nearest);
    }

    /** A place in the Nominatim form the app's LocationDataParser reads. */
    static String place(Site s) {
        // Unlike Nominatim, whose address names the kind of place (city, town, village and others)
        // and adds parts such as road, county and postcode, every place here is a "town" with only
        // its region as state. Its place_id is the site id rather than a Nominatim id.
        String region = REGIONS.getOrDefault(s.region(), s.region());
        return "{\"place_id\":" + s.id() + ",\"lat\":\"" + s.lat() + "\",\"lon\":\"" + s.lon() + "\",\"display_name\":"
                + str(s.name() + ", " + region + ", United Kingdom") + ",\"address\":{\"town\":" + str(s.name()) + ",\"state\":"
                + str(region) + ",\"country\":\"United Kingdom\",\"country_code\":\"gb\"}}";
    }

    /** DataPoint-style hourly site observations for every fourth listed site over the last 24 hours. */
    static String observations() throws Exception {
        Instant latest = Instant.now().truncatedTo(ChronoUnit.HOURS);
        StringBuilder j = new StringBuilder("{\"SiteRep\":{\"Wx\":{\"Param\":[");
        String[] params = {"G", "mph", "Wind Gust", "T", "C", "Temperature", "V", "m", "Visibility", "D", "compass", "Wind Direction",
                "S", "mph", "Wind Speed", "W", "", "Weather Type", "P", "hpa", "Pressure", "Pt", "Pa/s", "Pressure Tendency",
                "Dp", "C", "Dew Point", "H", "%", "Screen Relative Humidity"};
        for (int i = 0; i < params.length; i += 3)
            j.append(i > 0 ? "," : "").append("{\"name\":\"").append(params[i]).append("\",\"units\":").append(str(params[i + 1]))
                    .append(",\"$\":").append(str(params[i + 2])).append('}');
        j.append("]},\"DV\":{\"dataDate\":\"").append(latest).append("\",\"type\":\"Obs\",\"Location\":[");
        List<Site> all = sites();
        // Unlike DataPoint, whose observation stations have ids and names of their own, the
        // stations here are forecast sites that reuse the forecast id. Each one reports all 24
        // hours with every parameter filled in.
        for (int i = 0; i < all.size(); i += 4) {
            Site s = all.get(i);
            j.append(i > 0 ? "," : "").append("{\"i\":\"").append(s.id()).append("\",\"lat\":\"").append(s.lat()).append("\",\"lon\":\"")
                    .append(s.lon()).append("\",\"name\":").append(str(s.name().toUpperCase(Locale.UK))).append(",\"country\":\"")
                    .append(switch (s.region()) { case "wl" -> "WALES"; case "ni" -> "NORTHERN IRELAND";
                        case "os", "he", "gr", "ta", "st", "dg" -> "SCOTLAND"; default -> "ENGLAND"; })
                    .append("\",\"continent\":\"EUROPE\",\"Period\":[");
            Map<LocalDate, StringBuilder> days = new TreeMap<>();
            for (int h = 23; h >= 0; h--) {
                Instant at = latest.minus(h, ChronoUnit.HOURS);
                Wx w = wx(s.lat(), s.lon(), at), before = wx(s.lat(), s.lon(), at.minus(3, ChronoUnit.HOURS));
                LocalDateTime utc = LocalDateTime.ofInstant(at, ZoneOffset.UTC);
                StringBuilder reps = days.computeIfAbsent(utc.toLocalDate(), d -> new StringBuilder());
                reps.append(reps.length() > 0 ? "," : "").append(String.format(Locale.ROOT,
                        "{\"D\":\"%s\",\"G\":\"%d\",\"H\":\"%.1f\",\"P\":\"%d\",\"S\":\"%d\",\"T\":\"%.1f\",\"V\":\"%d\",\"W\":\"%d\",\"Pt\":\"%s\",\"Dp\":\"%.1f\",\"$\":\"%d\"}",
                        COMPASS[w.wd()], Math.round(w.wg() * 2.237), w.h(), (long) w.p(), Math.round(w.ws() * 2.237), w.t(), (long) w.v(), w.wt(),
                        w.p() > before.p() ? "R" : w.p() < before.p() ? "F" : "S", w.t() - (100 - w.h()) / 5, utc.getHour() * 60));
            }
            int n = 0;
            for (Map.Entry<LocalDate, StringBuilder> d : days.entrySet())
                j.append(n++ > 0 ? "," : "").append("{\"type\":\"Day\",\"value\":\"").append(d.getKey()).append("Z\",\"Rep\":[").append(d.getValue()).append("]}");
            j.append("]}");
        }
        return j.append("]}}}").toString();
    }

    /** The warnings file with every ISO instant moved by whole UK days so that the earliest falls today. */
    static String warnings() throws Exception {
        String text;
        try {
            text = Files.readString(warningsFile, StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            return "{\"type\":\"FeatureCollection\",\"features\":[]}";
        }
        Pattern instant = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?Z");
        Matcher m = instant.matcher(text);
        Instant earliest = null;
        while (m.find()) { Instant i = Instant.parse(m.group()); if (earliest == null || i.isBefore(earliest)) earliest = i; }
        if (earliest == null) return text;
        long days = ChronoUnit.DAYS.between(earliest.atZone(UK).toLocalDate(), LocalDate.now(UK));
        return instant.matcher(text).replaceAll(r -> Instant.parse(r.group()).atZone(UK).plusDays(days).toInstant().toString());
    }

    // ---- small helpers ---------------------------------------------------------------------------

    static Map<String, String> query(String raw) throws HttpError {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    throw new HttpError(400, "Bad query " + pair);
                }
            }
        return q;
    }

    static Reply xml(String s) { return new Reply("application/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static Reply json(String s) { return new Reply("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static String num(double d) { return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String str(String s) {
        StringBuilder j = new StringBuilder("\"");
        for (char c : s.toCharArray()) j.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return j.append('"').toString();
    }
}
