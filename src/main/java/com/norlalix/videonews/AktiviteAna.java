/*
 * Hosts one container and swaps three screens into it: the link entry screen, the download history
 * and the help page. gorunenEkran records which one is shown, so the back key, the up button and
 * the history menu item can react. On creation it starts the download service, sets up the
 * optional banner and interstitial ads, and reads the stored media records. The entry screen
 * reports back through a listener. A download request goes to the running service and then
 * switches to history, where a loaded interstitial ad may appear.
 */
package com.norlalix.videonews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlalix.videonews.servisler.ServisIndirici;
import com.norlalix.videonews.siniflar.FragmentGecmis;
import com.norlalix.videonews.siniflar.TMedyaItem;
import com.norlalix.videonews.siniflar.verierisimi.VtMediaBrowser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AktiviteAna  extends AppCompatActivity {
	
	/**
	 * Screen codes held in gorunenEkran; the entry screen also receives its code as an argument
	 * under ARG_FORM_NUMARASI.
	 */
	public static final int EKRAN_GIRIS	= 0;
	public static final int EKRAN_GECMIS 	= 1;
	public static final int EKRAN_YARDIM 	= 2;
	
	public static final String ARG_FORM_NUMARASI = "form_numarasi";
    private int gorunenEkran=EKRAN_GIRIS;

	private Menu anaMenu=null;
	private LinearLayout panelReklam=null;
	private AdView admobAdView;
	private InterstitialAd mInterstitialAd;

	/**
	 * The entry fragment now shown, kept so onResume can hand it the launching intent; it is
	 * cleared when the history screen attaches.
	 */
	private EkranGiris aktifGirisEkrani=null;
	private Intent gelenIntent;
	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper, and the ad loads scheduled through it run there.
	 */
	private Handler handlerGecis=new Handler();


    private void reklamKontrolu(){
    	// Ads are set up only when the global flag is on; with hangiReklam other than 1 no banner
    	// is added, but the interstitial is still prepared.
    	if(Uygulama.ReklamGosterilsin){
    		panelReklam=(LinearLayout) findViewById(R.id.panelReklam);
    		panelReklam.setOrientation(LinearLayout.VERTICAL);
    		panelReklam.setVisibility(View.VISIBLE);
    		
    		switch(Uygulama.hangiReklam){
    			case 1:
    				admobReklam();
    				break;
    		}

			gecisReklaminiHazirla();
    	}
    }
    
    private void admobReklam(){
		admobAdView= new AdView(this);
    	panelReklam.addView(admobAdView);
    	admobAdView.setAdSize(AdSize.SMART_BANNER);
		admobAdView.setAdUnitId(Uygulama.Reklam_Admob_AnaSayfa);

		AdRequest.Builder builder = new AdRequest.Builder();
		admobAdView.loadAd(builder.build());

    }


	private void gecisReklaminiGoster(boolean zorla){

		// Only an ad that has finished loading is shown; otherwise the call does nothing, and no
		// ad is queued to appear later.
		if(mInterstitialAd!=null && mInterstitialAd.isLoaded()){
			mInterstitialAd.show();

		}
	}
	private void gecisReklaminiHazirla(){
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(Uygulama.Reklam_Admob_Gecis);
		// The first ad is requested right away and each close requests the next one, so a fresh ad
		// starts loading after every display.
		yeniGecisReklamiIste();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override public void onAdClosed() {
				yeniGecisReklamiIste();
			}
		});
	}

	// Requests the next interstitial ad after a 3 second delay
	private void yeniGecisReklamiIste(){
		new Thread(new Runnable() {
			public void run() {
				// The thread only schedules the work; the load itself runs on the handler's thread
				// 3000 ms later.
				handlerGecis.postDelayed(new Runnable() {
					@Override
					public void run() {
						AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
						mInterstitialAd.loadAd(adRequest);
					}
				}, 3000);
			}
		}).start();

	}

	@Override
	protected void onPause() {
		// Lifecycle calls reach the banner only when one was created, because admobAdView stays
		// null while ads are off.
		if(admobAdView!=null){
			admobAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume re-reads the launching intent and passes it to the entry screen so a shared
		// link fills the form; nothing is passed once the history screen has attached.
		gelenIntent=getIntent();
		if(aktifGirisEkrani!=null){
			aktifGirisEkrani.LinkiIndir(gelenIntent);
		}

		if(admobAdView!=null){
			admobAdView.resume();
		}
	}


	@Override
	protected void onDestroy() {
		if(admobAdView!=null){
			admobAdView.destroy();
		}

		super.onDestroy();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Started first because medyaIndir later does nothing unless this service reports that it
        // is open.
        Uygulama.IndirmeServisiniAc(getApplicationContext());
		setContentView(R.layout.aktivite_ana);
		reklamKontrolu();


		// A fresh instance has EKRAN_GIRIS here, so the entry screen is shown; EKRAN_YARDIM has no
		// case.
		switch(gorunenEkran){
			case EKRAN_GIRIS:
				girisFormunuGoster();
				break;

			case EKRAN_GECMIS:
				gecmisFormunuGoster();
				break;
		}

		gecmisiOku();

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Menu visibility follows each fragment attach, since the screen code is set before the
		// transaction that attaches the new fragment.
		ekranaGoreMenu();
	}
	
	private void ekranaGoreMenu(){
		// Before onCreateOptionsMenu has run there is no menu and nothing changes; the help screen
		// leaves the history item as it was.
		if(anaMenu!=null){
			switch(gorunenEkran){
				case EKRAN_GIRIS:
					MenuItem miGecmis= anaMenu.findItem(R.id.action_gecmis);
					if(miGecmis!=null){
						miGecmis.setVisible(true);
					}
					break;
									
				case EKRAN_GECMIS:
					// Dropping the entry fragment stops onResume from passing intents to a screen
					// that has been replaced.
					aktifGirisEkrani=null;
					miGecmis= anaMenu.findItem(R.id.action_gecmis);
					if(miGecmis!=null){
						miGecmis.setVisible(false);
					}
					
					break;
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back leaves the activity only from the entry screen; from history or help it rebuilds
		// the entry screen instead.
		if(gorunenEkran==EKRAN_GIRIS){
			super.onBackPressed();
		}else{
			girisFormunuGoster();
		}
	}

	/**
	 * Entry screen bar: app name as the title and no up arrow.
	 */
	private void actionBarGiris(){
		ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
        	actionBar.setDisplayShowTitleEnabled(true);
        	actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setTitle(getString(R.string.app_name));
        }
	}
	
	/**
	 * Sub-screen bar with an up arrow, whose click arrives in onOptionsItemSelected as
	 * android.R.id.home.
	 */
	private void actionBarGeri(String baslik){
		ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
			actionBar.setDisplayShowTitleEnabled(true);
        	actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(baslik);
        }
	}


	
	private void girisFormunuGoster(){
		gorunenEkran=EKRAN_GIRIS;        	
    	actionBarGiris();
        FragmentManager fragmentManager = getSupportFragmentManager();       
        Bundle args = new Bundle();
        args.putInt(ARG_FORM_NUMARASI, gorunenEkran);

        // A new entry fragment is built on each visit, so its fields start empty and the listener
        // is wired again every time.
        EkranGiris ekranGirisFragment =new EkranGiris();
        aktifGirisEkrani=ekranGirisFragment;
        ekranGirisFragment.setArguments(args);
		ekranGirisFragment.setEkranDuyurucu(new EkranGiris.IEkranGirisDinleyici() {
			@Override
			public void onGecmisiGoster() {
				gecmisFormunuGoster();
			}

			@Override
			public void onYardimiGoster() {
				yardimFormunuGoster();
			}

			@Override
			public void onBunuIndir(TMedyaItem medyaItem) {
				medyaIndir(medyaItem);
			}
		});

        FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction();
        // replace removes whichever screen was in the container before.
        fragmentTransaction.replace(R.id.container, ekranGirisFragment,EkranGiris.class.getName());
        fragmentTransaction.commit();
	}


	private void gecmisFormunuGoster(){
		gorunenEkran=EKRAN_GECMIS;
		actionBarGeri(getString(R.string.action_downloads));
        FragmentManager fragmentManager = getSupportFragmentManager();       
        Bundle args = new Bundle();
        args.putInt(ARG_FORM_NUMARASI, gorunenEkran);

		FragmentGecmis ekranGecmis =new FragmentGecmis();

        FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ekranGecmis,FragmentGecmis.class.getName());
        fragmentTransaction.commit();
		// The interstitial is offered on every switch to history, including the one that follows a
		// download request.
		gecisReklaminiGoster(false);
	}

	private void yardimFormunuGoster(){
		gorunenEkran=EKRAN_YARDIM;
		actionBarGeri(getString(R.string.lbl_help));
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle args = new Bundle();
		args.putInt(ARG_FORM_NUMARASI, gorunenEkran);

		EkranYardim ekranYardim =new EkranYardim();

		FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, ekranYardim,EkranYardim.class.getName());
		fragmentTransaction.commit();
	}

	private void gecmisiOku(){
		VtMediaBrowser medyaBrowser=new VtMediaBrowser(getApplicationContext());
		// Opens the store, reads every record and closes it again; any exception is swallowed so
		// startup goes on.
		try{
			medyaBrowser.Ac();
			medyaBrowser.TumKayitlar();
			medyaBrowser.Kapat();
		}catch (Exception ex){

		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so ekranaGoreMenu can toggle the history item on later fragment attaches.
		this.anaMenu=menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.aktivite_ana, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch(id){
			case R.id.action_gecmis:
				gecmisFormunuGoster();
				break;
			// The up arrow enabled by actionBarGeri leads back to the entry screen.
			case android.R.id.home:
				girisFormunuGoster();
				break;
		}
		return(super.onOptionsItemSelected(item));
	}
	
	private void medyaIndir(TMedyaItem medyaItem){
		// If the service is not open, the request is dropped without a message and the screen
		// stays as it is.
		if(ServisIndirici.AcikMi()){
			// The type is the extension picked by the entry screen, and the target is the folder
			// name that Uygulama creates under external storage.
			ServisIndirici.Ornek.MedyaItemIndir(medyaItem, medyaItem.MedyaTuru, Uygulama.AnaKlasor);
			gosterVeIndirmeyeGec();
		}
	}
	
	private void gosterVeIndirmeyeGec(){
		Toast.makeText(getApplicationContext(), getString(R.string.lbl_download_downloading), Toast.LENGTH_LONG).show();
		gecmisFormunuGoster();
	}
}
