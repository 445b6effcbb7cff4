/*
 * Runs a contact form that validates three text fields and passes a composed message to an email
 * app picked from a chooser. Connectivity is sampled once in onCreate and reused by sendmail.
 * onCreate also loads a banner ad and two interstitial ads. One interstitial shows as soon as it
 * loads; the other is created by inersial_iklan before cek_inersial uses it. When the chooser
 * returns, a confirmation dialog clears the form.
 */
package com.ixbevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Contactus extends Activity {
	ConnectionDetector _cd;
	Boolean _isInternetPresent = false;
	EditText nm,em,msg;
		  private InterstitialAd mInterstitialAd;
		  private InterstitialAd interstitial ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactuss);
		_cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is read only here, so sendmail never sees a later change while this
		// activity lives.
		_isInternetPresent = _cd.isConnectingToInternet();//fungsi untuk pengecekan koneksi ke internet
		interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId("wifi banner");
	    // Initiate a generic request to load it with an ad
	    AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    interstitial.loadAd(adRequest);
    	interstitial.setAdListener(new AdListener() {
	      public void onAdLoaded() {
	        if (interstitial.isLoaded()) {
	          interstitial.show();
	        }
	      }
    	});
		nm = (EditText)findViewById(R.id.editText1);
		em = (EditText)findViewById(R.id.editText2);
		msg = (EditText)findViewById(R.id.editText3);
		// Order matters: cek_inersial reads mInterstitialAd, and this call is what creates it.
		inersial_iklan("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		cek_inersial();
	}
	void inersial_iklan(String kode){
    	   mInterstitialAd = new InterstitialAd(this);
           mInterstitialAd.setAdUnitId(kode);
           mInterstitialAd.setAdListener(new AdListener() {
               // After the user closes the ad, a new request starts so a later cek_inersial call
               // can find one already loaded.
               public void onAdClosed() {
                   if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoaded()) { /* load another intertitial */
                     AdRequest adRequest = new AdRequest.Builder().build();
                   mInterstitialAd.loadAd(adRequest);
                   }
               }
           });

       
    }
    void cek_inersial() {
        // Shows the ad if it is loaded, otherwise requests one; at its first call from onCreate
        // the ad is new, so it only requests.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {mInterstitialAd.show();}else if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoaded()) { /* load another intertitial */
	     AdRequest adRequest = new AdRequest.Builder().build();
	     mInterstitialAd.loadAd(adRequest);
        }
       }
	public void sendmail(View v){
		String nmt=nm.getText().toString();
		String emt=em.getText().toString();
		String msgt=msg.getText().toString();
		// Checks run in order and stop at the first failure, clearing only that field; e.g. a name
		// of "A" (length 1) is rejected while "Al" passes.
		if(nmt.length() <=1){Toast.makeText(getApplicationContext(), "Please input your name correctly", Toast.LENGTH_SHORT).show();nm.setText("");}
		else if(emt.length() <=5 || !emt.contains("@")){Toast.makeText(getApplicationContext(), "Please input valid email", Toast.LENGTH_SHORT).show();em.setText("");}
		else if(msgt.length() <=3){Toast.makeText(getApplicationContext(), "Please input valid message", Toast.LENGTH_SHORT).show();msg.setText("");}
		else if(_isInternetPresent){
			
			// Fields are joined with br tags and passed through Html.fromHtml, so the mail text
			// gets line breaks instead of literal tags.
			String body = "Name : "+nmt+"<br>Email :"+
						emt+"<br>Message :"+ msgt ;
	
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Home online");
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			// The message/rfc822 type steers the chooser toward email apps.
			emailIntent.setType("message/rfc822");
			startActivityForResult(Intent.createChooser(emailIntent, "Hubungi Acme Home"), 1);
			}else Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs for any request and result code, including a cancelled chooser, because neither value
	 * is checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		new AlertDialog.Builder(this)
        .setMessage("Your requested has been sent\nThank You")
        .setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// The form is cleared only when the user taps Ok, since the dialog cannot be
                	// dismissed another way.
                	nm.setText("");em.setText("");msg.setText("");
                	dialog.cancel();
                }})
        .show();
		
	}
}
