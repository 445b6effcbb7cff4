/*
 * Controls up to ten Wi-Fi relay devices over each device's own hotspot. Each device's id, hotspot
 * name and password are kept in a private list file. Tapping a slot joins that hotspot, and
 * commands go out as HTTP GETs appended to the server base URL. A 100 ms handler loop
 * (updateTimerThread) advances the add and connect flows through the status_adddevice and
 * status_connectdevice flags, times them out, and otherwise polls the running device every few
 * seconds. DownloadWebPageTask.onPostExecute handles replies and updates shared fields and button
 * backgrounds. Button names and types for each device live in a separate file named after its id.
 */
package com.ixbevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * State lives in fields that the click listeners, the timer runnable and the HTTP reply handler
 * all read and write. How a reply is handled therefore depends on the flags and buffers that were
 * set before it arrived.
 */
public class control_offline extends Activity{

	ImageButton big_bt,ind_online,menu_tombol,menune;
	/**
	 * Eight control buttons; index i is addressed on the device as channel i+1 (ron1..ron8,
	 * rof1..rof8), and its state is held in server_data_tombol[i+2].
	 */
	Button[] b =new Button[8];
	/**
	 * Ten device slots, one for each line of the device list file, in the same order as the id,
	 * name and password arrays.
	 */
	Button[] bt_list =new Button[10];
	ListView list_data;
	public static String user;
	private ArrayAdapter<String> list_menu_tombol;
	TextView info_list_control,info_user;
	TextView info_panel,info_setup_tombol,info_online;
	ProgressDialog dialog_p;
	ViewGroup layout_list_device;
	ScrollView panel_layout;
	/**
	 * Ten-field state vector filled from a reply of the form '*...#'. Fields 2 to 9 hold '0' or
	 * '1' for buttons 0 to 7; for example, field 4 belongs to b[2]. Fields 0 and 1 are copied from
	 * device_data_tombol before sending.
	 */
	String [] server_data_tombol={"","","1","1","1","1","1","1","1","1"};
	String [] device_data_tombol={"","","1","1","1","1","1","1","1","1"};
	String dev_id,list_mac_id,list_mac_alias,mac_runing="";
	Point[] p_list=new Point[10];
	Point p,p2;
	String buf_data_kirim,buff_infodevice;
	int buf_device_ke;
	String username,password,ssid_conect,ip_hp;
	String alias_mac_runing="",pilih_menu,file_mac;
	/**
	 * Base URL for every command, taken from the device.server system property or else a fixed
	 * address on the device hotspot network. Command strings are appended to it directly.
	 */
	String server= System.getProperty("device.server", "http://10.10.100.1/");
	boolean doubleBackToExitPressedOnce=false;
	String[] b_name=new String[8];
	String[] b_tipe=new String[8];
	String[] list_tombol= {"setup nama tombol","setup tipe tombol","finish setup"};
	/**
	 * Current mode of the eight buttons. The listeners act only when this equals one of the
	 * list_tombol entries, which the setup popup and slot selection assign.
	 */
	String status_setup_tombol="list_tombol[2]";
	String[] list_tombol_list={"setup nama hotspot","setup password hotspot","setup nama wifi","setup password wifi","lihat status device","hapus device"};
	String[] list_tombol_hapuslist={"hapus device"};
	String[] list_menu={"Tambah device","Mode online","Keluar"};
	String file_user="user.andrnep",auto_login="no";
	String file_device_offline="device_offline.andrnep";
	/**
	 * Parallel slot arrays where the literal string "null" marks a free slot. The add flow fills
	 * the first slot whose id is "null".
	 */
	String[] id_mac_offline={"null","null","null","null","null","null","null","null","null","null"};
	String[] nama_mac_offline={"null","null","null","null","null","null","null","null","null","null"};
	String[] password_mac_offline={"null","null","null","null","null","null","null","null","null","null"};	
	WifiManager wifiManager;
	List <ScanResult> results;

	String buf_nama_wifi="",buf_password_wifi="",buf_mac_wifi="",dev_alias;
	/**
	 * Second count at which the current wait or poll interval began. The timer compares
	 * time_second minus this value against time_out_adddevice or durasi_refresh, and every send
	 * resets it.
	 */
	long buff_time=0;
	private long startTime = 0;
	long time_second=0;
	/**
	 * The first two flags select which flow the timer advances. status_lihatmac makes sure the
	 * mac_id request goes out only once per attempt.
	 */
	boolean status_adddevice,status_connectdevice,status_lihatmac;
	/**
	 * Both values are in seconds of time_second: an add or connect attempt is dropped after 20 s
	 * without success, and the idle poll sends rfs every 5 s.
	 */
	int time_out_adddevice=20,durasi_refresh=5;
	private InterstitialAd interstitial;
	private InterstitialAd  mInterstitialAd;

	private Handler customHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_control);
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// Wi-Fi is switched on at start because devices are reached only by joining their hotspot.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		// This interstitial is shown as soon as its load completes. The second one, built by
		// inersial_iklan, is shown only when cek_inersial finds it loaded.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("wifi banner");
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if(interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	inersial_iklan("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	cek_inersial();
	
		b[0]=(Button) findViewById(R.id.Button02);
		b[1]=(Button) findViewById(R.id.button1);
		b[2]=(Button) findViewById(R.id.Button01);
		b[3]=(Button) findViewById(R.id.Button03);
		b[4]=(Button) findViewById(R.id.Button04);
		b[5]=(Button) findViewById(R.id.Button05);
		b[6]=(Button) findViewById(R.id.Button06);
		b[7]=(Button) findViewById(R.id.Button07);
		
		bt_list[0]=(Button) findViewById(R.id.Button17);
		bt_list[1]=(Button) findViewById(R.id.Button16);
		bt_list[2]=(Button) findViewById(R.id.Button15);
		bt_list[3]=(Button) findViewById(R.id.Button14);
		bt_list[4]=(Button) findViewById(R.id.Button13);
		bt_list[5]=(Button) findViewById(R.id.Button12);
		bt_list[6]=(Button) findViewById(R.id.Button11);
		bt_list[7]=(Button) findViewById(R.id.Button10);
		bt_list[8]=(Button) findViewById(R.id.Button09);
		bt_list[9]=(Button) findViewById(R.id.Button08);
		panel_layout	=(ScrollView) findViewById(R.id.scrollView2);
		menu_tombol=(ImageButton) findViewById(R.id.ImageButton01);
		ind_online=(ImageButton) findViewById(R.id.ImageButton02);
		big_bt=(ImageButton) findViewById(R.id.imageButton3);
		menune=(ImageButton) findViewById(R.id.imageButton1);
		info_list_control=(TextView) findViewById(R.id.textView2);
		info_user=(TextView) findViewById(R.id.textView1);
		info_panel=(TextView) findViewById(R.id.textView3);
		info_setup_tombol=(TextView) findViewById(R.id.textView4);
		info_online=(TextView) findViewById(R.id.textView5);
		// The user file holds three lines: username, password and auto-login flag. When the file
		// is missing, readFromFile returns null, null and no, so all three indexes exist on first
		// run.
		String [] ff=readFromFile(file_user).split("\n");
		username=ff[0];
		password=ff[1];
		auto_login=ff[2];
		// Starts the loop before the device list is read. Until a device is selected or added,
		// each tick only reads the current Wi-Fi address and SSID.
		customHandler.postDelayed(updateTimerThread, 100);
		baca_list_device(file_device_offline);

		menu_tombol.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	    			if(p!=null) show_menu_tombol(control_offline.this,p);
	        }});
		menune.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View arg0) {
	    			if(p2!=null) show_menu(control_offline.this,p2);
	        }});
		big_bt.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View arg0) {

	        }});
		// ANDROID_ID is sent as the i parameter by kirim_data_keserver.
		dev_id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		for (int xxt=0;xxt<8;xxt++){
			final int df=xxt;
			// Shifts the button index into the state vector; for example, button 0 reads field 2.
			final int urutan_dt=df+2;
			b[xxt].setOnClickListener(new View.OnClickListener() {
		        public void onClick(View arg0) {
		        	// In control mode a push_lock button toggles. A stored '1' sends ron with the
		        	// 1-based channel, and anything else sends rof; for example, b[3] with field 5
		        	// at '1' sends ron4. The background changes only when a later '*...#' reply
		        	// rewrites server_data_tombol.
		        	if(status_setup_tombol.equals(list_tombol[2])) {
		        		if(b_tipe[df].equals("push_lock")) {
			        		if(server_data_tombol[urutan_dt].equals("1")){
			        			hubungi_server("ron"+(df+1));
			        		}else {
			        			hubungi_server("rof"+(df+1));
			        		}
		        		}
		        	}
		        	else if(status_setup_tombol.equals(list_tombol[0])){
		        		nama_tombol(df);
		        	}
		        	else if(status_setup_tombol.equals(list_tombol[1])) {
		        		tip_tombol(df);
		        	}
		        }
		    });
			b[xxt].setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent event) {
		        	if(status_setup_tombol.equals(list_tombol[2])) {
		        		// push_on buttons act as momentary contacts: press sends ron and shows the
		        		// on drawable, release sends rof and restores the off drawable. Returning
		        		// false lets the click listener run too, and that listener ignores push_on
		        		// types.
		        		if(b_tipe[df].equals("push_on")) {		
		        			if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        				b[df].setBackgroundResource(R.drawable.buttonon);
		        				hubungi_server("ron"+(df+1));
		        			}
		        			if (event.getAction() == MotionEvent.ACTION_UP) {
		        				b[df].setBackgroundResource(R.drawable.buttonoff1);
		        				hubungi_server("rof"+(df+1));
		        			}
		        		}
		        	}
		            return false;
		        }
		    });
			
		}
		for(int ccc=0;ccc<10;ccc++){
			final int dev_ke = ccc;
			bt_list[ccc].setOnClickListener(new View.OnClickListener() {
				// Selecting a slot only prepares the connect flow. It loads the slot's name and
				// password into the buf_ fields, clears status_sambung_hotspot so a fresh join is
				// requested, and raises status_connectdevice; the timer does the joining and
				// finishes the selection.
				public void onClick(View arg0) {
					big_bt.setVisibility(View.INVISIBLE);	
					buf_device_ke=dev_ke;
					status_sambung_hotspot=false;
					alias_mac_runing=bt_list[dev_ke].getText().toString();
					buf_mac_wifi=id_mac_offline[dev_ke];
					buf_nama_wifi=alias_mac_runing;
					buf_password_wifi=password_mac_offline[dev_ke];
					info_panel.setText("Panel "+alias_mac_runing);
					// The settings file is named after the stored id. mac_runing still holds the
					// previously connected id at this point, so the channel-hiding check uses it
					// until the timer reloads the file after connecting.
					file_mac=id_mac_offline[dev_ke]+".nepid";
					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk mengontrol "+alias_mac_runing);
					status_setup_tombol=list_tombol[2];
					baca_setingan_file_mac(file_mac);
					bt_list[dev_ke].setBackgroundResource(R.drawable.devlist_off);
					dialog_p = ProgressDialog.show(control_offline.this, "", "Menyambungkan "+nama_mac_offline[dev_ke],true);
					new Thread(new Runnable() {
						public void run() {
							runOnUiThread(new Runnable(){
								public void run() {
								}
							});
							// Starting the timeout window and raising the flag hands control to
							// updateTimerThread.
							buff_time=time_second;
							status_connectdevice=true;

						}
					}).start();													

				}
			});
			bt_list[ccc].setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// A long press on the connected slot opens the full device menu; any other
					// slot offers deletion only. p_list stays null for a slot that was not visible
					// when the window last gained focus.
					if(mac_runing.equals(id_mac_offline[dev_ke])) {
						buf_device_ke=dev_ke;
						if(p_list[dev_ke]!=null) show_menu_list(control_offline.this,p_list[dev_ke]);
					}
					else {
						if(p_list[dev_ke]!=null) {
							buf_device_ke=dev_ke;
							show_menu_hapuslist(control_offline.this,p_list[dev_ke]);
						}
						
					}
					return true;
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Volume keys are consumed so they have no effect here, and back goes through the
		// double-press check.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result=true;
		}
		else if (keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			result=true;
		}
		else if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			result=true;
		}
		else if (keyCode==KeyEvent.KEYCODE_VOLUME_MUTE){
			result=true;
		}
		else {
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// A second back press within 1000 ms of the first exits. The loop is removed first so it
		// stops posting once the activity is gone.
		if(doubleBackToExitPressedOnce) {
			cek_inersial();
			customHandler.removeCallbacks(updateTimerThread);
			super.onBackPressed();
			return;
		}
		this.doubleBackToExitPressedOnce=true;
		Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
		new Handler().postDelayed(new Runnable(){
			public void run() {
				doubleBackToExitPressedOnce=false;				
			}
		},1000);
	}

	/**
	 * Each of the first eight lines is 'name;type'. The ninth line, holding the alias written by
	 * write_file_mac, is skipped. Only push_lock and push_on assign a background; any other type
	 * keeps the current one.
	 */
	void baca_setingan_file_mac(String FILENAME) {
		try {
			InputStream inputStream = openFileInput(FILENAME);
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				int size=inputStream.available();
				char [] buffer= new char[size];
				inputStreamReader.read(buffer);
				inputStream.close();
				String[] ww=new String(buffer).split("\n");
				
				for (int vv=0;vv<ww.length;vv++) {
					if(vv<8) {
						b_name[vv]=ww[vv].split(";")[0];
						b_tipe[vv]=ww[vv].split(";")[1];
						b[vv].setVisibility(View.VISIBLE);
						b[vv].setText(b_name[vv]);
						if(b_tipe[vv].equals("push_lock")) {
							b[vv].setBackgroundResource(R.drawable.buttonoff);
						}
						if(b_tipe[vv].equals("push_on")){
							b[vv].setBackgroundResource(R.drawable.buttonoff1);
						}
						
					}

				}
				// 4- and 2-channel devices hide the unused buttons
				if(mac_runing.contains("ID4")||mac_runing.contains("ID2")){
					b[0].setVisibility(View.INVISIBLE);
					b[2].setVisibility(View.INVISIBLE);
					b[6].setVisibility(View.INVISIBLE);
					b[7].setVisibility(View.INVISIBLE);
					// ID2 ids also hide buttons 3 and 5, leaving only indexes 1 and 4. ID4 ids
					// keep indexes 1, 3, 4 and 5.
					if(mac_runing.contains("ID2")) {
						b[3].setVisibility(View.INVISIBLE);
						b[5].setVisibility(View.INVISIBLE);
					}
				}
			}
		}catch (FileNotFoundException e){
			// A missing file is created with defaults and read again, so the recursive call runs
			// once for each new device.
			write_file_mac(FILENAME,null);
			baca_setingan_file_mac(FILENAME);
			Toast.makeText(getApplicationContext(), "Inisialisasi .....", Toast.LENGTH_LONG).show();
		}catch (IOException e){
			Toast.makeText(getApplicationContext(), "baca file error!!!", Toast.LENGTH_SHORT).show();
		}
	}

	void baca_list_device(String FILENAME) {
		try {
			InputStream inputStream = openFileInput(FILENAME);
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				int size=inputStream.available();
				char [] buffer= new char[size];
				inputStreamReader.read(buffer);
				inputStream.close();
				// Each line is 'id;name;password'. writeToFile always emits ten lines, so the
				// indexes line up with bt_list. A slot named "null" is shrunk and hidden; any
				// other slot gets a fixed width of 240 and shows its name.
				String[] ww=new String(buffer).split("\n");
				for (int vv=0;vv<ww.length;vv++) {
					nama_mac_offline[vv]=ww[vv].split(";")[1];
					id_mac_offline[vv]=ww[vv].split(";")[0];
					password_mac_offline[vv]=ww[vv].split(";")[2];
					bt_list[vv].setBackgroundResource(R.drawable.devlist_off);
					if(nama_mac_offline[vv].equals("null")) {
						bt_list[vv].setWidth(1);
						bt_list[vv].setVisibility(View.INVISIBLE);
						bt_list[vv].setText("");
					}
					else{
						bt_list[vv].getLayoutParams().width = 240;
						bt_list[vv].setVisibility(View.VISIBLE);
						bt_list[vv].setText(nama_mac_offline[vv]);
					}
				}
			}
		}catch (FileNotFoundException e){
			// With no list file, ten free slots are written, so later reads and writes always see
			// ten entries.
			writeToFile(FILENAME);
			Toast.makeText(getApplicationContext(), "Belum ada device yang terdaftar", Toast.LENGTH_LONG).show();
		}catch (IOException e){
			Toast.makeText(getApplicationContext(), "baca file error!!!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes nine entries: eight 'name;type' lines followed by the current alias with no newline.
	 * A null dtne writes defaults, such as 'sakelar 1;push_lock' for the first line; any other
	 * value writes b_name and b_tipe as they are.
	 */
	void write_file_mac(String filename,String dtne) {
		String dt="";
		if(dtne==null) {
			for(int v=0;v<9;v++){
				if(v<8){
					dt+="sakelar "+(v+1)+";push_lock\n";
				}
				if(v==8){
					dt+=alias_mac_runing;
				}
			}	
		}else{
			for(int v=0;v<9;v++){
				if(v<8){
					dt+=b_name[v]+";"+b_tipe[v]+"\n";
				}
				if(v==8){
					dt+=alias_mac_runing;
				}
			}
		}

		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, MODE_PRIVATE));
			outputStreamWriter.write(dt);
			outputStreamWriter.close();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Seting failed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Joins the ten state fields with nine semicolons, for example 'x;y;1;1;1;1;1;1;1;1' when
	 * fields 0 and 1 are x and y. The result is sent with username, the running id and ANDROID_ID
	 * as query parameters.
	 */
	void kirim_data_keserver() {
		String dtkirim="";
		server_data_tombol[0]=device_data_tombol[0];
		server_data_tombol[1]=device_data_tombol[1];
		for (int e=0;e<10;e++) {
			dtkirim+=server_data_tombol[e];
			if(e<9)dtkirim+=";";
		}
		String link=server+"penulisan_server_by_user.php?&u="+username+"&m="+mac_runing+"&i="+dev_id+"&d="+dtkirim;
		DownloadWebPageTask task = new DownloadWebPageTask();
		task.execute(new String[] { link });
	}

	/**
	 * Shows a blocking progress dialog that onPostExecute dismisses. buf_data_kirim records the
	 * command so an SSID reply can be matched to the request it continues.
	 */
	void hubungi_server_withdialog(final String link) {
		buff_time=time_second;
		dialog_p = ProgressDialog.show(control_offline.this, "", "Proses...",true);
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable(){
					public void run() {
					}
				});
				buf_data_kirim=link;
				String linkk=server+link;
				DownloadWebPageTask task = new DownloadWebPageTask();

				task.execute(new String[] { linkk });
			}
		}).start();		
	}
	/**
	 * Fire-and-forget send used by the buttons and the timer. It also resets buff_time, so each
	 * send delays the next poll and restarts any running timeout.
	 */
	void hubungi_server(final String link) {
		buf_data_kirim=link;
		buff_time=time_second;
		String linkk=server+link;
		DownloadWebPageTask task = new DownloadWebPageTask();

		task.execute(new String[] { linkk });
	}

	/**
	 * Lists the three setup modes. Choosing one stores its text in status_setup_tombol, and the
	 * button listeners compare that text to decide whether a tap renames, retypes or controls. The
	 * -300 offsets place the popup above and to the left of b[1].
	 */
	private void show_menu_tombol(Activity context, Point p) {
		int popupWidth=420;
		int popupHeight=270;
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);  
		LayoutInflater layoutInflater  = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
		list_menu_tombol = new ArrayAdapter<String>(this,R.layout.list);
		list_data = (ListView) layout.findViewById(R.id.listView1);	
		list_data.setAdapter(list_menu_tombol);
		list_menu_tombol.clear();
		list_menu_tombol.add(list_tombol[0]);
		list_menu_tombol.add(list_tombol[1]);
		list_menu_tombol.add(list_tombol[2]);
		final PopupWindow popup = new PopupWindow(context);  
		popup.setContentView(layout);  
		popup.setWidth(popupWidth);  
		popup.setHeight(popupHeight);  
		popup.setFocusable(true);  
		int OFFSET_X = -300;  
		int OFFSET_Y = -300;  
		popup.setBackgroundDrawable(new BitmapDrawable());  
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		list_data.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v,int position, long arg) {
				status_setup_tombol= ((TextView) v).getText().toString();
				if(status_setup_tombol.equals(list_tombol[0])) {
					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk merubah nama tombol");
					panel_layout.setBackgroundResource(R.drawable.home_background1);
				}
				if(status_setup_tombol.equals(list_tombol[1])) {
					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk merubah tipe tombol");
					panel_layout.setBackgroundResource(R.drawable.home_background1);
				}
				if(status_setup_tombol.equals(list_tombol[2])) {
					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk mengontrol "+alias_mac_runing);
					panel_layout.setBackgroundResource(R.drawable.home_background);
				}	
				popup.dismiss();					
			}
		});

	}
	/**
	 * Actions for the connected device. Items 0 and 1 send name= and pswd= with the typed value.
	 * Items 2 and 3 apply only to some ids. Item 4 starts the tolong info chain, and item 5
	 * deletes the slot.
	 */
	private void show_menu_list(Activity context, Point p) {
		int popupWidth=450;
		int popupHeight=580;
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);  
		LayoutInflater layoutInflater  = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
		list_menu_tombol = new ArrayAdapter<String>(this,R.layout.list);
		list_data = (ListView) layout.findViewById(R.id.listView1);	
		list_data.setAdapter(list_menu_tombol);
		list_menu_tombol.clear();
		for (int d=0;d<list_tombol_list.length;d++) {
			list_menu_tombol.add(list_tombol_list[d]);
		}
		final PopupWindow popup = new PopupWindow(context);  
		popup.setContentView(layout);  
		popup.setWidth(popupWidth);  
		popup.setHeight(popupHeight);  
		popup.setFocusable(true);  
		int OFFSET_X = 100;  
		int OFFSET_Y = 100;  
		popup.setBackgroundDrawable(new BitmapDrawable());  
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		list_data.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v,int position, long arg) {
				String dtx= ((TextView) v).getText().toString();
				if (dtx.equals(list_tombol_list[0])) {
					ubah_device("Setting nama hotspot", "Ubah nama hotspot device anda\n"+"contoh: Acmewifi01", "name=");
				}
				if (dtx.equals(list_tombol_list[1])) {
					ubah_device("Setting password hotspot", "Ubah pasword hotspot device anda\n"+"contoh: 12345678", "pswd=");
				}
				if(dtx.equals(list_tombol_list[2])) {
					// Only ids containing ID8N, ID4N or ID2N accept internet Wi-Fi credentials;
					// all other ids get the not_online warning.
					if(mac_runing.contains("ID8N")||mac_runing.contains("ID4N")||mac_runing.contains("ID2N")){
						ubah_device("Seting nama wifi internet anda", "Masukan nama wifi yang tehubung dengan internet", "ncl=");
					}else {
						not_online();
					}
				}				
				if(dtx.equals(list_tombol_list[3])) {
					if(mac_runing.contains("ID8N")||mac_runing.contains("ID4N")||mac_runing.contains("ID2N")){
						ubah_device("Seting pasword wifi internet anda", "Masukan pasword wifi yang tehubung dengan internet", "pcl=");
					}else {
						not_online();
					}
				}
				if(dtx.equals(list_tombol_list[4])) {
					hubungi_server_withdialog("tolong");
				}
				if(dtx.equals(list_tombol_list[5])) {
					hapus_device();
				}
				popup.dismiss();					
			}
		});

	}
	private void show_menu_hapuslist(Activity context, Point p) {
		int popupWidth=450;
		int popupHeight=100;
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);  
		LayoutInflater layoutInflater  = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
		list_menu_tombol = new ArrayAdapter<String>(this,R.layout.list);
		list_data = (ListView) layout.findViewById(R.id.listView1);	
		list_data.setAdapter(list_menu_tombol);
		list_menu_tombol.clear();
		list_menu_tombol.add(list_tombol_hapuslist[0]);
		final PopupWindow popup = new PopupWindow(context);  
		popup.setContentView(layout);  
		popup.setWidth(popupWidth);  
		popup.setHeight(popupHeight);  
		popup.setFocusable(true);  
		int OFFSET_X = 100;  
		int OFFSET_Y = 100;  
		popup.setBackgroundDrawable(new BitmapDrawable());  
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		list_data.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v,int position, long arg) {
				String dtx= ((TextView) v).getText().toString();
				if (dtx.equals(list_tombol_hapuslist[0])) {
					hapus_device();
				}
				popup.dismiss();					
			}
		});

	}
	/**
	 * Resets the slot to the "null" marker, rewrites the list and rereads it; the reread hides the
	 * emptied button. It acts on buf_device_ke, which the long press set before opening the menu.
	 */
	boolean hapus_device() { 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Hapus device")
		.setMessage("Apakah anda yakin akan menghapus "+nama_mac_offline[buf_device_ke]) 
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				id_mac_offline[buf_device_ke]="null";
				nama_mac_offline[buf_device_ke]="null";
				password_mac_offline[buf_device_ke]="null";
				bt_list[buf_device_ke].getLayoutParams().width = 5;
				writeToFile(file_device_offline);
				baca_list_device(file_device_offline);
			} 

		})
		.setNegativeButton("Tidak", null) 
		.create(); 
		dialog.show(); 
		return true;

	}
	boolean not_online() { 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Peringatan")
		.setMessage("Device anda '"+nama_mac_offline[buf_device_ke]+"' tidak memiliki fitur online") 
		.setNegativeButton("OK", null) 
		.create(); 
		dialog.show(); 
		return true;

	}
	/**
	 * The typed text is URI-encoded and appended to the command prefix, so 'name=' plus 'My Dev'
	 * becomes 'name=My%20Dev'. The device's reply is handled by the 'changed' branches of
	 * onPostExecute.
	 */
	boolean ubah_device(String judul,String note,final String perintah) { 
		final EditText taskEditText = new EditText(this); 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle(judul)
		.setView(taskEditText) 
		.setMessage(note) 
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				hubungi_server_withdialog(perintah+Uri.encode(taskEditText.getText().toString()));
			} 

		})
		.setNegativeButton("Tidak", null) 
		.create(); 
		dialog.show(); 
		return true;

	}
	/**
	 * On confirmation, writes the collected text to a fixed folder in external storage, creating
	 * the folder if needed. The file is named after the running alias with '.idne' added.
	 */
	boolean info_device(final String kl) { 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Info Device anda")
		.setMessage(kl+"\n\nsimpan ID device anda sebagai file?") 
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				String oute=Environment.getExternalStorageDirectory().getPath()+"/"+"Acmetech_online";
				File file = new File(Environment.getExternalStorageDirectory().getPath(), "Acmetech_online");
				if (!file.exists())	{
					file.mkdirs();
				}
				File myExternalFile = new File(oute, alias_mac_runing+".idne");
				try {
					FileOutputStream fos = new FileOutputStream(myExternalFile);
					fos.write(kl.getBytes());
					fos.close();
					Toast.makeText(getApplicationContext(), "file disimpan di: "+oute+"/"+alias_mac_runing+".idne", Toast.LENGTH_LONG).show();
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(), "file gagal disimpan", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "file gagal disimpan", Toast.LENGTH_LONG).show();
				}
			} 

		})
		.setNegativeButton("Tidak", null) 
		.create(); 
		dialog.show(); 
		return true;

	}
	/**
	 * Main menu popup offering add device, online mode and exit, with item text matched against
	 * list_menu.
	 */
	private void show_menu(Activity context, Point p) {
		int x;
		int popupWidth=350;
		int popupHeight=280;
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);  
		LayoutInflater layoutInflater  = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
		list_menu_tombol = new ArrayAdapter<String>(this,R.layout.list);
		list_data = (ListView) layout.findViewById(R.id.listView1);	
		list_data.setAdapter(list_menu_tombol);
		list_menu_tombol.clear();
		for (x=0;x<list_menu.length;x++) {
			list_menu_tombol.add(list_menu[x]);
		}
		
		final PopupWindow popup = new PopupWindow(context);  
		popup.setContentView(layout);  
		popup.setWidth(popupWidth);  
		popup.setHeight(popupHeight);  
		popup.setFocusable(true);  
		int OFFSET_X = 100;  
		int OFFSET_Y = 100;  
		popup.setBackgroundDrawable(new BitmapDrawable());  
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		list_data.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v,int position, long arg) {
				pilih_menu= ((TextView) v).getText().toString();
				if(pilih_menu.equals(list_menu[0])) {
					tambahkan_device();
				}
				if(pilih_menu.equals(list_menu[1])) {
						 online_modec(null);
				}
				if(pilih_menu.equals(list_menu[2])) {
					close();
				}
				popup.dismiss();					
			}
		});

	}
	/**
	 * Stops the loop before leaving. With stored credentials and auto_login 'yes', it passes
	 * 'username;password' to control_online under the key held in the static user field. With
	 * credentials but no auto-login it opens login_akun, and if either value is "null" it opens
	 * Reg_akun.
	 */
	public void online_modec(View v) {
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Masuk Mode Online")
		.setMessage("Pastikan smartphone amde terhubung dengan internet") 
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				Intent i;
				customHandler.removeCallbacks(updateTimerThread);
				if(!username.equals("null")&&!password.equals("null")){
					if(auto_login.equals("yes")) {
						i = new Intent(control_offline.this, control_online.class);
						i.putExtra(user, username+";"+password);
						startActivity(i);
						finish();
					}else {
						i = new Intent(control_offline.this, login_akun.class);	
						startActivity(i);
						finish();
					}
				}else {
					i = new Intent(control_offline.this, Reg_akun.class);
					startActivity(i);
					finish();
				}
				cek_inersial();
			} 

		})
		.setNegativeButton("Tidak", null) 
		.create(); 
		dialog.show(); 
	}
	/**
	 * Sizes the buffer from available() bytes and returns the whole file. A missing file gives the
	 * first-run default of three lines, and a read error gives an empty string.
	 */
	private String readFromFile(String FILENAME) {
		String ret = "";
		try {
			InputStream inputStream = this.openFileInput(FILENAME);
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				int size=inputStream.available();
				char [] buffer= new char[size];
				inputStreamReader.read(buffer);
				inputStream.close();
				ret = new String(buffer) ;
			}
		}
		catch (FileNotFoundException e) {
			ret="null\nnull\nno";
			Toast.makeText(getApplicationContext(), "Inisialisasi .....", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "baca file error!!!", Toast.LENGTH_SHORT).show();
		}
		return ret ;
	}

	/**
	 * Always writes exactly ten lines from the slot arrays with no trailing newline, so
	 * baca_list_device's split gives ten entries.
	 */
	void writeToFile(String FILENAME) {
		String data="";
		for (int h=0;h<10;h++) {
			data+=id_mac_offline[h]+";"+nama_mac_offline[h]+";"+password_mac_offline[h];
			if(h<9)data+="\n";
		}
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(FILENAME, MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Seting failed", Toast.LENGTH_SHORT).show();
		}
	}
	public void bt_add_device(View v) {
		tambahkan_device();
	}
	/**
	 * First step of adding a device: the typed hotspot name is passed on to the password dialog.
	 */
	boolean tambahkan_device() { 
		final EditText taskEditText = new EditText(this); 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Menambahkan device baru")
		.setMessage("Masukan nama device wifi anda\n"+"contoh: Acmewifi01") 
		.setView(taskEditText) 
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				String mace=taskEditText.getText().toString();
				password_device(mace);	
			} 

		})
		.setNegativeButton("Tidak", null) 
		.create(); 
		dialog.show(); 
		return true;

	}
	/**
	 * The password must be 8 to 12 characters inclusive. A 7-character password is rejected with a
	 * toast and the flow stops; a 12-character one fills the buffers and raises status_adddevice
	 * for the timer.
	 */
	boolean password_device(final String nma) { 
		final EditText taskEditText = new EditText(this); 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Menambahkan device baru")
		.setMessage("Masukan pasword device wifi anda\n"+"contoh: 12345678") 
		.setView(taskEditText) 
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				String mace=taskEditText.getText().toString();
				if(mace.length()<8||mace.length()>12) {
					Toast.makeText(getApplicationContext(), "pasword yang diijinkan 8-12 karakter", Toast.LENGTH_SHORT).show();
				}else {
					buf_nama_wifi=nma;
					buf_password_wifi=mace;
					dialog_p = ProgressDialog.show(control_offline.this, "", "Mencari "+nma,true);
					new Thread(new Runnable() {
						public void run() {
							runOnUiThread(new Runnable(){
								public void run() {
								}
							});
							buff_time=time_second;
							status_adddevice=true;

						}
					}).start();					
				}
			} 

		})
		.setNegativeButton("Tidak", null) 
		.create(); 
		dialog.show(); 
		return true;

	}
	/**
	 * Saves with a non-null marker so the current b_name and b_tipe are written, then rereads the
	 * file to relabel the buttons.
	 */
	boolean nama_tombol(final int d) { 
		final EditText taskEditText = new EditText(this); 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Ganti nama "+b_name[d])
		.setMessage("Silahkan masukan nama yang anda inginkan") 
		.setView(taskEditText) 
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				b_name[d]=taskEditText.getText().toString();
				write_file_mac(file_mac,"oke");
				baca_setingan_file_mac(file_mac);
			} 

		})
		.setNegativeButton("Tidak", null) 
		.create(); 
		dialog.show(); 
		return true;

	}
	/**
	 * Saves the new type without rereading, so the background stays as it was until the next load.
	 * The listeners read b_tipe, so they use the new type immediately.
	 */
	boolean tip_tombol(final int d) { 
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Ganti tipe "+b_name[d])
		.setMessage("Silahkan pilih tipe tombol yang anda inginkan\n") 
		.setPositiveButton("Sakelar", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				b_tipe[d]="push_lock";
				write_file_mac(file_mac,"oke");
				Toast.makeText(getApplicationContext(), "Anda telah merubah "+b_name[d]+" menjadi 'sakelar'", Toast.LENGTH_SHORT).show();
			} 

		})
		.setNegativeButton("Button", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				b_tipe[d]="push_on"; 
				write_file_mac(file_mac,"oke");
				Toast.makeText(getApplicationContext(), "Anda telah merubah "+b_name[d]+" menjadi 'button'", Toast.LENGTH_SHORT).show();
			} 

		})
		.create(); 
		dialog.show(); 
		return true;

	}
	/**
	 * Runs each command off the main thread and handles the reply on it in onPostExecute.
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			for (String url : urls) {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse execute = client.execute(httpGet);
					InputStream content = execute.getEntity().getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
					String s = "";
					while ((s = buffer.readLine()) != null) {
						response += s;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}

			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply becomes 'server error', which matches none of the branches below but
			// still closes any open progress dialog.
			if(result.equals("")) result = "server error";
			if(dialog_p!=null){ dialog_p.dismiss();}
			// Replies containing 'favicon' are ignored. The other branches are tested in order,
			// and the first marker found wins.
			if(!result.contains("favicon")){

				// The MACID reply fills buf_mac_wifi, which the add flow in the timer is waiting
				// for.
				if(result.contains("MACID : ")) {
					result=result.replace("MACID : ", "");
					buf_mac_wifi=result;
				}
				else if(result.contains("SSID : ")) {
					// Info chain: removing the labels turns 'SSID : dev1, PASS : 12345678' into
					// 'dev1,12345678'. The tolong reply supplies the hotspot pair and then
					// requests wifi_client, whose reply adds the internet Wi-Fi pair before
					// info_device shows everything.
					if(buf_data_kirim.equals("tolong")){
						buff_infodevice="";
						result=result.replace("SSID : ", "").replace(" PASS : ", "");
						buff_infodevice="ID "+mac_runing+"\nNama hotspot -> "+result.split(",")[0];
						buff_infodevice+="\nPassword hotspot -> "+result.split(",")[1];
						hubungi_server_withdialog("wifi_client");
					}
					else if(buf_data_kirim.equals("wifi_client")){
						result=result.replace("SSID : ", "").replace(" PASS : ", "");
						buff_infodevice+="\nNama Wifi -> "+result.split(",")[0];
						buff_infodevice+="\nPassword Wifi -> "+result.split(",")[1];
						info_device(buff_infodevice);
					}
				}
				else if(result.contains("ssid changed")) {
					buff_time=time_second;
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					nama_mac_offline[buf_device_ke]=result.replace("ssid changed : ", "");							
					writeToFile(file_device_offline);
					baca_list_device(file_device_offline);
				}
				else if(result.contains("password changed")) {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					password_mac_offline[buf_device_ke]=result.replace("password changed : ", "");							
					writeToFile(file_device_offline);
					baca_list_device(file_device_offline);
				}
				else if(result.contains("wifi changed")) {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
				else if(result.contains("password wifi changed")) {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
				else if(result.startsWith("*") && result.endsWith("#")) {
					String [] d=result.replace("*", "").replace("#", "").split(";");							
					for (int gg=0;gg<10;gg++) {
						server_data_tombol[gg]=d[gg];
					}
					for(int c=0;c<8;c++) {
						if(b_tipe[c].equals("push_lock")) {
							if(server_data_tombol[c+2].equals("0")) {
								b[c].setBackgroundResource(R.drawable.buttonon);
							}
							if(server_data_tombol[c+2].equals("1")) {
								b[c].setBackgroundResource(R.drawable.buttonoff);
							}

						}
					}
					
				}
			}

		}

	}


	/**
	 * Screen positions are known only after layout, so popup anchors are captured here. p comes
	 * from b[1], p2 from the menu image button, and p_list from each slot visible at this moment;
	 * hidden slots keep their earlier point or null.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int [] location = new int[2];
		int [] location2 = new int[2];
		Button button = (Button) findViewById(R.id.button1);
		ImageButton button2 = (ImageButton) findViewById(R.id.imageButton1);

		int [][] location_bt_list = new int[10][2];

		// Get x,y coordinates of this component and store them in 'location'
		button.getLocationOnScreen(location);
		button2.getLocationOnScreen(location2);

		for (int x=0;x<10;x++) {
			if(bt_list[x].getVisibility()==View.VISIBLE){
				bt_list[x].getLocationOnScreen(location_bt_list[x]);
				p_list[x] = new Point();
				p_list[x].x = location_bt_list[x][0];
				p_list[x].y = location_bt_list[x][1];	
			}
		}
		//posisi button tombol ke 1
		p= new Point();
		p.x = location[0];
		p.y = location[1];
		
		//posisi button menu
		p2= new Point();
		p2.x = location2[0];
		p2.y = location2[1];

	}

	ArrayAdapter adapter_wifi;
	
	
	/**
	 * Registers the receiver before starting the scan so the results broadcast cannot be missed.
	 */
	private void scanWifiNetworks() {
		arraylist.clear();
		registerReceiver(wifi_receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiManager.startScan();
		Toast.makeText(this, "Scanning....", Toast.LENGTH_SHORT).show(); 
	}


	String ITEM_KEY = "key";
	ArrayList<String> arraylist = new ArrayList<String>();
	int size = 0;
	boolean status_sambung_hotspot=false;
	/**
	 * Unregisters itself on first delivery, so one scan gives one pass. It copies SSIDs from last
	 * to first into arraylist and notifies adapter_wifi, and any exception during the copy is
	 * discarded.
	 */
	BroadcastReceiver wifi_receiver = new BroadcastReceiver(){
		public void onReceive(Context c, Intent intent) {
			results = wifiManager.getScanResults();
			size = results.size();

			unregisterReceiver(this);

			try {
				while (size >= 0) {
					size--;
					arraylist.add(results.get(size).SSID);
					adapter_wifi.notifyDataSetChanged();

				}
			} catch (Exception e) {}
		}
	};

	/**
	 * Shows adapter_wifi in a popup, and a tapped entry's text is stored in status_setup_tombol.
	 */
	private void scan_wifi_popup(Activity context, Point p) {
		int popupWidth=420;
		int popupHeight=470;
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);  
		LayoutInflater layoutInflater  = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
		list_data = (ListView) layout.findViewById(R.id.listView1);
		adapter_wifi = new ArrayAdapter(this, R.layout.list);
		list_data.setAdapter(adapter_wifi);

		final PopupWindow popup = new PopupWindow(context);  
		popup.setContentView(layout);  
		popup.setWidth(popupWidth);  
		popup.setHeight(popupHeight);  
		popup.setFocusable(true);  
		int OFFSET_X = -300;  
		int OFFSET_Y = -300;  
		popup.setBackgroundDrawable(new BitmapDrawable());  
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		list_data.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v,int position, long arg) {
				status_setup_tombol= ((TextView) v).getText().toString();
				popup.dismiss();					
			}
		});

	}
	/**
	 * WifiConfiguration expects plain-text SSID and key wrapped in double quotes, so dev1 becomes
	 * "dev1". enableNetwork with true disables other networks so the phone attaches to the device,
	 * and reconnect starts the join.
	 */
	void sambungkan_hotspot(String nm,String psw) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = String.format("\"%s\"", nm);
		wifiConfig.preSharedKey = String.format("\"%s\"", psw);
		//remember id
		int netId = wifiManager.addNetwork(wifiConfig);
		wifiManager.disconnect();
		wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
	}

	//update waktu//
	private Runnable updateTimerThread = new Runnable() {

		// Runs every 100 ms on the main thread. Because startTime is 0, time_second is uptime in
		// whole seconds; for example, 123456 ms gives 123.
		public void run() {

			time_second = SystemClock.uptimeMillis() - startTime;

			time_second =time_second/1000;
			ip_hp=Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
			ssid_conect=wifiManager.getConnectionInfo().getSSID().replace("\"", "");

			// While adding or connecting, 20 s since buff_time without success aborts the attempt
			// and clears every buffer and flag; started at 100, the tick at 120 aborts.
			// hubungi_server resets buff_time, so sending mac_id restarts the window.
			if(status_adddevice||status_connectdevice) {
				if((time_second-buff_time)>=time_out_adddevice) {
					buff_time=time_second;
					dialog_p.dismiss();
					Toast.makeText(getApplicationContext(), "Device yang anda maksud tidak ditemukan\n"+
							"Silahkan sambungkan secara manual di menu seting wifi android", Toast.LENGTH_SHORT).show();
					buf_nama_wifi="";
					buf_password_wifi="";
					buf_mac_wifi="";
					status_lihatmac=false;
					status_adddevice=false;
					status_connectdevice=false;
				}else {
					// Success needs both an address in the device hotspot subnet and an SSID equal
					// to the wanted name. Until then the join is requested once per attempt,
					// guarded by status_sambung_hotspot.
					if(ip_hp.contains("10.10.100.")&&ssid_conect.equals(buf_nama_wifi)) {
						if(status_adddevice){
							// Add flow: mac_id is sent once first. After the MACID reply fills
							// buf_mac_wifi, the device goes into the first free slot (f=10 ends
							// the search); the list is then saved and reloaded, its button file is
							// loaded and the slot is highlighted.
							if(buf_mac_wifi.length()>0){
								for(int f=0;f<10;f++){
									if(id_mac_offline[f].equals("null")){
										id_mac_offline[f]=buf_mac_wifi;
										nama_mac_offline[f]=buf_nama_wifi;
										password_mac_offline[f]=buf_password_wifi;
										buf_device_ke=f;
										f=10;
									}
								}
								status_adddevice=false;
								status_sambung_hotspot=false;
								status_lihatmac=false;
								writeToFile(file_device_offline);
								baca_list_device(file_device_offline);
								file_mac=buf_mac_wifi+".nepid";
								baca_setingan_file_mac(file_mac);
								bt_list[buf_device_ke].setBackgroundResource(R.drawable.devlist_on);
								buf_nama_wifi="";
								buf_password_wifi="";
								buf_mac_wifi="";
								dialog_p.dismiss();
							}
							else {
								if(status_lihatmac==false) {
									hubungi_server("mac_id");
									status_lihatmac=true;
								}
							}
						}
						// Connect flow: records the slot's id as the running device, shows offline
						// mode, highlights only this slot, requests the current state with rfs and
						// loads its button file.
						if(status_connectdevice) {
							mac_runing=id_mac_offline[buf_device_ke];
							status_connectdevice=false;
							status_sambung_hotspot=false;
							buf_nama_wifi="";
							buf_password_wifi="";
							buf_mac_wifi="";
							status_lihatmac=false;
							dialog_p.dismiss();	
							info_online.setText("Mode offline");
							ind_online.setImageResource(R.drawable.yellw_bt);
			
							for(int oo=0;oo<10;oo++){
								bt_list[oo].setBackgroundResource(R.drawable.devlist_off);
							}
							bt_list[buf_device_ke].setBackgroundResource(R.drawable.devlist_on);
							hubungi_server("rfs");
							file_mac=mac_runing+".nepid";
							baca_setingan_file_mac(file_mac);
						}
					}
					else {
						if(status_sambung_hotspot==false){
							status_sambung_hotspot=true;
							sambungkan_hotspot(buf_nama_wifi,buf_password_wifi);
						}
					}
				}
				
				
			}
			else {
				// Idle: polls the running device with rfs every durasi_refresh seconds; nothing is
				// sent before a device has connected.
				if((time_second-buff_time)>=durasi_refresh){
					buff_time=time_second;
					if(mac_runing.length()>0){
						hubungi_server("rfs");
					}
				}
			}
			// Reposting at the end keeps the loop running until removeCallbacks is called in
			// onBackPressed, close or online_modec.
			customHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Confirms exit. Both answers give the interstitial a chance to show, and only Ya stops the
	 * loop and finishes the activity.
	 */
	public void close(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage("Apakah Anda ingin keluar?")
		       .setCancelable(false)
		       .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   cek_inersial();
		        	   customHandler.removeCallbacks(updateTimerThread);
		               control_offline.this.finish();
		           }
		       })
		       .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   cek_inersial();
		               dialog.cancel();
		           }
		       });
		       final AlertDialog alert = builder.create();
		       alert.show();
		}
	 /**
	  * Creates the second interstitial with the given unit id but does not load it. When it
	  * closes, a new load is requested so cek_inersial can show it next time.
	  */
	 void inersial_iklan(String kode){
			// Create the interstitial.
		   mInterstitialAd = new InterstitialAd(this);
		   mInterstitialAd.setAdUnitId(kode);
		   mInterstitialAd.setAdListener(new AdListener() {
			      @Override
			      public void onAdClosed() {
			        // Load the next interstitial.
			        if(mInterstitialAd.isLoaded()){}
			        else{
			        if((!mInterstitialAd.isLoaded())&&(!mInterstitialAd.isLoaded())) {
			        AdRequest adRequest = new AdRequest.Builder().build();
			        mInterstitialAd.loadAd(adRequest);
			        }
			        }
			      }

			    });
			}
			 /**
			  * Shows the second interstitial if it has loaded; otherwise it requests a load so a
			  * later call can show it.
			  */
			 void cek_inersial(){
				 if(mInterstitialAd!=null&&mInterstitialAd.isLoaded()){
					 mInterstitialAd.show(); 
				 }else{
					 if((!mInterstitialAd.isLoaded())&&(!mInterstitialAd.isLoaded())) {
					        AdRequest adRequest = new AdRequest.Builder().build();
					        mInterstitialAd.loadAd(adRequest);
					 } 
				 }
				 
			}
}
