/*
 * Robolectric tests of the start and account flow. They cover splaash choosing a screen from the
 * account file, and login_akun and Reg_akun sending an account to a Harness server that
 * online.server points at. sendAccount fills both fields, calls kirim and waits for either a
 * started activity or a toast. It returns the started intent, or null when only a toast appeared.
 */
package com.ixbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {
	@Rule
	public final Harness server = new Harness();

	@Before
	public void pointAppAtServer() {
		// control_online asks for the board list as soon as it starts, so this reply serves every
		// test that reaches that screen.
		server.answers.put("cek_macdevice_user", "list device;ID8N01;Lampu");
		System.setProperty("online.server", server.url());
	}

	@Test
	public void firstStartWritesAccountFileAndOpensOfflineMode() throws Exception {
		splaash start = Robolectric.setupActivity(splaash.class);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(control_offline.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// A first start writes the placeholder account, whose third line no sends the app to
		// offline mode.
		assertEquals("null\nnull\nno", Harness.appFile("user.andrnep"));
		// Building control_offline from the captured intent checks that the offline screen can
		// start with no account.
		Robolectric.buildActivity(control_offline.class, next).setup();
	}

	@Test
	public void storedAutoLoginOpensOnlineModeSignedIn() throws Exception {
		splaash.writeToFile(RuntimeEnvironment.getApplication(), "budi\nrahasia\nyes");
		splaash start = Robolectric.setupActivity(splaash.class);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(control_online.class.getName(), next.getComponent().getClassName());
		assertEquals("budi;rahasia", next.getStringExtra(splaash.user));
		Robolectric.buildActivity(control_online.class, next).setup().get();
		// Exactly one request is expected: the list request carrying the stored name.
		Harness.await(() -> server.requests.size() == 1);
		assertTrue(server.requests.get(0).startsWith("cek_macdevice_user.php?u=budi&i="));
	}

	private Intent sendAccount(Class<? extends login_akun> screen, String name, String password) throws Exception {
		login_akun activity = Robolectric.setupActivity(screen);
		((EditText) activity.findViewById(R.id.nama)).setText(name);
		((EditText) activity.findViewById(R.id.sandi)).setText(password);
		activity.kirim(null);
		// Either a started screen or a toast ends the wait; when neither appears, await fails the
		// test once its steps run out.
		Harness.await(() -> shadowOf((Activity) activity).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != null);
		return shadowOf((Activity) activity).getNextStartedActivity();
	}

	@Test
	public void registeringOpensOnlineModeAndStoresAutoLogin() throws Exception {
		server.answers.put("reg_user", "success to register");
		Intent next = sendAccount(Reg_akun.class, "siti", "12345");
		// The request path is the command name plus .php, with the name, the password and the
		// device ID as u, p and i.
		assertTrue(server.requests.get(0).startsWith("reg_user.php?u=siti&p=12345&i="));
		assertEquals(control_online.class.getName(), next.getComponent().getClassName());
		assertEquals("siti;12345", next.getStringExtra(Reg_akun.user));
		assertEquals("siti\n12345\nyes", Harness.appFile("user.andrnep"));
	}

	@Test
	public void loggingInOpensOnlineModeAndStoresAutoLogin() throws Exception {
		server.answers.put("login_user", "success to login");
		Intent next = sendAccount(login_akun.class, "siti", "12345");
		assertTrue(server.requests.get(0).startsWith("login_user.php?u=siti&p=12345&i="));
		assertEquals("siti;12345", next.getStringExtra(login_akun.user));
		assertEquals("siti\n12345\nyes", Harness.appFile("user.andrnep"));
	}

	@Test
	public void refusedLoginIsShownAndOpensNothing() throws Exception {
		server.answers.put("login_user", "password salah");
		// Any reply other than the exact success text is shown as a toast and opens nothing.
		assertNull(sendAccount(login_akun.class, "siti", "0000"));
		assertEquals("password salah", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldIsRefusedBeforeSending() throws Exception {
		// An empty field stops kirim before any request is made, so the server records none.
		assertNull(sendAccount(login_akun.class, "siti", ""));
		assertTrue(server.requests.isEmpty());
	}
}
