package com.melrotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** MyReceiver's reply parsing, against a server that answers each path with a fixed body. */
public class MyReceiverTest {
	static HttpServer http;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[][] replies = {{"/array", "200", "[{\"a\":1},{\"a\":2}]"}, {"/object", "200", "{\"a\":3}"},
				{"/error", "200", "error"}, {"/missing", "404", "{\"a\":4}"}};
		for (String[] r : replies) {
			http.createContext(r[0], ex -> {
				byte[] body = r[2].getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(Integer.parseInt(r[1]), body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			});
		}
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
	}

	static MyReceiver post(String path) {
		MyReceiver r = new MyReceiver(base + path);
		r.connectPost();
		return r;
	}

	static MyReceiver get(String path) {
		MyReceiver r = new MyReceiver(base + path + "?");
		r.addGetParams("x", 1);
		r.setGetParams();
		r.connectGet();
		return r;
	}

	@Test
	public void arrayAndObjectBodiesAreKeptAsAnArray() throws Exception {
		for (MyReceiver r : new MyReceiver[]{post("/array"), get("/array")}) {
			assertEquals(MyReceiver.STATE_SUCCESS, r.getState());
			assertEquals(2, r.getSource().length());
			assertEquals(2, r.getJSONObject(1).getInt("a"));
		}
		for (MyReceiver r : new MyReceiver[]{post("/object"), get("/object")}) {
			assertEquals(1, r.getSource().length());
			assertEquals(3, r.getJSONObject(0).getInt("a"));
		}
	}

	@Test
	public void errorBodyFailsAndLeavesTheStateUntouched() {
		MyReceiver r = new MyReceiver(base + "/error");
		assertFalse(r.connectPost());
		assertEquals(MyReceiver.STATE_UNINITIALIZED, r.getState());
		assertEquals(0, r.getSource().length());
		r = new MyReceiver(base + "/error");
		assertFalse(r.connectGet());
		assertEquals(MyReceiver.STATE_UNINITIALIZED, r.getState());
	}

	@Test
	public void non200StatusFailsWithAnEmptyReply() {
		MyReceiver p = new MyReceiver(base + "/missing");
		assertFalse(p.connectPost());
		MyReceiver g = new MyReceiver(base + "/missing");
		assertFalse(g.connectGet());
		for (MyReceiver r : new MyReceiver[]{p, g}) {
			assertEquals(MyReceiver.STATE_FAIL, r.getState());
			assertEquals(0, r.getSource().length());
		}
	}
}
