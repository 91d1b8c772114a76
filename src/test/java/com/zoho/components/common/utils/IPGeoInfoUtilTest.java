/*
 * Starts a local HTTP server on the port of the configured IP-location host, then checks how
 * IPGeoInfoUtil uses it. The address and service name go out as query parameters, and COUNTRY_CODE
 * is read from the JSON answer. A "-" answer or an invalid address becomes UNKNOWN_CTRY, and an
 * invalid address sends no request. Once the server stops, the result falls back to UNKNOWN_CTRY.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zoho.components.common.constants.CommonConstants;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IPGeoInfoUtilTest {

	/**
	 * An IP-info service on the port of the configured ip2location_url, answering US for 8.8.8.8
	 * and "-" for any other address.
	 */
	@Test
	void countryComesFromTheConfiguredService() throws Exception {
		List<String> queries = new ArrayList<>();
		// getPort returns the explicit port, 17080 for the configured host.
		int port = URI.create(CommonConstants.getIPLocationHost()).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/getipinfo", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			queries.add(query);
			String code = query.contains("ip=8.8.8.8&") ? "US" : "-";
			byte[] answer = ("{\"COUNTRY_CODE\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		try {
			// The query is checked after the first call, so queries.get(0) is the request for
			// 8.8.8.8.
			assertEquals("US", IPGeoInfoUtil.getIPInfo("8.8.8.8", "svc").getString("COUNTRY_CODE"));
			assertTrue(queries.get(0).contains("ip=8.8.8.8&service_name=svc"), queries.get(0));
			assertEquals("US", IPGeoInfoUtil.getIPCtryCode("8.8.8.8", "svc"));
			assertEquals(IPGeoInfoUtil.UNKNOWN_CTRY, IPGeoInfoUtil.getIPCtryCode("10.0.0.1", "svc"));

			// The request count is taken here so the next two calls can be shown to add no
			// request.
			int asked = queries.size();
			assertNull(IPGeoInfoUtil.getIPInfo("not-an-ip", "svc"));
			assertEquals(IPGeoInfoUtil.UNKNOWN_CTRY, IPGeoInfoUtil.getIPCtryCode("999.1.1.1", "svc"));
			assertEquals(asked, queries.size());
		} finally {
			server.stop(0);
		}
		// with the service gone there is no answer to read
		assertEquals(IPGeoInfoUtil.UNKNOWN_CTRY, IPGeoInfoUtil.getIPCtryCode("8.8.8.8", "svc"));
	}
}
