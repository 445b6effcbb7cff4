/*
 * Robolectric tests of control_online, the screen that lists a signed-in user's boards and
 * switches their relays through the account server. A Harness rule plays that server, answering by
 * request prefix, and online.server points the app at it. open writes an auto-login account file,
 * starts the screen with the name;password extra and waits for the list to appear. picked also
 * selects the first board and waits for its Online status. Tests then check request URLs, painted
 * drawables, saved files and started activities.
 */
package com.ixbevik;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.ixbevik.Harness.answerDialog;
import static com.ixbevik.Harness.await;
import static com.ixbevik.Harness.pickMenu;
import static com.ixbevik.Harness.resourceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlOnlineTest {
	static final String NO_BOARD = "Anda belum memiliki device yang terdaftar, silahkan tambah device";
	final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final Harness server = new Harness();

	@Before
	public void pointAppAtServer() {
		// After the list device; prefix come the board IDs and then the display names, each group
		// joined by #. Underscores in names show as spaces, so Kipas_Angin reads as Kipas Angin.
		server.answers.put("cek_macdevice_user", "list device;ID8N01#ID4N02;Lampu#Kipas_Angin");
		// The reading reply gives ten values for device and for server, separated by #. In these
		// tests button i follows the server value at position i+2, and 0 paints it on: positions 2
		// and 3 hold 0 and 1, giving on and off.
		server.answers.put("pembacaan", "device->0;0;1;1;1;1;1;1;1;1#server->0;0;0;1;1;1;1;1;1;1");
		// The status reply is split by #. A third part of 0 shows Online with a green light, while
		// 0d2h5m shows Terakhir online with 2Jm5mnt and a red light.
		server.answers.put("cek_online", "last online : 2026-12-18 10:00:00#Online#0");
		System.setProperty("online.server", server.url());
	}

	control_online open() throws Exception {
		splaash.writeToFile(app, "budi\nrahasia\nyes");
		Intent signedIn = new Intent(app, control_online.class).putExtra(splaash.user, "budi;rahasia");
		control_online screen = Robolectric.buildActivity(control_online.class, signedIn).setup().get();
		// The list arrives asynchronously, so the first board button becomes visible only after
		// the reply has been handled.
		await(() -> screen.bt_list[0].getVisibility() == View.VISIBLE);
		screen.onWindowFocusChanged(true);
		return screen;
	}

	control_online picked() throws Exception {
		control_online screen = open();
		screen.bt_list[0].performClick();
		await(() -> screen.info_online.getText().toString().equals("Online"));
		return screen;
	}

	boolean asked(String request) {
		return server.requests.stream().anyMatch(r -> r.startsWith(request));
	}

	@Test
	public void boardListShownAtStartAndRefreshed() throws Exception {
		control_online screen = open();
		assertTrue(asked("cek_macdevice_user.php?u=budi&i="));
		assertEquals("Lampu", screen.bt_list[0].getText().toString());
		assertEquals("Kipas Angin", screen.bt_list[1].getText().toString());
		assertEquals(View.INVISIBLE, screen.bt_list[2].getVisibility());
		server.answers.put("cek_macdevice_user", NO_BOARD);
		screen.menune.performClick();
		pickMenu("Refresh akun");
		// A reply without the list prefix is shown as the info text itself, and the board buttons
		// are hidden.
		await(() -> screen.info_list_control.getText().toString().equals(NO_BOARD));
		assertEquals(View.INVISIBLE, screen.bt_list[0].getVisibility());
		int calls = server.requests.size();
		// The big button sends a new request without any menu choice.
		screen.big_bt.performClick();
		await(() -> server.requests.size() > calls);
	}

	@Test
	public void pickedBoardPaintsButtonsAndLight() throws Exception {
		control_online screen = picked();
		// Board requests carry the user name and the board ID as u and m, after a leading ?&.
		assertTrue(asked("pembacaan_server_by_user.php?&u=budi&m=ID8N01&i="));
		assertTrue(asked("cek_online_byuser.php?&u=budi&m=ID8N01&i="));
		assertEquals(R.drawable.buttonon, resourceOf(screen.b[0].getBackground()));
		assertEquals(R.drawable.buttonoff, resourceOf(screen.b[1].getBackground()));
		assertEquals(R.drawable.green_bt, resourceOf(screen.ind_online.getDrawable()));
		server.answers.put("cek_online", "last online : 2026-12-18 10:00:00#Online#0d2h5m");
		screen.bt_list[1].performClick();
		// Picking another board reloads its status, and on that board the first button is hidden.
		await(() -> screen.info_online.getText().toString().equals("Terakhir online\n2Jm5mnt"));
		assertEquals(R.drawable.red_bt, resourceOf(screen.ind_online.getDrawable()));
		assertEquals(View.INVISIBLE, screen.b[0].getVisibility());
	}

	@Test
	public void switchAndPushButtonSendTenValues() throws Exception {
		Files.write(app.getFileStreamPath("ID8N01.nepid").toPath(), "a;push_lock\nPompa;push_on\n".repeat(4).getBytes());
		control_online screen = picked();
		screen.b[0].performClick();
		await(() -> asked("penulisan_server_by_user.php?&u=budi&m=ID8N01&i="));
		// Button 1 is push_lock here, so a click flips its value at position 2 from 0 to 1 and
		// sends all ten values as d.
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("&d=0;0;1;1;1;1;1;1;1;1")));
		screen.b[1].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Holding button 2, which is push_on, sends its position-3 value as 0 while the finger is
		// down.
		await(() -> server.requests.stream().anyMatch(r -> r.endsWith("&d=0;0;1;0;1;1;1;1;1;1")));
	}

	@Test
	public void buttonsAreRenamedAndRetypedInSetup() throws Exception {
		control_online screen = picked();
		screen.menu_tombol.performClick();
		pickMenu("setup nama tombol");
		screen.b[1].performClick();
		answerDialog("Pompa", BUTTON_POSITIVE);
		screen.menu_tombol.performClick();
		pickMenu("setup tipe tombol");
		screen.b[1].performClick();
		answerDialog(null, BUTTON_NEGATIVE);
		assertEquals("Pompa", screen.b[1].getText().toString());
		assertEquals("Pompa;push_on", Harness.appFile("ID8N01.nepid").split("\n")[1]);
		// Renaming and retyping only rewrite the button file and send no write request to the
		// server.
		assertFalse(asked("penulisan"));
	}

	@Test
	public void boardAddedFromSavedIdFileAndRefusalsShown() throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "Acmetech_online/Lampu.idne");
		saved.getParentFile().mkdirs();
		byte[] text = "ID ID8N09\nNama hotspot -> Lampu".getBytes();
		Files.write(saved.toPath(), text);
		// File managers hand back a file: URI, the system's picker a content: one.
		Uri content = Uri.parse("content://downloads/Lampu.idne");
		// The content: URI is served from memory by the shadow resolver, while the file: URI reads
		// the copy on external storage.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(text));
		control_online screen = open();
		// Each case pairs the server's add reply with the toast expected. Success shows no toast
		// but reloads the list.
		String[][] cases = {{"Failed to add device", "gagal menambahkan device, silahkan cek kembali device anda"},
				{"Invalid device", "Invalid device"}, {"success to add device", null}};
		for (String[] c : cases) {
			server.answers.put("add_macdevice_user", c[0]);
			screen.menune.performClick();
			pickMenu("Tambah device");
			answerDialog(null, BUTTON_POSITIVE);
			Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
			int calls = server.requests.size();
			// The failing cases pick the file: URI and the success case picks the content: one, so
			// both ways of reading are covered.
			Uri picked = c[1] == null ? content : Uri.fromFile(saved);
			shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			await(() -> server.requests.size() > calls);
			// The board ID is read from the file's first line after ID, so ID ID8N09 is sent as
			// m=ID8N09.
			assertTrue(server.requests.get(calls).startsWith("add_macdevice_user.php?u=budi&m=ID8N09&i="));
			if (c[1] != null) await(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// After the successful add, the list is requested again and the info reads List device.
		await(() -> screen.info_list_control.getText().toString().equals("List device")
				&& server.requests.get(server.requests.size() - 1).startsWith("cek_macdevice_user"));
	}

	@Test
	public void pickedBoardDeletedByLongPress() throws Exception {
		server.answers.put("dell_device_by_user", "berhasil hapus device ID8N01");
		control_online screen = picked();
		screen.bt_list[0].performLongClick();
		pickMenu("Hapus Device");
		answerDialog(null, BUTTON_POSITIVE);
		// Deleting the picked board sends its ID, shows the server's reply as a toast and then
		// reloads the list.
		await(() -> "berhasil hapus device ID8N01".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(asked("dell_device_by_user.php?u=budi&m=ID8N01&i="));
		await(() -> server.requests.get(server.requests.size() - 1).startsWith("cek_macdevice_user"));
	}

	@Test
	public void logoutStopsAutoLoginAndOpensLogin() throws Exception {
		control_online screen = open();
		screen.menune.performClick();
		pickMenu("Logout akun");
		// Logout keeps the name and password but turns auto-login off, then opens login and
		// finishes this screen.
		await(() -> asked("logout_user.php?u=budi&p=rahasia&i="));
		assertEquals("budi\nrahasia\nno", Harness.appFile("user.andrnep"));
		assertEquals(login_akun.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void offlineModeContactAndLeaving() throws Exception {
		control_online screen = open();
		screen.menune.performClick();
		pickMenu("Hubungi kami");
		assertEquals(Contactus.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// offline_mode accepts a null view and switches to control_offline.
		screen.offline_mode(null);
		assertEquals(control_offline.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		control_online other = open();
		// Leaving works the same as in offline mode: two back presses in a row, or Keluar
		// confirmed in its dialog.
		other.onBackPressed();
		assertFalse(other.isFinishing());
		other.onBackPressed();
		assertTrue(other.isFinishing());
		control_online third = open();
		third.menune.performClick();
		pickMenu("Keluar");
		answerDialog(null, BUTTON_POSITIVE);
		assertTrue(third.isFinishing());
	}
}
