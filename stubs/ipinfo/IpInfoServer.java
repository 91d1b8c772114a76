/*
 * Stand-in for the IP-info service that IPGeoInfoUtil calls, which is the maker's own and can't be
 * had. It serves GET /getipinfo?ip=<ip>&... on loopback and hands the lookup to Debian's geoip-bin
 * (geoiplookup, geoiplookup6) with the geoip-database country data. It answers
 * {"COUNTRY_CODE":"US","COUNTRY_NAME":"United States"}, or "-" for both when the address is not
 * found. Run: java stubs/ipinfo/IpInfoServer.java <port>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class IpInfoServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/getipinfo", exchange -> {
			String ip = null;
			String query = exchange.getRequestURI().getRawQuery();
			for (String param : query == null ? new String[0] : query.split("&")) {
				if (param.startsWith("ip=")) {
					ip = URLDecoder.decode(param.substring(3), "UTF-8");
				}
			}
			int status = 400;
			String answer = "{\"error\":\"ip missing\"}";
			if (ip != null && !ip.isEmpty()) {
				String[] country = lookup(ip);
				status = 200;
				answer = "{\"COUNTRY_CODE\":\"" + country[0] + "\",\"COUNTRY_NAME\":\"" + country[1].replace("\"", "\\\"") + "\"}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("IP-info stand-in on http://localhost:" + args[0] + "/getipinfo");
	}

	/**
	 * Code and name from a line such as "GeoIP Country Edition: US, United States"; "-" for both
	 * when geoiplookup prints "IP Address not found".
	 */
	private static String[] lookup(String ip) {
		String[] country = { "-", "-" };
		try {
			Process process = new ProcessBuilder(ip.contains(":") ? "geoiplookup6" : "geoiplookup", ip).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					int colon = line.indexOf(": ");
					String[] parts = colon < 0 ? new String[0] : line.substring(colon + 2).split(", ", 2);
					if (parts.length == 2 && parts[0].length() == 2) {
						country = parts;
					}
				}
			}
			process.waitFor();
		} catch (Exception e) {
			System.err.println("geoiplookup failed for " + ip + ": " + e);
		}
		return country;
	}
}
