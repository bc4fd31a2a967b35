/*
 * Tests the entry screen inside AktiviteAna. A link typed and confirmed with Enter, links the
 * Download button refuses, and links arriving as VIEW intents with a MIME type are each checked
 * through the EditTexts, panel visibility and the stored history. The suggested file name is
 * checked against a year_month_day_hour stamp that the test builds the same way.
 */
package com.norlalix.videonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The entry screen: a typed link, the Download button's check, and a shared link. */
@RunWith(RobolectricTestRunner.class)
public class EkranGirisTest {

	private static AktiviteAna baslat(Intent intent) {
		AktiviteAna aktivite = Robolectric.buildActivity(AktiviteAna.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return aktivite;
	}

	private static String metin(AktiviteAna aktivite, int id) {
		return ((EditText) aktivite.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the private sonUzanti field of the entry fragment, found by its class-name tag,
	 * because the chosen extension is shown in no view.
	 */
	private static String uzanti(AktiviteAna aktivite) throws Exception {
		Field alan = EkranGiris.class.getDeclaredField("sonUzanti");
		alan.setAccessible(true);
		return (String) alan.get(aktivite.getSupportFragmentManager().findFragmentByTag(EkranGiris.class.getName()));
	}

	/**
	 * Calendar.MONTH counts from zero, hence the +1; there is no zero padding, and the hour is
	 * 24-hour, so hour 18 stays 18 and does not become 6.
	 */
	private static String saatAdi() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void yazilanLinkEnterIleAdVeUzantiAlir() throws Exception {
		AktiviteAna aktivite = baslat(new Intent(Intent.ACTION_MAIN));
		assertEquals(View.GONE, aktivite.findViewById(R.id.panelDosyaAdi).getVisibility());
		EditText txtLink = (EditText) aktivite.findViewById(R.id.txtLink);
		txtLink.setText("http://127.0.0.1/ses.ogg");
		// An afternoon hour here, where the 12-hour clock would differ from the 24-hour one.
		TimeZone yerel = TimeZone.getDefault();
		int utcSaat = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Offset is 18 minus the current UTC hour, in milliseconds: at UTC hour 9 it is +9 hours,
		// and at UTC hour 20 it is -2 hours, so local time reads hour 18 either way.
		TimeZone.setDefault(new SimpleTimeZone((18 - utcSaat) * 3600000, "ogleden_sonra"));
		// Stamps are taken on both sides of the Enter key, so the check still passes if the hour
		// rolls over in between.
		String once = saatAdi();
		txtLink.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String sonra = saatAdi();
		// The zone is restored before the asserts, so a failing assert cannot leave it changed for
		// later tests.
		TimeZone.setDefault(yerel);

		assertEquals(View.VISIBLE, aktivite.findViewById(R.id.panelDosyaAdi).getVisibility());
		assertEquals(View.GONE, aktivite.findViewById(R.id.panelYardimci).getVisibility());
		String ad = metin(aktivite, R.id.txtDosyaAdi);
		assertTrue(ad, ad.startsWith(once) || ad.startsWith(sonra));
		assertEquals("ogg", uzanti(aktivite));
	}

	@Test
	public void gecersizLinkUyarirVeIndirmez() {
		AktiviteAna aktivite = baslat(new Intent(Intent.ACTION_MAIN));
		for (String link : new String[] {"", "www.example.com/video.mp4"}) {
			// Both an empty field and a link without a scheme must be refused; the toast record is
			// cleared each round, so the second check cannot pass on the first link's toast.
			ShadowToast.reset();
			((EditText) aktivite.findViewById(R.id.txtLink)).setText(link);
			aktivite.findViewById(R.id.tusindir).performClick();
			assertEquals(aktivite.getString(R.string.msg_invalidlink), ShadowToast.getTextOfLatestToast());
		}
		ShadowLooper.idleMainLooper();
		assertTrue(aktivite.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EkranGiris);
		assertTrue(TestSunucusu.kayitlar(aktivite).isEmpty());
	}

	@Test
	public void paylasilanLinkTurunegoreUzantiAlir() throws Exception {
		// Each row holds a link, a MIME type and the expected extension: the link's own extension
		// wins, otherwise audio falls back to mp3, and video or no type falls back to mp4.
		String[][] durumlar = {
				{"http://127.0.0.1/parca.ogg", "audio/*", "ogg"},
				{"http://127.0.0.1/parca", "audio/*", "mp3"},
				{"http://127.0.0.1/film.webm", "video/*", "webm"},
				{"http://127.0.0.1/film", "video/*", "mp4"},
				{"http://127.0.0.1/dosya.mkv", null, "mkv"},
				{"http://127.0.0.1/dosya", null, "mp4"}};
		for (String[] durum : durumlar) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(durum[0]), durum[1]);
			AktiviteAna aktivite = baslat(intent);
			assertEquals(durum[0], metin(aktivite, R.id.txtLink));
			// Only the year is compared, as these cases do not pin the time zone.
			assertTrue(metin(aktivite, R.id.txtDosyaAdi).startsWith(saatAdi().substring(0, 4)));
			assertEquals(durum[0], durum[2], uzanti(aktivite));
			assertEquals(View.VISIBLE, aktivite.findViewById(R.id.panelDosyaAdi).getVisibility());
		}

		Intent resim = new Intent(Intent.ACTION_VIEW);
		resim.setDataAndType(Uri.parse("http://127.0.0.1/resim.png"), "image/png");
		AktiviteAna aktivite = baslat(resim);
		// An image type is not taken: the link field stays empty and the name panel stays hidden.
		assertEquals("", metin(aktivite, R.id.txtLink));
		assertEquals(View.GONE, aktivite.findViewById(R.id.panelDosyaAdi).getVisibility());
	}
}
