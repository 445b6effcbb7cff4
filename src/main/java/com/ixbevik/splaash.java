/*
 * Starts the app by reading the three-line account file, then finishes itself. When the third line
 * is yes it opens control_online with name;password as an extra; otherwise it opens
 * control_offline. A missing file is created holding the placeholder account, which leads to
 * offline mode.
 */
package com.ixbevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/** The launcher: opens control_online when the account file says auto-login, else control_offline. */
public class splaash extends Activity {
	public static String user;
	static String file_user="user.andrnep";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String data="null\nnull\nno";
		try {
			BufferedReader br=new BufferedReader(new InputStreamReader(openFileInput(file_user)));
			// readLine returns null past the end, so a short file produces the text null on those
			// lines and fails the yes check.
			data=br.readLine()+"\n"+br.readLine()+"\n"+br.readLine();
			br.close();
		} catch (FileNotFoundException e) {
			writeToFile(this, data);
		} catch (IOException e) {
		}
		String[] ff=data.split("\n");
		Intent i;
		if(ff[2].equals("yes")) {
			i=new Intent(this, control_online.class);
			i.putExtra(user, ff[0]+";"+ff[1]);
		}else {
			i=new Intent(this, control_offline.class);
		}
		startActivity(i);
		finish();
	}

	// Writes the account file: name, password and auto-login, one a line.
	static void writeToFile(Context context, String data) {
		try {
			// MODE_PRIVATE overwrites the whole file on each call, so every write must carry all
			// three lines.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(file_user, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
		}
	}
}
