// Stand-in for the RTPI (real-time passenger information) web service that BusApi reads, which
// these machines cannot reach. It answers GET /cgi-bin/rtpi/realtimebusinformation?stopId=N&format=json
// from timetable.csv beside it and the machine's clock.
// Run alone: java stubs/rtpi/RtpiServer.java PORT   (then point the system property rtpi.url at it)
package rtpi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class RtpiServer {

    static final String TIMETABLE = "stubs/rtpi/timetable.csv";

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/rtpi/realtimebusinformation", exchange -> {
            String stopId = "";
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("stopId=")) stopId = pair.substring("stopId=".length());
            }
            byte[] body = answer(stopId, LocalTime.now().toSecondOfDay()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The departures from stopId in the hour after nowSeconds (seconds since midnight), soonest first. */
    static String answer(String stopId, int nowSeconds) throws IOException {
        List<int[]> departures = new ArrayList<>(); // {seconds until, row}
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(TIMETABLE), StandardCharsets.UTF_8)) {
            String[] row = line.split(",");
            if (line.startsWith("#") || row.length < 4 || !row[0].trim().equals(stopId.trim())) continue;
            rows.add(row);
            int every = Integer.parseInt(row[3].trim());
            for (int day = 0; day < 2; day++) {
                for (int minute = 0; minute < 24 * 60; minute += every) {
                    int until = day * 86400 + minute * 60 - nowSeconds;
                    if (until >= 0 && until < 3600) departures.add(new int[]{until, rows.size() - 1});
                }
            }
        }
        if (rows.isEmpty()) return "{\"errorcode\":\"1\",\"errormessage\":\"No Results\"}";
        departures.sort((a, b) -> a[0] - b[0]);
        StringBuilder results = new StringBuilder();
        for (int[] departure : departures) {
            String[] row = rows.get(departure[1]);
            int minutes = departure[0] / 60;
            results.append(results.length() == 0 ? "" : ",")
                    .append("{\"route\":").append(quote(row[1]))
                    .append(",\"destination\":").append(quote(row[2]))
                    .append(",\"duetime\":").append(quote(minutes == 0 ? "Due" : String.valueOf(minutes))).append("}");
        }
        return "{\"errorcode\":\"0\",\"results\":[" + results + "]}";
    }

    private static String quote(String text) {
        return "\"" + text.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("RTPI stand-in on http://127.0.0.1:" + port + " (rtpi.url)");
    }
}
