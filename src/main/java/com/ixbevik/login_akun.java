/*
 * Sends the typed name and password to the account server and, when the reply matches the expected
 * text, saves them for auto-login and opens control_online. kirim checks the fields and builds a
 * GET URL from server, perintah and the device's Android ID. The background task fetches the
 * reply, and onPostExecute compares it with sukses. A subclass changes only perintah and sukses to
 * reuse the whole flow for another command.
 */
package com.ixbevik;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** Signs an account in on the server; Reg_akun registers one the same way. */
public class login_akun extends Activity {
	public static String user;
	/**
	 * The base address comes from the online.server system property when it is set, which is how
	 * the tests reach their local server; the property is read when the activity object is built.
	 */
	String server=System.getProperty("online.server", "http://iot-home.example/iot/nodemcu/");
	String perintah="login_user",sukses="success to login";
	String username,password;
	EditText nama,sandi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.akun);
		nama=(EditText)findViewById(R.id.nama);
		sandi=(EditText)findViewById(R.id.sandi);
	}

	public void kirim(View v) {
		// Spaces are turned into underscores, so a name typed as "budi santo" is sent and stored
		// as budi_santo.
		username=nama.getText().toString().replace(" ", "_");
		password=sandi.getText().toString();
		if(username.length()==0||password.length()==0) {
			Toast.makeText(getApplicationContext(), "Silahkan isi nama dan password", Toast.LENGTH_SHORT).show();
			return;
		}
		String dev_id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new DownloadWebPageTask().execute(server+perintah+".php?u="+username+"&p="+password+"&i="+dev_id);
	}

	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			String response = "";
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse execute = client.execute(new HttpGet(urls[0]));
				InputStream content = execute.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				String s;
				// Lines are joined with no separator, so a reply of "a" and "b" on two lines
				// compares as "ab".
				while ((s = buffer.readLine()) != null) {
					response += s;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return response;
		}
		protected void onPostExecute(String result) {
			// Only an exact match with sukses counts as success. Any exception in doInBackground
			// leaves the empty string, and that is shown as server error.
			if(result.equals(sukses)) {
				// A third line of yes makes splaash open control_online directly on the next
				// start.
				splaash.writeToFile(login_akun.this, username+"\n"+password+"\nyes");
				Intent i=new Intent(login_akun.this, control_online.class);
				i.putExtra(user, username+";"+password);
				startActivity(i);
				finish();
			}else {
				if(result.equals(""))result="server error";
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
