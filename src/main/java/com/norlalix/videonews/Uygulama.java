/*
 * Application class that holds static settings shared by the screens: ad choice and unit ids, the
 * search page, and the download folder name. At startup it creates that folder under the external
 * storage root, and IndirmeServisiniAc starts the download service when no instance exists.
 */
package com.norlalix.videonews;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norlalix.videonews.servisler.ServisIndirici;

import java.io.File;

public class Uygulama extends Application{

	/**
	 * 1 selects the AdMob banner in AktiviteAna; any other value adds no banner.
	 */
	public static int hangiReklam=1;

	public static boolean ReklamGosterilsin=true;

	public static String GenelAramaLinki="http://www.google.com/";

	public static String Reklam_Admob_AnaSayfa="YOUR_ADMOB_BANNER_UNIT_ID";
	public static String Reklam_Admob_Gecis="YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	public static String Reklam_Amazon="YOUR_AMAZON_APP_KEY";

	/**
	 * Created under external storage at startup and passed to the download service as the target.
	 */
	public static String AnaKlasor="DownloadAll";

	private static Context anaContext=null;


	@Override
	public void onCreate() {
		super.onCreate();
		klasoruOlustur();
	}

	private File getBazKlasor(){
		return Environment.getExternalStorageDirectory();
	}

	private void klasoruOlustur(){
		File anaKlasor=new File(getBazKlasor(),AnaKlasor);
		// mkdirs also creates missing parent folders; an existing folder is left alone.
		if(!anaKlasor.exists()){
			anaKlasor.mkdirs();
		}
	}

	public static void IndirmeServisiniAc(Context context){
		// Only the first context passed in is kept.
		if(anaContext==null){
			anaContext=context;
		}
		// Starts the service only while no instance exists, so repeated calls do nothing once it
		// is running.
		if(ServisIndirici.Ornek==null){
			Intent baglantiIntent = new Intent(context, ServisIndirici.class);
			context.startService(baglantiIntent);
		}

	}
}
