/*
 * Runs the GET, POST, PUT and DELETE clients end to end against one HttpServer started once for
 * the class. The handler stores the latest request's method, URI, headers and body in static
 * fields. Each test reads those fields right after its own call, so an assertion always concerns
 * the last request that passed the proxy check. assertAnswered bundles the checks for a 200 answer
 * and the method the server recorded.
 */
package com.zoho.components.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zoho.components.common.utils.JavaIOUtils;
import com.zoho.components.httpclient.constants.HttpResult;
import com.zoho.security.api.wrapper.ZipInputStreamWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each client against a loopback server that records what arrived and answers "ok METHOD", or
 * 404 under /missing, a zip under /zip, and after the delay in ms that the query of /slow gives. Through the proxy, the same server answers as the proxy: it first asks for
 * Basic credentials with a 407.
 */
class HttpClientsTest {

	/**
	 * This is the exact header value the handler demands as Proxy-Authorization, which clients
	 * given user and secret must send.
	 */
	private static final String PROXY_CREDENTIALS = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));

	private static byte[] ZIP;
	private static HttpServer server;
	private static String base;
	/**
	 * These fields are volatile because the handler writes them on the server's pool threads and
	 * the test thread reads them afterwards.
	 */
	private static volatile String method;
	private static volatile String uri;
	private static volatile Headers headers;
	private static volatile String body;

	@TempDir
	File dir;

	@BeforeAll
	static void startServer() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Built in memory before the server starts, so /zip serves one entry, entry.txt, holding
		// the text "zipped".
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("entry.txt"));
			out.write("zipped".getBytes(StandardCharsets.UTF_8));
		}
		ZIP = zip.toByteArray();
		// Port 0 picks a free port, and a backlog of 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// A request sent through a proxy carries the absolute target URI in its request line,
			// which is how the handler tells proxied requests from direct ones.
			boolean viaProxy = exchange.getRequestURI().isAbsolute();
			// Without the right credentials the handler answers 407 with no body (length -1) and
			// Proxy-Authenticate.
			if (viaProxy && !PROXY_CREDENTIALS.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
				exchange.sendResponseHeaders(407, -1);
				exchange.close();
				return;
			}
			// These fields are set only after the proxy check, so a 407 leaves the previous
			// request's values in place.
			String path = exchange.getRequestURI().getPath();
			method = exchange.getRequestMethod();
			uri = exchange.getRequestURI().toString();
			headers = exchange.getRequestHeaders();
			body = new String(JavaIOUtils.readByteArrayFromStream(exchange.getRequestBody()), StandardCharsets.UTF_8);
			byte[] answer = path.equals("/zip") ? ZIP : ("ok " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
			if (path.equals("/slow")) {
				try {
					// The query is the delay in milliseconds: /slow?1000 sleeps one second before
					// any header is sent.
					Thread.sleep(Long.parseLong(exchange.getRequestURI().getQuery()));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// The length is fixed before writing, so the body matches it exactly.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		// A cached pool keeps a request that is still sleeping, after its client has timed out,
		// from holding up the next one.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	/**
	 * Takes key and value pairs in turn, so an odd count throws. LinkedHashMap keeps the order, so
	 * encoded query and form strings can be compared exactly.
	 */
	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static void assertAnswered(HttpResult result, String expectedMethod) {
		assertEquals(200, result.getStatusCode());
		assertTrue(result.isSuccess());
		// The server sends "ok METHOD" with no newline, yet getResponse is expected to end with
		// "\n".
		assertEquals("ok " + expectedMethod + "\n", result.getResponse());
		assertEquals(expectedMethod, method);
	}

	@Test
	void getSendsQueryAndHeaders() {
		HttpGetClient client = HttpGetClient.getInstance(base + "/items");
		client.setQueryParams(map("q", "a b"));
		client.setHeaders(map("X-Trace", "42"));
		client.setTimeout(5);
		assertAnswered(client.getHttpResponse(), "GET");
		// A space in a query value is expected to be encoded as "+".
		assertEquals("/items?q=a+b", uri);
		assertEquals("42", headers.getFirst("X-Trace"));
	}

	@Test
	void postSendsFormOrBody() throws Exception {
		HttpPostClient form = HttpPostClient.getInstance(base + "/form");
		form.setFormParams(map("name", "zo\u00eb", "city", "x&y"));
		assertAnswered(form.getHttpResponse(), "POST");
		// Values are percent-encoded as UTF-8: ë becomes %C3%AB and & becomes %26.
		assertEquals("name=zo%C3%AB&city=x%26y", body);
		assertTrue(headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));

		HttpPostClient json = HttpPostClient.getInstance(base + "/body");
		// When both form params and body content are set, only the body content is sent.
		json.setFormParams(map("ignored", "1"));
		json.setBodyContent("{\"a\":1}");
		assertAnswered(json.getHttpResponse(), "POST");
		assertEquals("{\"a\":1}", body);
	}

	@Test
	void postSendsMultipartWithFile() throws Exception {
		File upload = JavaIOUtils.writeIntoFile(new File(dir, "report.txt"), "file content");
		HttpPostClient client = HttpPostClient.getInstance(base + "/upload");
		client.setFormParams(map("note", "hello"));
		client.setQueryParams(map("v", "1"));
		// Query params still join the URL for multipart uploads, and form params go in as parts
		// next to the file.
		assertAnswered(client.getMultiPartResponse(upload, "attachment"), "POST");
		assertEquals("/upload?v=1", uri);
		assertTrue(headers.getFirst("Content-Type").startsWith("multipart/form-data"));
		assertTrue(body.contains("name=\"attachment\"; filename=\"report.txt\""), body);
		assertTrue(body.contains("file content"), body);
		assertTrue(body.contains("name=\"note\""), body);
		assertTrue(body.contains("hello"), body);
	}

	@Test
	void putAndDelete() throws Exception {
		HttpPutClient put = HttpPutClient.getInstance(base + "/items/7");
		put.setFormParams(map("state", "done"));
		put.setHeaders(map("X-Trace", "7"));
		assertAnswered(put.getHttpResponse(), "PUT");
		assertEquals("state=done", body);
		assertEquals("7", headers.getFirst("X-Trace"));
		// Setting body content on the same client afterwards replaces the form params. Both
		// non-ASCII characters must arrive as UTF-8.
		put.setBodyContent("zo\u00eb \u65e5");
		assertAnswered(put.getHttpResponse(), "PUT");
		assertEquals("zo\u00eb \u65e5", body);

		HttpDeleteClient delete = HttpDeleteClient.getInstance(base + "/items/7");
		delete.setQueryParams(map("force", "true"));
		assertAnswered(delete.getHttpResponse(), "DELETE");
		assertEquals("/items/7?force=true", uri);
	}

	@Test
	void everyMethodGoesThroughTheProxyWithItsCredentials() throws Exception {
		int port = server.getAddress().getPort();
		String target = "http://backend.example/items";

		// The target host is never contacted: the loopback server answers as proxy and records the
		// absolute target URI.
		assertAnswered(HttpGetClient.getInstance(target).getHttpResponse("127.0.0.1", port, "user", "secret"), "GET");
		assertEquals(target, uri);
		assertEquals(PROXY_CREDENTIALS, headers.getFirst("Proxy-Authorization"));

		HttpPostClient post = HttpPostClient.getInstance(target);
		post.setBodyContent("posted");
		assertAnswered(post.getHttpResponse("127.0.0.1", port, "user", "secret"), "POST");
		assertEquals("posted", body);

		HttpPutClient put = HttpPutClient.getInstance(target);
		put.setQueryParams(map("a", "1"));
		put.setBodyContent("zo\u00eb");
		assertAnswered(put.getHttpResponse("127.0.0.1", port, "user", "secret"), "PUT");
		// Through the proxy, query params are appended to the absolute target.
		assertEquals(target + "?a=1", uri);
		assertEquals("zo\u00eb", body);

		assertAnswered(HttpDeleteClient.getInstance(target).getHttpResponse("127.0.0.1", port, "user", "secret"), "DELETE");

		// With a wrong password the handler keeps answering 407, which the client reports as a
		// failed result rather than throwing.
		HttpResult refused = HttpGetClient.getInstance(target).getHttpResponse("127.0.0.1", port, "user", "wrong");
		assertEquals(407, refused.getStatusCode());
		assertFalse(refused.isSuccess());
	}

	@Test
	void bodyIsReadAsTextReaderStreamAndZip() throws Exception {
		HttpResult result = HttpGetClient.getInstance(base + "/items").getHttpResponse();
		assertEquals("ok GET\n", result.getResponse());
		// The reader, like getResponse, gives the text with a trailing newline, while the stream
		// gives the bytes as sent.
		assertEquals("ok GET\n", JavaIOUtils.getContent(result.getInputStreamReader()));
		assertEquals("ok GET", new String(JavaIOUtils.readByteArrayFromStream(result.getInputStream()), StandardCharsets.UTF_8));

		HttpResult zip = HttpGetClient.getInstance(base + "/zip").getHttpResponse();
		// getZipInputStream works on the underlying response, not on the HttpResult.
		try (ZipInputStreamWrapper in = HTTPClient.getZipInputStream(zip.getHttpResponse())) {
			assertEquals("entry.txt", in.getNextEntry().getName());
			assertEquals("zipped", new String(JavaIOUtils.readByteArrayFromStream(in), StandardCharsets.UTF_8));
		}
	}

	@Test
	void timeoutUnitIsHandedOn() throws Exception {
		String slow = base + "/slow?1000";
		HttpGetClient get = HttpGetClient.getInstance(slow);
		get.setTimeoutUnit(TimeUnit.MILLISECONDS);
		get.setTimeout(300);
		// A 300 ms timeout against a 1000 ms delay: GET reports it as status -1, while PUT, DELETE
		// and multipart POST throw SocketTimeoutException.
		assertEquals(-1, get.getHttpResponse().getStatusCode());

		HttpPutClient put = HttpPutClient.getInstance(slow);
		put.setTimeoutUnit(TimeUnit.MILLISECONDS);
		put.setTimeout(300);
		assertThrows(SocketTimeoutException.class, put::getHttpResponse);

		HttpDeleteClient delete = HttpDeleteClient.getInstance(slow);
		delete.setTimeoutUnit(TimeUnit.MILLISECONDS);
		delete.setTimeout(300);
		assertThrows(SocketTimeoutException.class, delete::getHttpResponse);

		HttpPostClient post = HttpPostClient.getInstance(slow);
		post.setTimeoutUnit(TimeUnit.MILLISECONDS);
		post.setTimeout(300);
		File upload = JavaIOUtils.writeIntoFile(new File(dir, "part.txt"), "part");
		assertThrows(SocketTimeoutException.class, () -> post.getMultiPartResponse(upload, "file"));
	}

	@Test
	void proxyTimeoutWithoutUnitIsInSeconds() {
		// A timeout of 1 with no unit against a 300 ms delay succeeds only if it is read as
		// seconds; read as milliseconds it would time out.
		HttpGetClient client = HttpGetClient.getInstance("http://backend.example/slow?300");
		client.setTimeout(1);
		assertAnswered(client.getHttpResponse("127.0.0.1", server.getAddress().getPort(), "user", "secret"), "GET");
	}

	@Test
	void errorStatusIsNotSuccess() {
		HttpResult result = HttpGetClient.getInstance(base + "/missing").getHttpResponse();
		assertEquals(404, result.getStatusCode());
		assertFalse(result.isSuccess());
	}

	@Test
	void emptyUrlIsRefused() {
		// GET, and PUT through a proxy, turn a blank or null URL into a -1 result with no body.
		// The other calls below throw instead.
		HttpResult get = HttpGetClient.getInstance(" ").getHttpResponse();
		assertEquals(-1, get.getStatusCode());
		assertFalse(get.isSuccess());
		assertNull(get.getResponse());
		assertEquals(-1, HttpPutClient.getInstance(null).getHttpResponse("127.0.0.1", 1, "u", "p").getStatusCode());
		assertThrows(Exception.class, () -> HttpPostClient.getInstance("").getHttpResponse());
		assertThrows(Exception.class, () -> HttpPostClient.getInstance("").getMultiPartResponse(new File("x"), "f"));
		assertThrows(Exception.class, () -> HttpPutClient.getInstance("").getHttpResponse());
		assertThrows(Exception.class, () -> HttpDeleteClient.getInstance(null).getHttpResponse());
	}

	@Test
	void queryParamsJoinTheUrl() throws Exception {
		// A URL ending in "?" is not given a second one. A URL with a query already is joined with
		// "&". An empty map leaves the URL unchanged.
		assertEquals("http://x/?a=1+2&b=%26", HTTPClient.constructUrlWithQueryParams("http://x/?", map("a", "1 2", "b", "&")));
		assertEquals("http://x/p?a=1", HTTPClient.constructUrlWithQueryParams("http://x/p", map("a", "1")));
		assertEquals("http://x/p?a=1&b=2", HTTPClient.constructUrlWithQueryParams("http://x/p?a=1", map("b", "2")));
		assertEquals("http://x", HTTPClient.constructUrlWithQueryParams("http://x", map()));
		// A null response gives null for both the body and the status code.
		assertNull(HTTPClient.getHttpResponse(null));
		assertNull(HTTPClient.getHttpStatusCode(null));
	}
}
