/*
 * Robolectric tests of how AktiviteAna starts and moves between screens. Each test builds a fresh
 * activity through baslat, then taps entry-screen buttons, menu items, home or back. It then
 * checks which fragment sits in R.id.container, the action bar title, and whether the history menu
 * item shows. Start-up side effects are checked as well: the DownloadAll folder on external
 * storage, the ServisIndirici start and the AdView in the ad panel.
 */
package com.norlalix.videonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.norlalix.videonews.servisler.ServisIndirici;
import com.norlalix.videonews.siniflar.FragmentGecmis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AktiviteAnaTest {

	/**
	 * setup() drives the activity to resumed; idling the main looper then lets posted work, such
	 * as the first fragment transaction, finish before any view is read.
	 */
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
		// A height above zero shows the entry fragment was laid out, not only inflated.
		assertTrue(giris.getHeight() > 0);
		assertEquals(aktivite.getString(R.string.app_name), aktivite.getSupportActionBar().getTitle());
	}

	@Test
	public void yardimTusuUcSayfaliYardimiAcar() {
		AktiviteAna aktivite = baslat();
		aktivite.findViewById(R.id.tushelp).performClick();
		// Fragment commits from the click are posted, so the looper is idled before the help
		// fragment is looked up by its tag.
		ShadowLooper.idleMainLooper();

		EkranYardim yardim = (EkranYardim) aktivite.getSupportFragmentManager().findFragmentByTag(EkranYardim.class.getName());
		ViewPager sayfalar = (ViewPager) yardim.getView().findViewById(R.id.pagerYardim);
		assertEquals(3, sayfalar.getAdapter().getCount());
		assertEquals(aktivite.getString(R.string.lbl_help), aktivite.getSupportActionBar().getTitle());
	}

	/**
	 * Depth-first search of the view tree for the first Toolbar, or null if there is none; the
	 * tests read the menu items from it.
	 */
	private static Toolbar aracCubugu(View kok) {
		if (kok instanceof Toolbar) return (Toolbar) kok;
		if (kok instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) kok).getChildCount(); i++) {
				Toolbar bulunan = aracCubugu(((ViewGroup) kok).getChildAt(i));
				if (bulunan != null) return bulunan;
			}
		}
		return null;
	}

	private static boolean gecmisOgesiGorunur(AktiviteAna aktivite) {
		return aracCubugu(aktivite.getWindow().getDecorView()).getMenu().findItem(R.id.action_gecmis).isVisible();
	}

	/**
	 * Flushes pending transactions and posted work first, so the fragment returned is the one
	 * after the last click or back press.
	 */
	private static Object gorunenEkran(AktiviteAna aktivite) {
		aktivite.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return aktivite.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void gezinmeEkranlarArasindaGecer() {
		AktiviteAna aktivite = baslat();
		aktivite.findViewById(R.id.tushistory).performClick();
		assertTrue(gorunenEkran(aktivite) instanceof FragmentGecmis);
		assertEquals(aktivite.getString(R.string.action_downloads), aktivite.getSupportActionBar().getTitle());
		assertFalse(gecmisOgesiGorunur(aktivite));

		// Back pops the history screen, and on the entry screen the history item shows again.
		aktivite.onBackPressed();
		assertTrue(gorunenEkran(aktivite) instanceof EkranGiris);
		assertTrue(gecmisOgesiGorunur(aktivite));

		aracCubugu(aktivite.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.action_gecmis, 0);
		assertTrue(gorunenEkran(aktivite) instanceof FragmentGecmis);
		// The up button arrives as a menu item with android.R.id.home, as the action bar would
		// send it.
		aktivite.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(gorunenEkran(aktivite) instanceof EkranGiris);
		assertEquals(aktivite.getString(R.string.app_name), aktivite.getSupportActionBar().getTitle());

		aktivite.findViewById(R.id.tushelp).performClick();
		assertTrue(gorunenEkran(aktivite) instanceof EkranYardim);
		aktivite.onBackPressed();
		assertTrue(gorunenEkran(aktivite) instanceof EkranGiris);
		assertFalse(aktivite.isFinishing());
		// Only the entry screen is left, so this back press finishes the activity instead of
		// popping a fragment.
		aktivite.onBackPressed();
		assertTrue(aktivite.isFinishing());
	}

	@Test
	public void gozatAramaSayfasiniAcar() {
		AktiviteAna aktivite = baslat();
		aktivite.findViewById(R.id.tusbrowse).performClick();
		// Robolectric records started activities instead of launching them, so the intent is read
		// back here.
		Intent acilan = shadowOf(aktivite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, acilan.getAction());
		assertEquals(Uygulama.GenelAramaLinki, acilan.getDataString());
	}
}
