/*
 * Tests Http and AESOperator against a local HttpServer that is started before each test and
 * stopped after it. The handler records each request's raw query and client port, then echoes the
 * method, the X-A header and the body. Tests read back what the client sent, and the recorded
 * queries and ports show retries and connection reuse. Path /gone answers 404, and a first request
 * to /flaky declares a longer body than it sends.
 */
package com.bridarix.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

	private HttpServer server;
	private String base;
	private final List<String> queries = new ArrayList<>();
	private final List<Integer> ports = new ArrayList<>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; base is built afterwards from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			queries.add(ex.getRequestURI().getRawQuery());
			ports.add(ex.getRemoteAddress().getPort());
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-A") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// The query was already added, so size 1 means this is the first request of the test;
			// only then is the reply cut short.
			if (ex.getRequestURI().getPath().equals("/flaky") && queries.size() == 1) {
				// the body breaks off: the client fails after the status and tries again
				ex.sendResponseHeaders(200, out.length + 100);
			} else {
				// Any other path gets 200, except /gone, which gets 404; both send the full echo.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone") ? 404 : 200, out.length);
			}
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void requestMethodsHeadersBodiesAndRetry() {
		Map<String, String> h = Collections.singletonMap("X-A", "h");
		Map<String, String> p = Collections.singletonMap("a", "1");
		// The last argument is query parameters. The space becomes '+', '&' becomes %26, and the
		// non-ASCII character becomes its three UTF-8 bytes. Two equal recorded queries show the
		// retry sent the same URL.
		Http.Result r = Http.request(base + "/flaky", Http.HTTP_TYPE.get, h, null, null, Collections.singletonMap("a", "1 &张"));
		assertEquals(200, r.code);
		// The message comes from the retried reply; a GET has no body, so the echo ends right
		// after the space.
		assertEquals("GET h ", r.msg);
		assertEquals(Arrays.asList("a=1+%26%E5%BC%A0", "a=1+%26%E5%BC%A0"), queries);
		// The fourth argument goes out as the raw body.
		assertEquals("POST h {\"k\":1}", Http.request(base + "/x", Http.HTTP_TYPE.post, h, "{\"k\":1}", null, null).msg);
		// Form parameters become a=1 in the PUT body; with no headers the echo prints null for
		// X-A.
		assertEquals("PUT null a=1", Http.request(base + "/x", Http.HTTP_TYPE.put, null, null, p, null).msg);
		assertEquals("DELETE null b", Http.request(base + "/x", Http.HTTP_TYPE.delete, null, "b", null, null).msg);
	}

	@Test
	public void uploadAndDownload() throws Exception {
		File f = File.createTempFile("upl", ".txt");
		try (FileWriter w = new FileWriter(f)) {
			w.write("hello-file");
		}
		// A multipart upload: a part named file with the file's text and one part per map entry.
		// The echo returns the whole body, so the test looks for the names and the UTF-8 value.
		Http.Result r = Http.uploadFile(base + "/up", f, null, Collections.singletonMap("k", "张三"));
		assertEquals(200, r.code);
		assertTrue(r.msg.contains("name=\"file\"") && r.msg.contains("hello-file") && r.msg.contains("name=\"k\""));
		assertTrue(r.msg.contains("张三"));

		// The reply is saved under the app's default file path, and that path is returned; the
		// file holds the echo of a bodyless GET.
		String path = Http.download(RuntimeEnvironment.getApplication(), base + "/d.txt");
		assertTrue(path.startsWith(com.bridarix.utils.FilePathUtils.getInstance(RuntimeEnvironment.getApplication()).getDefaultFilePath() + "/"));
		assertEquals("GET null ", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void notFoundFailsAndFreesTheConnection() throws Exception {
		File f = File.createTempFile("upl", ".txt");
		assertEquals(404, Http.request(base + "/gone", Http.HTTP_TYPE.get, null, null, null, null).code);
		assertEquals(404, Http.uploadFile(base + "/gone", f, null, null).code);
		// The file is deleted first, so the exists check after downloadFile proves a failed
		// download leaves no file behind.
		assertTrue(f.delete());
		assertFalse(Http.downloadFile(base + "/gone", f.getPath()));
		assertFalse(f.exists());
		assertEquals(200, Http.request(base + "/x", Http.HTTP_TYPE.get, null, null, null, null).code);
		// each reply gave its connection back, so all four went over one
		assertEquals(1, new HashSet<>(ports).size());
	}

	@Test
	public void refusedPortGivesMinusOne() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		// Binding and then closing a socket yields a port with no listener, and the refused
		// connection reports code -1.
		assertEquals(-1, Http.request("http://127.0.0.1:" + port + "/", Http.HTTP_TYPE.get, null, null, null, null, 1).code);
	}

	@Test
	public void aesRoundTripAndWrongKey() {
		String key = "0123456789abcdef0123456789abcdef";
		String enc = AESOperator.encrypt("{\"name\":\"张三\"}", key);
		assertEquals("{\"name\":\"张三\"}", AESOperator.decrypt(enc, key));
		// Decrypting with a different key gives null rather than an exception.
		assertNull(AESOperator.decrypt(enc, "fedcba9876543210fedcba9876543210"));
	}
}
