package com.ixbevik;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

/** A server on 127.0.0.1 for the tests: records each request and answers by the request's start. */
class TestServer {
	final List<String> requests = new CopyOnWriteArrayList<>();
	final Map<String, String> answers = new ConcurrentHashMap<>();
	private final HttpServer http;

	TestServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			String request = exchange.getRequestURI().toString().substring(1);
			requests.add(request);
			String answer = "";
			for (Map.Entry<String, String> e : answers.entrySet()) {
				if (request.startsWith(e.getKey())) answer = e.getValue();
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	void stop() {
		http.stop(0);
	}

	/** Runs the main looper until the condition holds, as the app's AsyncTasks answer on it. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
