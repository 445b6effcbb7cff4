/*
 * Lets a signed-in user control remote switch devices over HTTP: it lists the user's devices from
 * a server, shows an eight-button panel for the selected one, and sends button states as one
 * semicolon-joined string of ten fields in a GET query. Button names and types are kept per device
 * in a private file named after the device id plus ".nepid", which is read whenever a device is
 * selected. Every server call runs through DownloadWebPageTask, whose onPostExecute picks a branch
 * by the reply text, updates the UI and may start further requests, such as a list refresh after
 * an add or delete, or an online-status check after a state read. Listeners share state through
 * fields: a device-list click sets mac_runing, file_mac and status_setup_tombol, which the panel
 * buttons then read. The device list reply must arrive before a slot is clicked, since ar_id_mac
 * is filled only by that reply.
 */
package com.ixbevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class control_online extends Activity {
	/**
	 * Ad created in onCreate whose listener shows it as soon as its load completes.
	 */
	private InterstitialAd interstitial;
	String username,password,auto_login;
	ImageButton menu_tombol;
	ImageButton menune;
	ImageButton ind_online;
	ImageButton big_bt;
	String dev_id;
	String dev_alias;
	Point p;
	Point p2;
	ProgressDialog dialog_p;
	TextView info_user;
	TextView info_panel;
	TextView info_setup_tombol;
	TextView info_online;
	
	private static final int FILE_SELECT_CODE = 60;
	/**
	 * Second ad, set up by inersial_iklan and shown by cek_inersial on exit, logout and offline
	 * switches; it must be created before cek_inersial runs.
	 */
	private InterstitialAd mInterstitialAd;
    /**
     * Panel buttons; b[k] owns field k+2 of server_data_tombol, and b_name[k] and b_tipe[k] hold
     * its saved name and type.
     */
    Button[] b = new Button[8];
    /**
     * Device-list slots; slot i corresponds to ar_id_mac[i] and p_list[i].
     */
    Button[] bt_list = new Button[10];
    String[] b_name=new String[8];
    String[] b_tipe=new String[8];
    /**
     * Ten fields sent to the server; fields 0 and 1 are copied from device_data_tombol before each
     * send, fields 2 to 9 are the states of b[0] to b[7], where "0" draws a push_lock button as on
     * and "1" as off.
     */
    String[] server_data_tombol={"","","1","1","1","1","1","1","1","1"};
    /**
     * Replaced by the part of a state reply before '#' whenever that part contains ';'.
     */
    String[] device_data_tombol={"","","1","1","1","1","1","1","1","1"};
    /**
     * Base URL of the server scripts, read from the system property online.server when set; every
     * request appends a script name and query to it.
     */
    String server=System.getProperty("online.server", "http://iot-home.example/iot/nodemcu/");
    String mac_runing,alias_mac_runing;
    ScrollView panel_layout;
    String file_mac;
    /**
     * Set by the first Back press and cleared 1000 ms later; a second Back within that window
     * exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private ArrayAdapter<String> list_menu_tombol;
    ViewGroup layout_list_device;
    ListView list_data;
	TextView info_list_control;
	/**
	 * Panel modes: index 0 renames a button, index 1 changes its type, index 2 is normal control;
	 * status_setup_tombol is compared to these exact strings.
	 */
	String[] list_tombol= {"setup nama tombol","setup tipe tombol","finish setup"};
	String[] list_tombol_list= {"Info Device","Hapus Device"};
	String[] list_menu= {"Tambah device","Refresh akun","Logout akun","Hubungi kami","Keluar"};

	/**
	 * Device ids from the latest list reply, in the same order as the visible slots of bt_list.
	 */
	String[] ar_id_mac;
	
	/**
	 * Starts as the literal text "list_tombol[2]", which equals no entry of list_tombol, so panel
	 * taps do nothing until a device slot or a menu mode sets a real mode.
	 */
	String status_setup_tombol="list_tombol[2]";
	String file_user ="user.andrnep";
	String list_mac_id,list_mac_alias;
	/**
	 * Screen positions of visible device slots, filled by onWindowFocusChanged and used to place
	 * the long-press popup.
	 */
	Point[] p_list = new Point[10];
	String pilih_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_control);
		Intent intent = getIntent();
		// Each extra is split on ';' into username and password; every pair of lines reassigns
		// both fields, so the values read last are the ones kept.
		username=intent.getStringExtra(splaash.user).split(";")[0];
		password=intent.getStringExtra(splaash.user).split(";")[1];
		username=intent.getStringExtra(login_akun.user).split(";")[0];
		password=intent.getStringExtra(login_akun.user).split(";")[1];
		username=intent.getStringExtra(control_offline.user).split(";")[0];
		password=intent.getStringExtra(control_offline.user).split(";")[1];
		username=intent.getStringExtra(Reg_akun.user).split(";")[0];
		password=intent.getStringExtra(Reg_akun.user).split(";")[1];
        interstitial = new InterstitialAd(this);

		interstitial.setAdUnitId("wifi banner");
   	    AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    interstitial.loadAd(adRequest);
	    // Showing on onAdLoaded means this ad appears as soon as the request completes, without
	    // any user action.
	    interstitial.setAdListener(new AdListener(){
	    	public void onAdLoaded() {
	    		if (interstitial.isLoaded()) {
	    			interstitial.show();
	    		}
	    	}
	    });
	    // inersial_iklan must run before cek_inersial; on this first call the ad is not loaded
	    // yet, so cek_inersial only requests a load.
	    inersial_iklan("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    cek_inersial();
		// The order of these lookups fixes which server field each button controls, because b[k]
		// writes field k+2.
		b[0]=(Button)findViewById(R.id.Button02);
		b[1]=(Button)findViewById(R.id.button1);
		b[2]=(Button)findViewById(R.id.Button01);
		b[3]=(Button)findViewById(R.id.Button03);
		b[4]=(Button)findViewById(R.id.Button04);
		b[5]=(Button)findViewById(R.id.Button05);
		b[6]=(Button)findViewById(R.id.Button06);
		b[7]=(Button)findViewById(R.id.Button07);
		bt_list[0]=(Button)findViewById(R.id.Button17);
		bt_list[1]=(Button)findViewById(R.id.Button16);
		bt_list[2]=(Button)findViewById(R.id.Button15);
		bt_list[3]=(Button)findViewById(R.id.Button14);
		bt_list[4]=(Button)findViewById(R.id.Button13);
		bt_list[5]=(Button)findViewById(R.id.Button12);
		bt_list[6]=(Button)findViewById(R.id.Button11);
		bt_list[7]=(Button)findViewById(R.id.Button10);
		bt_list[8]=(Button)findViewById(R.id.Button09);
		bt_list[9]=(Button)findViewById(R.id.Button08);
		panel_layout=(ScrollView)findViewById(R.id.scrollView2);
		menu_tombol=(ImageButton)findViewById(R.id.ImageButton01);
		ind_online=(ImageButton)findViewById(R.id.ImageButton02);
		big_bt=(ImageButton)findViewById(R.id.imageButton3);
		menune=(ImageButton)findViewById(R.id.imageButton1);
		info_list_control=(TextView)findViewById(R.id.textView2);
		info_user=(TextView)findViewById(R.id.textView1);
		info_panel=(TextView)findViewById(R.id.textView3);
		info_setup_tombol=(TextView)findViewById(R.id.textView4);
		info_online=(TextView)findViewById(R.id.textView5);
		info_user.setText(username.replace("_", " "));
 		menu_tombol.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
				// p stays null until onWindowFocusChanged runs, so a tap before the window gains
				// focus is ignored.
				if (p != null) {
					show_menu_tombol(control_online.this, p);
				}
			}
		});
	menune.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (p2 != null) {
					show_menu(control_online.this, p2);
				}
			}
		});
	// The device's ANDROID_ID is sent as parameter i in every request.
	dev_id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
 	// Asks for the device list; a reply containing "list device" fills the slots through
 	// tambah_list_device.
 	hubungi_server_with_dialog(server+"cek_macdevice_user.php?u="+username+"&i="+dev_id);
		big_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hubungi_server_with_dialog(server+"cek_macdevice_user.php?u="+username+"&i="+dev_id);
			}
		});
		for(int kk=0;kk<b.length;kk++){
			// Offset of 2 because fields 0 and 1 of the sent string are not button states, so b[0]
			// maps to field 2 and b[7] to field 9.
			final int urutan_dt=kk+2;
			final int df=kk;
			b[kk].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// In control mode a push_lock button flips its field and sends all ten fields;
					// for example, tapping b[3] while server_data_tombol[5] is "1" sets it to "0".
					// Its image is redrawn only when a later state reply arrives.
					if(status_setup_tombol.equals(list_tombol[2])){
						if(b_tipe[df].equals("push_lock")){
							if(server_data_tombol[urutan_dt].equals("1"))server_data_tombol[urutan_dt]="0";
							else server_data_tombol[urutan_dt]="1";
							kirim_data_keserver();
						}
						
					}else
					if(status_setup_tombol.equals(list_tombol[0]))nama_tombol(df);
					else if(status_setup_tombol.equals(list_tombol[1]))tip_tombol(df);
				}
			});
			// A push_on button acts as a momentary switch: touch down sends "0" and redraws it as
			// on, lift sends "1" and redraws it as off, so each press makes two requests.
			b[kk].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View vm, MotionEvent se) {
					if(status_setup_tombol.equals(list_tombol[2])){
						if(b_tipe[df].equals("push_on")){
							if (se.getAction()==MotionEvent.ACTION_DOWN){
								b[df].setBackgroundResource(R.drawable.buttonon);
								server_data_tombol[urutan_dt]="0";
								kirim_data_keserver();
							}
							else if (se.getAction()==MotionEvent.ACTION_UP){
								b[df].setBackgroundResource(R.drawable.buttonoff1);
								server_data_tombol[urutan_dt]="1";
								kirim_data_keserver();
							}
						}
					}
					// Returning false lets the click listener run as well, but that listener acts
					// only on push_lock buttons.
					return false;
				}
			});
		}
		for(int ccc=0;ccc<10;ccc++){
			final int ff=ccc;
			bt_list[ccc].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Selecting a slot highlights it alone, makes it the current device, returns
					// to control mode, loads that device's button file and then asks the server
					// for its current state.
					big_bt.setVisibility(View.INVISIBLE);
					for(int ww=0;ww<10;ww++){
						bt_list[ww].setBackgroundResource(R.drawable.devlist_off);
					}
					bt_list[ff].setBackgroundResource(R.drawable.devlist_on);
					// ar_id_mac must already hold an entry at index ff, which the list reply
					// provides.
					mac_runing=ar_id_mac[ff];
					alias_mac_runing=bt_list[ff].getText().toString();
					info_panel.setText("Panel "+alias_mac_runing);
					file_mac=mac_runing+".nepid";
					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk mengontrol "+alias_mac_runing);
					status_setup_tombol=list_tombol[2];
					baca_setingan_file_mac(file_mac);
					hubungi_server_with_dialog(server+"pembacaan_server_by_user.php?&u="+username+"&m="+mac_runing+"&i="+dev_id);
				}
			});
			bt_list[ff].setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// A long press on the slot that is already selected opens its popup; on any
					// other slot it selects it exactly as a click would.
					if(bt_list[ff].getText().toString().equals(alias_mac_runing)){
						if (p_list[ff] != null)show_menu_list(control_online.this, p_list[ff]);
					}else{
						big_bt.setVisibility(View.INVISIBLE);
						for(int ww=0;ww<10;ww++){
							bt_list[ww].setBackgroundResource(R.drawable.devlist_off);
						}
						bt_list[ff].setBackgroundResource(R.drawable.devlist_on);
						mac_runing=ar_id_mac[ff];
						alias_mac_runing=bt_list[ff].getText().toString();
						info_panel.setText("Panel "+alias_mac_runing);
						file_mac=mac_runing+".nepid";
						info_setup_tombol.setText("Silahkan tekan tombol diatas untuk mengontrol "+alias_mac_runing);
						status_setup_tombol=list_tombol[2];
						baca_setingan_file_mac(file_mac);
						hubungi_server_with_dialog(server+"pembacaan_server_by_user.php?&u="+username+"&m="+mac_runing+"&i="+dev_id);
					}
					return true;
				}
			});
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;

	    switch (keyCode) {
	    // Back is routed through onBackPressed so the double-press rule applies.
	    case KeyEvent.KEYCODE_BACK:
	            onBackPressed();
			break;

		// Volume keys are consumed with result true, so they do nothing in this screen.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			break;

	    default:
			result = super.onKeyDown(keyCode, event);
			break;
	    }

	    return result;
	}
	@Override
	public void onBackPressed() {
	    // Only a second press within the 1000 ms window reaches the default handler and closes the
	    // screen.
	    if (doubleBackToExitPressedOnce) {
	        super.onBackPressed();
	        return;
	    }
	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            doubleBackToExitPressedOnce=false;                       
	        }
	    }, 1000);
	}

	/**
	 * Fills the panel from the device's settings file: each of the first eight lines is
	 * "name;type" and sets b[0] to b[7]; the ninth line, the alias written by write_file_mac, is
	 * read but not applied.
	 */
	void baca_setingan_file_mac(String FILENAME){
		try {
		    InputStream inputStream = openFileInput(FILENAME );
		    if ( inputStream != null ) {
		        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		        // The buffer is sized from available() and filled by a single read, so the content
		        // is taken as one block.
		        int size = inputStream.available();
	            char[] buffer = new char[size];
	            inputStreamReader.read(buffer);
	            inputStream.close();
		        String ww[]=(new String(buffer)).split("\n");
		        for(int vv=0;vv<ww.length;vv++ ){
		        	if(vv<8){
		        		b_name[vv]=ww[vv].split(";")[0];
		        		b_tipe[vv]=ww[vv].split(";")[1];
		        		b[vv].setText(b_name[vv]);
		        		b[vv].setVisibility(View.VISIBLE);
		        		if(b_tipe[vv].equals("push_lock"))b[vv].setBackgroundResource(R.drawable.buttonoff);
		        		if(b_tipe[vv].equals("push_on"))b[vv].setBackgroundResource(R.drawable.buttonoff1);
		        	}
		        }	
		        // Device ids containing "ID4" hide b[0], b[2], b[6] and b[7]; ids containing "ID2"
		        // also hide b[3] and b[5], leaving only b[1] and b[4].
		        if(mac_runing.contains("ID4") || mac_runing.contains("ID2")){
		        	b[0].setVisibility(View.INVISIBLE);b[2].setVisibility(View.INVISIBLE);
		        	b[6].setVisibility(View.INVISIBLE);b[7].setVisibility(View.INVISIBLE);
		        	if(mac_runing.contains("ID2")){
		        		b[3].setVisibility(View.INVISIBLE);b[5].setVisibility(View.INVISIBLE);
		        	}
		        }
		    }
		}
		
		catch (FileNotFoundException e) {
			// A missing file is created with default entries; write_file_mac then calls this
			// method again, so the panel is filled in the same call.
			write_file_mac(FILENAME, null);
			Toast.makeText(getApplicationContext(), "Inisialisasi .....", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "baca file error!!!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Writes nine lines: eight "name;type" lines, then the current alias. A null dtne writes
	 * defaults such as "sakelar 1;push_lock"; any non-null value only acts as a flag to save the
	 * current b_name and b_tipe.
	 */
	void write_file_mac(String filename,String dtne){
		String dt="";
		if(dtne==null){
			for(int v=0;v<9;v++){
				if(v<8)dt+="sakelar "+(v+1)+";push_lock\n";
				if(v==8)dt+=alias_mac_runing;
			}
		}else{
			for(int v=0;v<9;v++){
				if(v<8)dt+=b_name[v]+";"+b_tipe[v]+"\n";
				if(v==8)dt+=alias_mac_runing;
			}
		}
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, MODE_PRIVATE));
			outputStreamWriter.write(dt);
			outputStreamWriter.close();
			// Reading the file back applies the new names and types to the buttons right away.
			baca_setingan_file_mac(filename);
		}
		catch (IOException e) {
			Toast.makeText(getApplicationContext(),"Seting failed", Toast.LENGTH_SHORT).show();
		} 
	}
	/**
	 * Shows the second ad if it is loaded, then opens control_offline and finishes this screen.
	 */
	public void offline_mode(View v) {
		cek_inersial();
		Intent i = new Intent(this,control_offline.class);
		startActivity(i);
		finish();
	}
	/**
	 * Builds the ten-field state string; for example, with device fields "a" and "b" and every
	 * button off it sends "a;b;1;1;1;1;1;1;1;1", nine separators for ten fields.
	 */
	void kirim_data_keserver(){
		String dtkirim="";
		server_data_tombol[0]=device_data_tombol[0];
		server_data_tombol[1]=device_data_tombol[1];
		for(int e=0;e<10;e++){
			dtkirim+=server_data_tombol[e];
			if(e<9)dtkirim+=";";
		}
		// mac_runing must be set by a slot selection before any send, or the request carries no
		// device.
		String link=server+"penulisan_server_by_user.php?&u="+username+"&m="+mac_runing+"&i="+dev_id+"&d="+dtkirim;
		DownloadWebPageTask task=new DownloadWebPageTask();
		task.execute(new String[] { link });
	}
	/**
	 * Same request path without a progress dialog, used for the background online check after a
	 * state reply.
	 */
	void hubungi_server(String link){
		DownloadWebPageTask task=new DownloadWebPageTask();
		task.execute(new String[] { link });
	}
	/**
	 * The progress dialog is stored in dialog_p and dismissed by onPostExecute; a newer call
	 * replaces the stored dialog.
	 */
	void hubungi_server_with_dialog(final String link){
		dialog_p=ProgressDialog.show(this,"", "Proses...", true);
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
				DownloadWebPageTask task=new DownloadWebPageTask();
				task.execute(new String[] { link });
			}
		}).start();
	}
   	/**
   	 * Opens the mode popup near p (moved 300 pixels left and up); picking an entry sets
   	 * status_setup_tombol and changes the panel hint and background.
   	 */
   	private void show_menu_tombol(Activity context, Point p) {
 		int popupWidth = 420;int popupHeight = 270;
 		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);
 		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
 		list_menu_tombol = new ArrayAdapter<String>(this, R.layout.list);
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
 		int OFFSET_X = -300;int OFFSET_Y = -300;
 		popup.setBackgroundDrawable(new BitmapDrawable());
 		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y
 				+ OFFSET_Y);
 		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View v, final int position,
 					long id) {
 				// The mode is taken from the entry's text, so the entries must match list_tombol
 				// exactly for the button handlers to recognise them.
 				status_setup_tombol=((TextView) v).getText().toString();
 				if(status_setup_tombol.equals(list_tombol[0]))
 				{
 					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk merubah nama tombol");
 					panel_layout.setBackgroundResource(R.drawable.home_background1);}
 				if(status_setup_tombol.equals(list_tombol[1]))
 				{
 					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk merubah tipe tombol");
 					panel_layout.setBackgroundResource(R.drawable.home_background1);}
 				if(status_setup_tombol.equals(list_tombol[2])){
 					info_setup_tombol.setText("Silahkan tekan tombol diatas untuk mengontrol "+alias_mac_runing);
 					panel_layout.setBackgroundResource(R.drawable.home_background);
 				}
 				
 				popup.dismiss();
 			}
 		});
	}
	/**
	 * Popup for a selected device slot, placed 100 pixels right of and below its position; only
	 * the entry equal to list_tombol_list[1] starts an action.
	 */
	private void show_menu_list(Activity context, Point p) {
		int popupWidth = 300;int popupHeight = 200;
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
		list_menu_tombol = new ArrayAdapter<String>(this, R.layout.list);
		list_data = (ListView) layout.findViewById(R.id.listView1);
		list_data.setAdapter(list_menu_tombol);
		list_menu_tombol.clear();
		for(int d=0;d<list_tombol_list.length;d++)list_menu_tombol.add(list_tombol_list[d]);
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);
		popup.setFocusable(true);
		int OFFSET_X = 100;int OFFSET_Y = 100;
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y+ OFFSET_Y);
		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position,long id) {
				String dtx=((TextView) v).getText().toString();
				if(dtx.equals(list_tombol_list[1]))hapus_device();
				popup.dismiss();
			}
		});
	}
   	/**
   	 * Asks for confirmation and then sends a delete request for the current device; a reply
   	 * containing "hapus device" triggers a list refresh. It always returns true.
   	 */
   	boolean hapus_device(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("Hapus device")
		.setMessage("Apakah anda yakin akan menghapus "+alias_mac_runing)
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	hubungi_server_with_dialog(server+"dell_device_by_user.php?u="+username+"&m="+mac_runing+"&i="+dev_id);
			}
		})
		.setNegativeButton("Tidak", null)
		.create();
		dialog.show();
		return true;
	}
  	/**
  	 * Rebuilds the device slots: all ten are first hidden and shrunk to width 5, then ids and
  	 * aliases, split on '#', fill slots in order. For example ids "A#B" with aliases "x_1#y" show
  	 * two slots, "x 1" and "y".
  	 */
  	void tambah_list_device(String id_mace,String nma_aliase){
		// Underscores in aliases become spaces, so slot text is the display form; long-press
		// matching against alias_mac_runing compares this same text.
		String s=nma_aliase.replace("_", " ");
		for(int c=0;c<10;c++){
			bt_list[c].setWidth(1);bt_list[c].setVisibility(View.INVISIBLE);
			bt_list[c].getLayoutParams().width=5;
			bt_list[c].setText("");
			bt_list[c].setBackgroundResource(R.drawable.devlist_off);
		}
		// Expects at most ten ids, with at least as many aliases as ids.
		if(id_mace.contains("#")){
			ar_id_mac=id_mace.split("#");
			String[] ar_nma_alias=s.split("#");
			for(int c=0;c<ar_id_mac.length;c++){
				bt_list[c].getLayoutParams().width=240;
				bt_list[c].setVisibility(View.VISIBLE);
				bt_list[c].setText(ar_nma_alias[c]);
			}
		}else{
			// A lone id gets a trailing '#' so split yields a one-element array, since Java's
			// split drops trailing empty strings.
			id_mace +="#";
			ar_id_mac=id_mace.split("#");
			bt_list[0].getLayoutParams().width=240;
			bt_list[0].setVisibility(View.VISIBLE);
			bt_list[0].setText(s);
		}
	}
	/**
	 * Main menu popup, placed 100 pixels right of and below p2; each action is chosen by comparing
	 * the tapped text with list_menu.
	 */
	private void show_menu(Activity context, Point p) {
		int popupWidth = 350;int popupHeight = 450;
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.menu_tombol, viewGroup);
		list_menu_tombol = new ArrayAdapter<String>(this, R.layout.list);
		list_data = (ListView) layout.findViewById(R.id.listView1);
		list_data.setAdapter(list_menu_tombol);
		list_menu_tombol.clear();
		for(int x=0;x<list_menu.length;x++){
			list_menu_tombol.add(list_menu[x]);
		}
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);
		popup.setFocusable(true);
		int OFFSET_X = 100;int OFFSET_Y = 100;
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position,long id) {
				pilih_menu=((TextView) v).getText().toString();
				if(pilih_menu.equals(list_menu[0]))tambahkan_device();
				// Logout sends the logout request, saves auto_login "no" to the user file, then
				// opens login_akun and finishes this screen.
				if(pilih_menu.equals(list_menu[2])){
					cek_inersial();
					hubungi_server_with_dialog(server+"logout_user.php?u="+username+"&p="+password+"&i="+dev_id);
					auto_login="no";
					writeToFile(file_user);
					Intent i = new Intent(control_online.this,login_akun.class);
					startActivity(i);
					finish();
				}
				if(pilih_menu.equals(list_menu[1]))hubungi_server_with_dialog(server+"cek_macdevice_user.php?u="+username+"&i="+dev_id);
				if(pilih_menu.equals(list_menu[3])){
					Intent i=new Intent(control_online.this,Contactus.class);
					startActivity(i);
				}
				if(pilih_menu.equals(list_menu[4]))close();
				popup.dismiss();
			}
		});
	}
	/**
	 * Saves three lines: username, password and auto_login, replacing the whole file.
	 */
	void writeToFile(String FILENAME) {
	    String data =username+"\n"+password+"\n"+auto_login;
	    try {
	        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(FILENAME, MODE_PRIVATE));
	        outputStreamWriter.write(data);
	        outputStreamWriter.close();
	    }
	    catch (IOException e) {
	        Toast.makeText(getApplicationContext(),"Seting failed", Toast.LENGTH_SHORT).show();
	    } 
	}
	public void bt_add_device(View v){tambahkan_device();}
   	/**
   	 * After confirmation, opens a file chooser that starts at a folder on external storage; the
   	 * pick returns to onActivityResult under FILE_SELECT_CODE. If no app can handle the chooser,
   	 * nothing happens.
   	 */
   	boolean tambahkan_device(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("Tambahkan device baru")
		.setMessage("Silahkan tambahkan device yang sudah anda simpan")
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath()+"/Acmetech_online" +File.separator);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setDataAndType(uri, "file/*");
               	intent.addCategory(Intent.CATEGORY_OPENABLE);
            	try {// Start the Intent
            		startActivityForResult(Intent.createChooser(intent,"Select a File to Upload"),FILE_SELECT_CODE);
            	} catch (ActivityNotFoundException ex) {
            	}
			}
		})
		.setNegativeButton("Batal", null)
		.create();
		dialog.show();
		return true;
	}
	@Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ){
        switch ( requestCode ){
            case FILE_SELECT_CODE:
                // Only a successful pick is handled; a cancelled chooser just falls through to the
                // superclass.
                if ( resultCode == RESULT_OK ){
                    Uri uri = data.getData();/* Get the URI and the String representation of it */
					try {
					    String myData = "";
					    InputStream fis = getContentResolver().openInputStream(uri);
					    DataInputStream in = new DataInputStream(fis);
					    BufferedReader br = new BufferedReader(new InputStreamReader(in));
					    String strLine;
					    while ((strLine = br.readLine()) != null) {
					        myData = myData + strLine+"\n";
					    }
					    in.close();
					    // The device id is the file's first line with "ID " removed; for example
					    // "ID 12AB" becomes "12AB". A reply of "success to add device" then
					    // refreshes the list.
					    String mace=myData.split("\n")[0].replace("ID ", "");
					    hubungi_server_with_dialog(server+"add_macdevice_user.php?u="+username+"&m="+mace+"&i="+dev_id);
					} catch (FileNotFoundException e) {
					    Toast.makeText(getApplicationContext(), "baca file error!!!", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
					    Toast.makeText(getApplicationContext(), "baca file error!!!", Toast.LENGTH_SHORT).show();
					}
                }
            break;
        }
        super.onActivityResult ( requestCode, resultCode, data );
    }
	private String getRealPathFromURI(Uri contentUri) {
	    return null;
	}
	/**
	 * Asks for a new name for b[d]; on confirm, the name is saved with a non-null flag, so the
	 * current arrays are written and the panel is redrawn from the file.
	 */
	boolean nama_tombol(final int d){
		final EditText taskEditText = new EditText(this);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("Ganti nama "+b_name[d])
		.setMessage("Silahkan masukan nama yang anda inginkan")
		.setView(taskEditText)
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                b_name[d]=taskEditText.getText().toString();
                write_file_mac(file_mac, "oke");
			}
		})
		.setNegativeButton("Tidak", null)
		.create();
		dialog.show();
		return true;
	}
	/**
	 * The positive button makes b[d] a push_lock switch and the negative button makes it a push_on
	 * button; either choice rewrites the settings file at once.
	 */
	boolean tip_tombol(final int d){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("Ganti tipe "+b_name[d])
		.setMessage("Silahkan pilih tipe tombol yang anda inginkan\n")
		.setPositiveButton("Sakelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				b_tipe[d]="push_lock";
                write_file_mac(file_mac, "oke");
                Toast.makeText(getApplicationContext(), 
					"Anda telah merubah "+b_name[d]+" menjadi 'sakelar'", Toast.LENGTH_SHORT).show();
			}
		})
		.setNegativeButton("Button", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				b_tipe[d]="push_on";
                write_file_mac(file_mac, "oke");
                Toast.makeText(getApplicationContext(), 
					"Anda telah merubah "+b_name[d]+" menjadi 'button'", Toast.LENGTH_SHORT).show();
			}
		})
		.create();
		dialog.show();
		return true;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location = new int[2];
		int[] location2 = new int[2];
		Button button = (Button) findViewById(R.id.button1);
		ImageButton button2 = (ImageButton) findViewById(R.id.imageButton1);
		int[][] location_bt_list = new int[10][2];
		button.getLocationOnScreen(location);
		button2.getLocationOnScreen(location2);
		for(int x=0;x<10;x++){
			if(bt_list[x].getVisibility()==View.VISIBLE){
				bt_list[x].getLocationOnScreen(location_bt_list[x]);
				p_list[x]=new Point();
				p_list[x].x = location_bt_list[x][0];
				p_list[x].y = location_bt_list[x][1];
			}
		}
		p = new Point();
		p.x = location[0];
		p.y = location[1];
		p2 = new Point();
		p2.x = location2[0];
		p2.y = location2[1];
	}
  	/**
  	 * Both answers show the second ad if it is loaded; only "Ya" finishes the screen.
  	 */
  	public void close() {
		new AlertDialog.Builder(this).setMessage("Apakah Anda ingin keluar?")
				.setCancelable(false)
				.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cek_inersial();
						control_online.this.finish();
					}
				})
				.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cek_inersial();
						dialog.cancel();
					}
				}).show();
	}
	/**
	 * Builds the second ad; after it is closed a new request is made, so cek_inersial can show
	 * another one later.
	 */
	void inersial_iklan(String kode){
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(kode);
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoaded()) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
				}
		    }
		});
	}
	/**
	 * Shows the ad when it is loaded and otherwise starts a load; the else branch uses
	 * mInterstitialAd directly, so inersial_iklan must have run first.
	 */
	void cek_inersial(){
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}else{
			if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoaded()) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}
		}
	}
/**
 * Runs each GET off the UI thread and returns the reply text to onPostExecute on the UI thread.
 */
private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
	protected String doInBackground(String... urls) {
		String response = "";
		for (String url : urls) {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				// If the request or the read throws, the exception is only printed and the text
				// read so far, possibly empty, is returned.
				HttpResponse execute = client.execute(httpGet);
				InputStream content = execute.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				String s = "";
				while ((s = buffer.readLine()) != null) {
					// Lines are joined with no separator, so a reply of several lines becomes one
					// string.
					response += s;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client is shut down after every URL, whether or not the request succeeded.
				client.getConnectionManager().shutdown();
			}
		}
		return response;
	}
	protected void onPostExecute(String result) {
		if (dialog_p != null)dialog_p.dismiss();
		// An empty reply becomes "server error", which matches none of the branches below, so it
		// changes nothing on screen.
		if(result.equals(""))result="server error";
		// The branches are tried in order and most use contains, so a reply is handled by the
		// first text it matches.
		if(result.equals("Anda belum memiliki device yang terdaftar, silahkan tambah device")){
			info_list_control.setText("Anda belum memiliki device yang terdaftar, silahkan tambah device");
			// With no registered devices, all ten slots are hidden and cleared the same way
			// tambah_list_device does.
			for(int c=0;c<10;c++){
				bt_list[c].setWidth(1);bt_list[c].setVisibility(View.INVISIBLE);
				bt_list[c].getLayoutParams().width=5;
				bt_list[c].setText("");
				bt_list[c].setBackgroundResource(R.drawable.devlist_off);
			}
		}else{
			if(result.equals("success to add device")){
 				info_list_control.setText("List device");
 				hubungi_server_with_dialog(server+"cek_macdevice_user.php?u="+username+"&i="+dev_id);
			}
			else
			if(result.contains("list device")){
				// Expects a reply of the form "text;ids;aliases", with ids and aliases separated
				// by '#'.
				tambah_list_device(result.split(";")[1], result.split(";")[2]);
			}else
			if(result.contains("device->")){
				// After removing the "server->" and "device->" markers, the reply is "device
				// fields#server fields"; the part after '#' must hold at least ten ';'-separated
				// values.
				result=result.replace("server->", "").replace("device->","");
				String[] ff=(result.split("#")[1]).split(";");
				for(int gg=0;gg<10;gg++){
					server_data_tombol[gg]=ff[gg];
				}
				if(result.split("#")[0].contains(";"))device_data_tombol=result.split("#")[0].split(";");
				// Only push_lock buttons are redrawn from server state: "0" shows on and "1" shows
				// off; push_on images are set only by touch.
				for(int c=0;c<8;c++){
					if(b_tipe[c].equals("push_lock")){
						if(server_data_tombol[c+2].equals("0"))b[c].setBackgroundResource(R.drawable.buttonon);
						if(server_data_tombol[c+2].equals("1"))b[c].setBackgroundResource(R.drawable.buttonoff);
					}
				}
				// Each state reply chains an online-status request without a dialog, answered by
				// the "last online : " branch.
				hubungi_server(server+"cek_online_byuser.php?&u="+username+"&m="+mac_runing+"&i="+dev_id);
			}else 
			if(result.contains("last online : ")){
				// After the prefix is removed, '#' field 1 is the default text and field 2 the
				// elapsed time; a field 2 longer than two characters means the device is shown as
				// offline.
				result=result.replace("last online : ", "");
				String ggw=result.split("#")[1];
				String gc=result.split("#")[2];
				if(gc.length()>2){
					ind_online.setImageResource(R.drawable.red_bt);
					// For a value of 1d2h0m, replacing d, m and h with ';' gives "1;2;0;", which
					// splits into 1, 2 and 0; non-zero parts get units, giving "Terakhir
					// online\n1H2Jm".
					gc=gc.replace("d",";").replace("m",";").replace("h",";");
					String gf="";
						if(!gc.split(";")[0].equals("0"))gf=gc.split(";")[0]+"H";
						if(!gc.split(";")[1].equals("0"))gf=gf+gc.split(";")[1]+"Jm";
						if(!gc.split(";")[2].equals("0"))gf=gf+gc.split(";")[2]+"mnt";
					ggw="Terakhir online\n"+gf;
				}else{
					// A short field 2 shows the green indicator, and field 1 is displayed as is.
					ind_online.setImageResource(R.drawable.green_bt);
				}
				info_online.setText(ggw);
			}else if(result.contains("Failed to add device")){
				Toast.makeText(getApplicationContext(), "gagal menambahkan device, silahkan cek kembali device anda", Toast.LENGTH_SHORT).show();
	 		}else if(result.contains("Invalid device")){
	 			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
	 		}else if(result.contains("hapus device")){
	 			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
	 			hubungi_server_with_dialog(server+"cek_macdevice_user.php?u="+username+"&i="+dev_id);
	 		}
		}
	}
}
}
