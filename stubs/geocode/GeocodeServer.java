// Stand-in for the geocoding server that the "Set location" row asks (GET /maps/api/geocode/xml),
// which this machine can't reach. It serves the places of places.tsv (name, lat, lng) on 127.0.0.1
// and answers in the shape of the geocoder's XML: a known address gets status OK and one result, any
// other gets status ZERO_RESULTS and none.
// Start: java stubs/geocode/GeocodeServer.java PORT [places.tsv]
package geocode;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeocodeServer {
    public static HttpServer start(int port, Path places) throws IOException {
        Map<String, String[]> known = new HashMap<>();
        for (String line : Files.readAllLines(places, StandardCharsets.UTF_8)) {
            String[] place = line.split("\t");
            known.put(place[0].toLowerCase(Locale.ROOT), place);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/geocode/xml", exchange -> {
            String address = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("address=")) {
                    address = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
                }
            }
            String[] place = known.get(address.trim().toLowerCase(Locale.ROOT));
            String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n"
                    + (place == null ? " <status>ZERO_RESULTS</status>\n" : " <status>OK</status>\n <result>\n"
                    + "  <type>locality</type>\n  <formatted_address>" + place[0] + "</formatted_address>\n"
                    + "  <address_component>\n   <long_name>" + place[0] + "</long_name>\n"
                    + "   <short_name>" + place[0] + "</short_name>\n   <type>locality</type>\n  </address_component>\n"
                    + "  <geometry>\n   <location>\n    <lat>" + place[1] + "</lat>\n    <lng>" + place[2]
                    + "</lng>\n   </location>\n  </geometry>\n </result>\n")
                    + "</GeocodeResponse>\n";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/geocode/places.tsv"));
        System.out.println("Geocoding stand-in on http://127.0.0.1:" + args[0]);
    }
}
