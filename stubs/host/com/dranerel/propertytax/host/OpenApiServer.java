package com.dranerel.propertytax.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's three web services (they can't be reached from here): the road-name
 * address search, Naver's reverse geocoding and the published apartment prices, answered in their
 * JSON forms from the data folder: parcels.tsv (the apartment lots) and prices.tsv (their units'
 * prices, one line for a block of units). Runs on 127.0.0.1.
 */
public class OpenApiServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs/host/data");
    public static final String JUSO_PATH = "/addrlink/addrLinkApi.do";
    public static final String REVERSE_GEOCODE_PATH = "/map-reversegeocode/v2/gc";
    public static final String PRICE_PATH = "/1611000/nsdi/ApartHousingPriceService/attr/getApartHousingPriceAttr";

    private final HttpServer server;
    private final List<String[]> parcels;
    private final List<String[]> prices;

    private OpenApiServer(int port, Path dataDir) throws IOException {
        parcels = read(dataDir.resolve("parcels.tsv"));
        prices = read(dataDir.resolve("prices.tsv"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(JUSO_PATH, ex -> answer(ex, juso(query(ex))));
        server.createContext(REVERSE_GEOCODE_PATH, ex -> answer(ex, reverseGeocode(query(ex))));
        server.createContext(PRICE_PATH, ex -> answer(ex, prices(query(ex))));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static OpenApiServer start(int port, Path dataDir) throws IOException {
        return new OpenApiServer(port, dataDir);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // Parcel columns: admCd, sido, sigungu, emd, main, sub ("0": none), road, building no, name, zip, lat, lng.
    private static String lot(String[] p) {
        return p[4] + ("0".equals(p[5]) ? "" : "-" + p[5]);
    }

    private static String pnu(String[] p) {
        return p[0] + "1" + String.format("%04d%04d", Integer.parseInt(p[4]), Integer.parseInt(p[5]));
    }

    /** The parcels whose lot address, road address or name hold every word of the keyword. */
    private CharSequence juso(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim();
        int page = Integer.parseInt(q.getOrDefault("currentPage", "1"));
        int count = Integer.parseInt(q.getOrDefault("countPerPage", "10"));
        List<CharSequence> found = new ArrayList<>();
        for (String[] p : parcels) {
            String road = p[1] + " " + p[2] + " " + p[6] + " " + p[7];
            String jibun = p[1] + " " + p[2] + " " + p[3] + " " + lot(p) + " " + p[8];
            String part2 = " (" + p[3] + ", " + p[8] + ")";
            boolean all = !keyword.isEmpty();
            // Unlike the road-name address service, which searches its whole address base, a lot
            // matches here only when each whitespace-separated word of the keyword occurs as a
            // substring of its lot address, road address or building name.
            for (String word : keyword.split("\\s+")) {
                all &= (jibun + " " + road + part2).contains(word);
            }
            if (all) {
                found.add(obj("roadAddr", road + part2, "roadAddrPart1", road, "roadAddrPart2", part2,
                        "jibunAddr", jibun, "zipNo", p[9], "admCd", p[0], "bdNm", p[8], "bdKdcd", "1",
                        "siNm", p[1], "sggNm", p[2], "emdNm", p[3], "rn", p[6], "buldMnnm", p[7],
                        "buldSlno", "0", "mtYn", "0", "lnbrMnnm", p[4], "lnbrSlno", p[5]));
            }
        }
        return obj("results", obj("common", obj("errorMessage", keyword.isEmpty() ? "검색어가 입력되지 않았습니다." : "정상",
                        "countPerPage", "" + count, "totalCount", "" + found.size(),
                        "errorCode", keyword.isEmpty() ? "E0005" : "0", "currentPage", "" + page),
                "juso", keyword.isEmpty() ? null : page(found, page, count)));
    }

    /** The parcel nearest to coords ("lng,lat") within 100 m. */
    private CharSequence reverseGeocode(Map<String, String> q) {
        String[] coords = q.get("coords").split(",");
        double lng = Double.parseDouble(coords[0]);
        double lat = Double.parseDouble(coords[1]);
        String[] nearest = null;
        // Only lots from parcels.tsv within 100 m are found, by a flat distance of 111320 m per
        // degree. Nothing that near gives status code 3 and an empty results list, where the real
        // reverse geocoder looks up its own map data.
        double best = 100;
        for (String[] p : parcels) {
            double north = (Double.parseDouble(p[10]) - lat) * 111320;
            double east = (Double.parseDouble(p[11]) - lng) * 111320 * Math.cos(Math.toRadians(lat));
            if (Math.hypot(north, east) <= best) {
                best = Math.hypot(north, east);
                nearest = p;
            }
        }
        if (nearest == null) {
            return obj("status", obj("code", 3, "name", "no results", "message", "요청한 데이타의 결과가 없습니다."),
                    "results", new ArrayList<>());
        }
        String[] p = nearest;
        return obj("status", obj("code", 0, "name", "ok", "message", "done"),
                "results", List.of(obj("name", "addr",
                        "code", obj("id", p[0], "type", "L", "mappingId", p[0].substring(0, 8)),
                        "region", obj("area0", obj("name", "kr"), "area1", obj("name", p[1]), "area2", obj("name", p[2]),
                                "area3", obj("name", p[3]), "area4", obj("name", "")),
                        "land", obj("type", "1", "number1", p[4], "number2", "0".equals(p[5]) ? "" : p[5],
                                "addition0", obj("type", "building", "value", p[8])))));
    }

    /**
     * The rows of the lot code and year. Price columns: pnu, dongs, floors, units (each a range
     * "from-to" or one number), area, the prices of the years from 2018; a unit's ho is its floor
     * and its two-digit number.
     */
    private CharSequence prices(Map<String, String> q) {
        String pnu = q.get("pnu");
        String year = q.get("stdrYear");
        int rows = Integer.parseInt(q.getOrDefault("numOfRows", "10"));
        int page = Integer.parseInt(q.getOrDefault("pageNo", "1"));
        List<CharSequence> found = new ArrayList<>();
        for (String[] line : prices) {
            String[] yearPrices = line[5].split(",");
            int y = Integer.parseInt(year) - 2018;
            if (!line[0].equals(pnu) || y < 0 || y >= yearPrices.length) {
                continue;
            }
            String[] p = parcels.stream().filter(parcel -> pnu(parcel).equals(pnu)).findFirst().get();
            int[] dongs = range(line[1]), floors = range(line[2]), units = range(line[3]);
            // Every unit of one block line gets that line's area and price, and its ho is floor ×
            // 100 + unit, so floor 12, unit 3 gives 1203.
            for (int dong = dongs[0]; dong <= dongs[1]; dong++) {
                for (int floor = floors[0]; floor <= floors[1]; floor++) {
                    for (int unit = units[0]; unit <= units[1]; unit++) {
                        found.add(obj("pnu", pnu, "ldCode", p[0], "ldCodeNm", p[1] + " " + p[2] + " " + p[3],
                                "regstrSeCode", "1", "regstrSeCodeNm", "일반", "mnnmSlno", lot(p),
                                "stdrYear", year, "stdrMt", "01", "aphusCode", p[0].substring(5) + p[4],
                                "aphusSeCode", "1", "aphusSeCodeNm", "아파트", "aphusNm", p[8],
                                "dongNm", "" + dong, "floorNm", "" + floor, "hoNm", "" + (floor * 100 + unit),
                                "prvuseAr", line[4], "pblntfPc", yearPrices[y], "lastUpdtDt", year + "-04-28"));
                    }
                }
            }
        }
        return obj("apartHousingPrices", obj("field", page(found, page, rows),
                "numOfRows", "" + rows, "pageNo", "" + page, "totalCount", "" + found.size()));
    }

    private static int[] range(String s) {
        String[] r = s.split("-");
        return new int[] {Integer.parseInt(r[0]), Integer.parseInt(r[r.length - 1])};
    }

    private static List<CharSequence> page(List<CharSequence> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /**
     * A JSON object of name and value pairs: a String value is written as a string, a List as an
     * array, anything else (numbers, null, objects made here) as it is.
     */
    private static StringBuilder obj(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(json(pairs[i])).append(':').append(json(pairs[i + 1]));
        }
        return sb.append('}');
    }

    private static String json(Object value) {
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (value instanceof List) {
            return "[" + String.join(",", (List<CharSequence>) value) + "]";
        }
        return String.valueOf(value);
    }

    private static List<String[]> read(Path file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.startsWith("#")) {
                lines.add(line.split("\t"));
            }
        }
        return lines;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void answer(HttpExchange ex, CharSequence body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
