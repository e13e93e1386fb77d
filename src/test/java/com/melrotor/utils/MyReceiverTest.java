package com.melrotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
	static String lastQuery, lastBody;

	@BeforeClass
	public static void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[][] replies = {{"/array", "200", "[{\"a\":1},{\"a\":2}]"}, {"/object", "200", "{\"a\":3}"},
				{"/error", "200", "error"}, {"/missing", "404", "{\"a\":4}"}, {"/empty", "200", ""}};
		for (String[] r : replies) {
			http.createContext(r[0], ex -> {
				byte[] body = r[2].getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(Integer.parseInt(r[1]), body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			});
		}
		http.createContext("/echo", ex -> {
			lastQuery = ex.getRequestURI().getRawQuery();
			lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("[]".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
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
	public void non200StatusOrAnEmptyBodyFailsWithAnEmptyReply() {
		for (String path : new String[]{"/missing", "/empty"}) {
			MyReceiver p = new MyReceiver(base + path);
			assertFalse(p.connectPost());
			MyReceiver g = new MyReceiver(base + path);
			assertFalse(g.connectGet());
			for (MyReceiver r : new MyReceiver[]{p, g}) {
				assertEquals(MyReceiver.STATE_FAIL, r.getState());
				assertEquals(0, r.getSource().length());
			}
		}
	}

	@Test
	public void aReusedReceiverSendsOnlyItsNewParameters() {
		MyReceiver r = new MyReceiver(base + "/echo");
		r.addPostParams("applicationKey", "k").addPostParams("a", "1");
		r.setPostParams();
		r.cleanParams();
		r.addPostParams("applicationKey", "k").addPostParams("b", "2");
		r.setPostParams();
		assertTrue(r.connectPost(true));
		assertEquals("applicationKey=k&b=2", new String(java.util.Base64.getDecoder().decode(lastBody), StandardCharsets.UTF_8));
	}

	@Test
	public void getValuesAreUrlEncoded() {
		MyReceiver r = new MyReceiver(base + "/echo?");
		r.addGetParams("q", "a b&ü").addGetParams("page", 2);
		r.setGetParams();
		assertTrue(r.connectGet());
		assertEquals("q=a+b%26%C3%BC&page=2", lastQuery);
	}
}
