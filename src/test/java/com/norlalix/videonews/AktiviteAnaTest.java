package com.norlalix.videonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.norlalix.videonews.servisler.ServisIndirici;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AktiviteAnaTest {

	private AktiviteAna baslat() {
		ActivityController<AktiviteAna> kontrol = Robolectric.buildActivity(AktiviteAna.class, new Intent(Intent.ACTION_MAIN)).setup();
		kontrol.visible();
		ShadowLooper.idleMainLooper();
		return kontrol.get();
	}

	@Test
	public void uygulamaAcilirVeGirisEkraniniGosterir() {
		AktiviteAna aktivite = baslat();

		assertTrue(new File(Environment.getExternalStorageDirectory(), "DownloadAll").isDirectory());
		Intent servis = shadowOf(aktivite.getApplication()).getNextStartedService();
		assertEquals(ServisIndirici.class.getName(), servis.getComponent().getClassName());
		LinearLayout panelReklam = (LinearLayout) aktivite.findViewById(R.id.panelReklam);
		assertTrue(panelReklam.getChildAt(0) instanceof AdView);

		View giris = aktivite.getSupportFragmentManager().findFragmentByTag(EkranGiris.class.getName()).getView();
		assertNotNull(giris);
		assertTrue(giris.getHeight() > 0);
		assertEquals(aktivite.getString(R.string.app_name), aktivite.getSupportActionBar().getTitle());
	}

	@Test
	public void yardimTusuUcSayfaliYardimiAcar() {
		AktiviteAna aktivite = baslat();
		aktivite.findViewById(R.id.tushelp).performClick();
		ShadowLooper.idleMainLooper();

		EkranYardim yardim = (EkranYardim) aktivite.getSupportFragmentManager().findFragmentByTag(EkranYardim.class.getName());
		ViewPager sayfalar = (ViewPager) yardim.getView().findViewById(R.id.pagerYardim);
		assertEquals(3, sayfalar.getAdapter().getCount());
		assertEquals(aktivite.getString(R.string.lbl_help), aktivite.getSupportActionBar().getTitle());
	}
}
