/*
 * Drives TIndirici against Robolectric's shadowed DownloadManager, with the test playing the
 * system's part. Ekle queues a file and stores the manager's id in DownloadId. A test then sets
 * that request's status on the shadow and broadcasts ACTION_DOWNLOAD_COMPLETE with the id. The
 * listening started by DinlemeyeBasla then updates the file's Durum and calls the listener, whose
 * arguments are collected in sonuclar.
 */
package com.norlalix.videonews.siniflar;

import static com.norlalix.videonews.TestSunucusu.bekle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The system's part is played here: the status is set on DownloadManager and the broadcast sent. */
@RunWith(RobolectricTestRunner.class)
public class TIndiriciTest {

	private Context context;
	private TIndirici indirici;
	private final List<Object[]> sonuclar = new ArrayList<Object[]>();

	@Before
	public void hazirla() throws Exception {
		// The list is static, as in a process of its own; DownloadManager's ids start again each test.
		Field liste = TIndirici.class.getDeclaredField("indirmeListesi");
		// get(null) only works while the field stays static, and renaming it makes
		// getDeclaredField throw, so every test fails in setup.
		liste.setAccessible(true);
		((List<?>) liste.get(null)).clear();
		context = RuntimeEnvironment.getApplication();
		indirici = new TIndirici(context);
		// Each announcement is stored as its three arguments in call order: source, file, local
		// URI.
		indirici.setDuyurucu((kaynak, dosya, dosyalocalUri) -> sonuclar.add(new Object[] {kaynak, dosya, dosyalocalUri}));
		indirici.DinlemeyeBasla();
	}

	private TInecekDosya ekle(String etiket) {
		TInecekDosya dosya = new TInecekDosya();
		dosya.Etiket = etiket;
		dosya.Uzanti = "mp4";
		dosya.KaynakAdres = "http://127.0.0.1/" + etiket + ".mp4";
		dosya.setHedefKlasor(Environment.DIRECTORY_DOWNLOADS);
		indirici.Ekle(dosya);
		return dosya;
	}

	private ShadowDownloadManager.ShadowRequest istek(TInecekDosya dosya) {
		ShadowDownloadManager yonetici = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		// This is only valid after Ekle, because the request is looked up by the DownloadId that
		// Ekle stored.
		return shadowOf(yonetici.getRequest(dosya.DownloadId));
	}

	private Object[] tamamla(TInecekDosya dosya, int durum) {
		istek(dosya).setStatus(durum);
		// Earlier announcements are cleared before broadcasting, so sonuclar.get(0) is the one
		// this broadcast caused.
		sonuclar.clear();
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, dosya.DownloadId));
		bekle(() -> !sonuclar.isEmpty());
		return sonuclar.get(0);
	}

	@Test
	public void eklenenDosyaSirayaGirerVeTamamlanincaDuyurulur() {
		TInecekDosya dosya = ekle("klip");
		assertEquals(TInecekDosya.INME_BASLADI, dosya.Durum);
		assertEquals("klip", istek(dosya).getTitle().toString());
		// The destination is the downloads folder plus Etiket and Uzanti, here "klip" and "mp4".
		assertTrue(istek(dosya).getDestination().getPath().endsWith("/Download/klip.mp4"));

		Object[] sonuc = tamamla(dosya, DownloadManager.STATUS_SUCCESSFUL);
		assertSame(indirici, sonuc[0]);
		assertSame(dosya, sonuc[1]);
		assertEquals(TInecekDosya.INME_TAMAMLANDI, dosya.Durum);
		// The third argument equals the request's destination URI as a string.
		assertEquals(istek(dosya).getDestination().toString(), sonuc[2]);
	}

	@Test
	public void basarisizDuraklamisVeBilinmeyenTamamlanamadiOlur() {
		// The loop covers paused, failed, and 99, which matches no DownloadManager status
		// constant; each must end as INME_TAMAMLANAMADI.
		for (int durum : new int[] {DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_FAILED, 99}) {
			TInecekDosya dosya = ekle("durum" + durum);
			tamamla(dosya, durum);
			assertEquals(TInecekDosya.INME_TAMAMLANAMADI, dosya.Durum);
		}
	}

	@Test
	public void adressizDosyaHemenBosDuyurulur() {
		TInecekDosya dosya = new TInecekDosya();
		indirici.Ekle(dosya);
		// The size is checked without waiting, so a file with no address must be announced
		// synchronously inside Ekle, with null file and null URI.
		assertEquals(1, sonuclar.size());
		assertNull(sonuclar.get(0)[1]);
		assertNull(sonuclar.get(0)[2]);
	}

	@Test
	public void dinlemeyiDurdurunceDuyurmaz() {
		TInecekDosya dosya = ekle("sessiz");
		// The status is already successful, so stopped listening is the only thing that can
		// prevent the announcement.
		istek(dosya).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		indirici.DinlemeyiDurdur();
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, dosya.DownloadId));
		// Runs the pending main-looper work, so any delivery would have happened before the
		// assertions below.
		ShadowLooper.idleMainLooper();
		assertTrue(sonuclar.isEmpty());
		assertEquals(TInecekDosya.INME_BASLADI, dosya.Durum);
	}
}
