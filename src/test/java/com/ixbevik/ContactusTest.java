/*
 * Robolectric tests of the Contactus form. fill types a name, an email address and a message, then
 * presses send, and each test checks one outcome: a chooser wrapping an email intent, a refused
 * address, or a missing network. None of these tests needs a server.
 */
package com.ixbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactusTest {
	private Contactus fill(String name, String email, String message) {
		Contactus form = Robolectric.setupActivity(Contactus.class);
		form.nm.setText(name);
		form.em.setText(email);
		form.msg.setText(message);
		form.sendmail(null);
		return form;
	}

	@Test
	public void validFormGoesThroughChooserThenSentDialogClearsFields() {
		Contactus form = fill("Budi", "budi@mail.example", "Lampu mati");
		// The send goes out as a chooser started for a result, and the email intent inside it
		// carries the message/rfc822 type.
		Intent chooser = shadowOf((Activity) form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		// The test expects even a cancelled chooser result to open the sent dialog. Confirming
		// that dialog clears the name and message fields.
		shadowOf((Activity) form).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", form.nm.getText().toString());
		assertEquals("", form.msg.getText().toString());
	}

	@Test
	public void refusedFieldIsClearedAndNothingSent() {
		// An address like budi.mail.example is refused. Only the email field is cleared, a toast
		// explains why, and no activity is started.
		Contactus form = fill("Budi", "budi.mail.example", "Lampu mati");
		assertEquals("Please input valid email", ShadowToast.getTextOfLatestToast());
		assertEquals("", form.em.getText().toString());
		assertEquals("Budi", form.nm.getText().toString());
		assertNull(shadowOf((Activity) form).getNextStartedActivity());
	}

	@Test
	public void noConnectionGivesToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network on the shadowed connectivity service, the form shows the
		// connection toast and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Contactus form = fill("Budi", "budi@mail.example", "Lampu mati");
		assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Activity) form).getNextStartedActivity());
	}
}
