/*
 * Robolectric tests of control_offline, the screen that drives relay boards directly over each
 * board's own Wi-Fi hotspot. A Harness rule plays the board as a local HTTP server that answers by
 * request prefix, and the device.server property points the app at it. open seeds the account file
 * and the board list file, joinHotspot fakes the phone joining a hotspot, and connected combines
 * both with a click on the first board. Tests then drive menus, dialogs and touches, and check the
 * recorded requests, the saved files and the painted drawables.
 */
package com.ixbevik;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.ixbevik.Harness.answerDialog;
import static com.ixbevik.Harness.appFile;
import static com.ixbevik.Harness.await;
import static com.ixbevik.Harness.pickMenu;
import static com.ixbevik.Harness.resourceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ControlOfflineTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final Harness board = new Harness();

	@Before
	public void pointAppAtBoard() {
		// The board's replies, keyed by request prefix. mac_id returns the board ID; r and ron2
		// return ten relay values framed by * and # and separated by semicolons, and the ron2
		// reply differs only in its fourth value.
		board.answers.put("mac_id", "MACID : ID8N01");
		board.answers.put("r", "*0;0;1;1;1;1;1;1;1;1#");
		board.answers.put("ron2", "*0;0;1;0;1;1;1;1;1;1#");
		// This must be set before open creates the activity, so that board requests reach the
		// local server.
		System.setProperty("device.server", board.url());
	}

	control_offline open(String account, String boards) throws Exception {
		// With a null account, whatever account file already exists is left untouched.
		if (account != null) splaash.writeToFile(app, account);
		// The board list file holds one board per line as id;hotspot;password, and null;null;null
		// marks an empty slot.
		Files.write(app.getFileStreamPath("device_offline.andrnep").toPath(), boards.getBytes());
		control_offline screen = Robolectric.setupActivity(control_offline.class);
		// The focus callback is called by hand, as it would be for a window that has just been
		// shown.
		screen.onWindowFocusChanged(true);
		return screen;
	}

	/** The phone's Wi-Fi joins a board's hotspot, which gives it a 10.10.100.x address. */
	static void joinHotspot(control_offline screen, String hotspot) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(hotspot);
		shadowOf(info).setInetAddress(InetAddress.getByName("10.10.100.150"));
		shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	control_offline connected(String id) throws Exception {
		// Slot 0 holds the board under test on the hotspot the phone then joins, and slot 1 holds
		// a second board that is never joined.
		control_offline screen = open("null\nnull\nno", id + ";Acmewifi01;12345678\nID201;Dapur;87654321");
		joinHotspot(screen, "Acmewifi01");
		screen.bt_list[0].performClick();
		// The status text Mode offline marks the connection as finished.
		await(() -> screen.info_online.getText().toString().equals("Mode offline"));
		return screen;
	}

	@Test
	public void addingBoardJoinsItsHotspotAndListsIt() throws Exception {
		control_offline screen = open("null\nnull\nno", "null;null;null");
		screen.menune.performClick();
		// Adding a board asks first for the hotspot name and then for its password, each in its
		// own dialog.
		pickMenu("Tambah device");
		answerDialog("Acmewifi01", BUTTON_POSITIVE);
		answerDialog("sandi123", BUTTON_POSITIVE);
		// The phone joins the hotspot only after the dialogs close, while the app waits for it.
		// The ID from the mac_id reply then heads the list file, and slot 0 shows the hotspot
		// name.
		joinHotspot(screen, "Acmewifi01");
		await(() -> screen.bt_list[0].getVisibility() == View.VISIBLE);
		assertTrue(board.requests.contains("mac_id"));
		assertTrue(appFile("device_offline.andrnep").startsWith("ID8N01;Acmewifi01;sandi123\n"));
		assertEquals("Acmewifi01", screen.bt_list[0].getText().toString());
		// With no button-name file saved, the second button gets the default label sakelar 2.
		assertEquals("sakelar 2", screen.b[1].getText().toString());
	}

	@Test
	public void addingBoardRefusesBadPasswordAndTimesOutWhenNotFound() throws Exception {
		control_offline screen = open("null\nnull\nno", "null;null;null");
		screen.bt_add_device(null);
		answerDialog("Acmewifi01", BUTTON_POSITIVE);
		// A seven-character password breaks the 8 to 12 character rule, so no add starts.
		answerDialog("1234567", BUTTON_POSITIVE);
		assertEquals("pasword yang diijinkan 8-12 karakter", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.status_adddevice);
		screen.bt_add_device(null);
		answerDialog("Acmewifi01", BUTTON_POSITIVE);
		answerDialog("12345678", BUTTON_POSITIVE);
		await(() -> screen.status_adddevice);
		// Twenty-one seconds of looper time runs past the app's wait for a hotspot that never
		// appears. The network is still configured with its SSID in quotes, and the not-found
		// toast ends the add.
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		assertEquals("\"Acmewifi01\"", ((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0).SSID);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Device yang anda maksud tidak ditemukan"));
		assertFalse(screen.status_adddevice);
	}

	@Test
	public void connectedBoardShowsOfflineModeSwitchesRelaysAndRefreshes() throws Exception {
		control_offline screen = connected("ID4N01");
		assertEquals(R.drawable.yellw_bt, resourceOf(screen.ind_online.getDrawable()));
		assertEquals(R.drawable.devlist_on, resourceOf(screen.bt_list[0].getBackground()));
		assertTrue(board.requests.contains("rfs"));
		// On this board the first relay button stays hidden.
		assertEquals(View.INVISIBLE, screen.b[0].getVisibility());
		assertEquals("sakelar 2", screen.b[1].getText().toString());
		// A click sends ron2, and the button turns on once the board's reply arrives.
		screen.b[1].performClick();
		await(() -> resourceOf(screen.b[1].getBackground()) == R.drawable.buttonon);
		assertTrue(board.requests.contains("ron2"));
		// A later rfs request after five seconds of looper time shows the screen refreshing on a
		// timer.
		int refreshes = board.requests.lastIndexOf("rfs");
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		await(() -> board.requests.lastIndexOf("rfs") > refreshes);
	}

	@Test
	public void pushButtonSwitchesOnWhileHeld() throws Exception {
		// The button file holds one name;type line per button. Repeating the two lines four times
		// gives eight entries, which makes button 2 Pompa with type push_on.
		Files.write(app.getFileStreamPath("ID8N01.nepid").toPath(), "a;push_lock\nPompa;push_on\n".repeat(4).getBytes());
		control_offline screen = connected("ID8N01");
		// Pressing paints the button on at once and sends ron2; releasing then sends rof2.
		screen.b[1].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.buttonon, resourceOf(screen.b[1].getBackground()));
		await(() -> board.requests.contains("ron2"));
		screen.b[1].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await(() -> board.requests.contains("rof2"));
	}

	@Test
	public void buttonsAreRenamedAndRetypedInSetup() throws Exception {
		control_offline screen = connected("ID8N01");
		screen.menu_tombol.performClick();
		pickMenu("setup nama tombol");
		// Setup mode shows itself through the panel background change.
		assertEquals(R.drawable.home_background1, resourceOf(screen.panel_layout.getBackground()));
		screen.b[1].performClick();
		answerDialog("Pompa", BUTTON_POSITIVE);
		screen.menu_tombol.performClick();
		pickMenu("setup tipe tombol");
		screen.b[1].performClick();
		// In the type dialog, the negative button chooses push_on, as the saved file shows.
		answerDialog(null, BUTTON_NEGATIVE);
		screen.menu_tombol.performClick();
		pickMenu("finish setup");
		assertEquals("Pompa", screen.b[1].getText().toString());
		assertEquals("Pompa;push_on", appFile("ID8N01.nepid").split("\n")[1]);
		// Clicks made during setup only rename or retype the button and send nothing to the board.
		assertFalse(board.requests.contains("ron2"));
	}

	@Test
	public void boardMenuRenamesHotspotAndSavesStatusFile() throws Exception {
		board.answers.put("name=", "ssid changed : Kamar Tidur");
		board.answers.put("tolong", "SSID : Acmewifi01, PASS : 12345678");
		board.answers.put("wifi_client", "SSID : Rumah, PASS : sandi99");
		control_offline screen = connected("ID8N01");
		// Declining the delete for slot 1 keeps that board in the list.
		screen.bt_list[1].performLongClick();
		pickMenu("hapus device");
		answerDialog(null, BUTTON_NEGATIVE);
		screen.bt_list[0].performLongClick();
		pickMenu("setup nama hotspot");
		answerDialog("Kamar Tidur", BUTTON_POSITIVE);
		await(() -> screen.bt_list[0].getText().toString().equals("Kamar Tidur"));
		// The new name is sent URL-encoded, with the space as %20, and it replaces the hotspot
		// field of that board's line in the list file.
		assertTrue(board.requests.contains("name=Kamar%20Tidur"));
		assertTrue(appFile("device_offline.andrnep").startsWith("ID8N01;Kamar Tidur;12345678\n"));
		screen.bt_list[0].performLongClick();
		pickMenu("lihat status device");
		// The status dialog is built from the tolong and wifi_client replies, and confirming it
		// writes them to external storage in a file named after the hotspot the board reports.
		await(() -> "Info Device anda".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		answerDialog(null, BUTTON_POSITIVE);
		File saved = new File(Environment.getExternalStorageDirectory(), "Acmetech_online/Acmewifi01.idne");
		assertEquals("ID ID8N01\nNama hotspot -> Acmewifi01\nPassword hotspot -> 12345678\nNama Wifi -> Rumah"
				+ "\nPassword Wifi -> sandi99", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void boardWithoutOnlineFeatureGetsWarningForWifi() throws Exception {
		control_offline screen = connected("ID801");
		screen.bt_list[0].performLongClick();
		pickMenu("setup nama wifi");
		// For this ID, Wi-Fi setup shows a warning dialog instead and sends no ncl= request.
		assertEquals("Peringatan", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(board.requests.stream().anyMatch(r -> r.startsWith("ncl=")));
	}

	@Test
	public void otherBoardIsDeletedByLongPress() throws Exception {
		control_offline screen = open("null\nnull\nno", "ID8N01;Acmewifi01;12345678\nID201;Dapur;87654321");
		screen.bt_list[1].performLongClick();
		pickMenu("hapus device");
		// Confirming the delete writes null;null;null into slot 1's line and hides its button.
		answerDialog(null, BUTTON_POSITIVE);
		assertEquals("null;null;null", appFile("device_offline.andrnep").split("\n")[1]);
		assertEquals(View.INVISIBLE, screen.bt_list[1].getVisibility());
	}

	@Test
	public void onlineModeOpensTheScreenTheAccountFileCallsFor() throws Exception {
		// No account file yet, twice: the first start must leave nothing that reads as an account.
		String[][] cases = {{null, Reg_akun.class.getName()}, {null, Reg_akun.class.getName()},
				{"null\nnull\nno", Reg_akun.class.getName()}, {"budi\nrahasia\nno", login_akun.class.getName()},
				{"budi\nrahasia\nyes", control_online.class.getName()}};
		// Each case pairs an account file with the screen online mode must open: with no file or
		// the placeholder account it opens registration, with a stored account and no it opens
		// login, and with yes it opens control_online. In every case the offline screen finishes.
		for (String[] c : cases) {
			control_offline screen = open(c[0], "null;null;null");
			screen.menune.performClick();
			pickMenu("Mode online");
			answerDialog(null, BUTTON_POSITIVE);
			assertEquals(c[1], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void leavingNeedsConfirmOrSecondBack() throws Exception {
		control_offline screen = open("null\nnull\nno", "null;null;null");
		screen.menune.performClick();
		pickMenu("Keluar");
		answerDialog(null, BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		control_offline other = open("null\nnull\nno", "null;null;null");
		// The first back press only warns; the second one finishes the screen.
		other.onBackPressed();
		assertFalse(other.isFinishing());
		other.onBackPressed();
		assertTrue(other.isFinishing());
		// time_second stops changing once the screen has finished, so its timer does not outlive
		// it.
		long stopped = other.time_second;
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(stopped, other.time_second);
	}
}
