package com.ixbevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * For the tests: a server on 127.0.0.1 that records each request and answers by the request's start,
 * and the user's hands on the app's popup menus and dialogs.
 */
class Harness extends ExternalResource {
	final List<String> requests = new CopyOnWriteArrayList<>();
	final Map<String, String> answers = new ConcurrentHashMap<>();
	private HttpServer http;

	@Override
	protected void before() throws IOException {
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

	@Override
	protected void after() {
		http.stop(0);
	}

	/** Runs the main looper, 100 ms a step, until the condition holds: the app's answers come on it. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Clicks the entry that reads text in the latest popup menu. */
	static void pickMenu(String text) {
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Types text, when given, into the latest dialog's field and presses one of its buttons. */
	static void answerDialog(String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The text of a file in the app's private files. */
	static String appFile(String name) throws IOException {
		return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()));
	}

	static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
