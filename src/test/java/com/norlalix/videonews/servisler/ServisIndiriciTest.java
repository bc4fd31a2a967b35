/*
 * Tests ServisIndirici's dictionary downloads without the activity. DictionaryIndir is called
 * through ServisIndirici.Ornek with a TDictionary, an extension and a folder name. Files land
 * under that folder on external storage, named by the entry's name plus the extension. Each test
 * gets a fresh TestSunucusu and a created service, which kapat tears down once the queue is empty.
 */
package com.norlalix.videonews.servisler;

import static com.norlalix.videonews.TestSunucusu.bekle;
import static com.norlalix.videonews.TestSunucusu.durgunBekle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.norlalix.videonews.TestSunucusu;
import com.norlalix.videonews.siniflar.TDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServisIndiriciTest {

	private TestSunucusu sunucu;
	private ServiceController<ServisIndirici> servis;

	@Before
	public void hazirla() throws Exception {
		sunucu = new TestSunucusu();
		servis = Robolectric.buildService(ServisIndirici.class).create();
	}

	@After
	public void kapat() throws Exception {
		sunucu.kapat(servis);
	}

	/**
	 * Expected target: the named file inside the Sozluk folder on external storage.
	 */
	private static File hedef(String ad) {
		return new File(new File(Environment.getExternalStorageDirectory(), "Sozluk"), ad);
	}

	@Test
	public void sozlukAdresiKlasoreAdiylaIner() throws Exception {
		byte[] icerik = TestSunucusu.veri(6000);
		ServisIndirici.Ornek.DictionaryIndir(new TDictionary("kelime", sunucu.sun("/kelime", icerik, false)), "mp3", "Sozluk");
		// Waits for the full length and an empty queue; the last check shows that dictionary
		// downloads add no history row.
		bekle(() -> hedef("kelime.mp3").length() == icerik.length && servis.get().AnaListe().isEmpty());
		assertArrayEquals(icerik, Files.readAllBytes(hedef("kelime.mp3").toPath()));
		assertTrue(TestSunucusu.kayitlar(servis.get()).isEmpty());
	}

	@Test
	public void baskaDosyaSiradaykenDeSirayaGirer() throws Exception {
		byte[] birinci = TestSunucusu.veri(3000);
		byte[] ikinci = TestSunucusu.veri(4000);
		// The first answer is gated, so the second request is queued while the first is still
		// pending; both must arrive complete once the gates open.
		ServisIndirici.Ornek.DictionaryIndir(new TDictionary("bir", sunucu.sun("/bir", birinci, true)), "mp3", "Sozluk");
		ServisIndirici.Ornek.DictionaryIndir(new TDictionary("iki", sunucu.sun("/iki", ikinci, false)), "mp3", "Sozluk");
		sunucu.kapilariAc();
		bekle(() -> hedef("iki.mp3").length() == ikinci.length && servis.get().AnaListe().isEmpty());
		assertArrayEquals(birinci, Files.readAllBytes(hedef("bir.mp3").toPath()));
		assertArrayEquals(ikinci, Files.readAllBytes(hedef("iki.mp3").toPath()));
	}

	@Test
	public void ilerlemeDuyurusuKendiMiktariniTasir() throws Exception {
		ArrayList<Integer> miktarlar = new ArrayList<Integer>();
		servis.get().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				miktarlar.add(intent.getIntExtra(ServisIndirici.IN_OKUNAN_MIKTAR, 0));
			}
		}, new IntentFilter(ServisIndirici.IN_ILERLEME_AKSIYONU));
		byte[] icerik = TestSunucusu.veri(20000);
		// The size before the download marks where this download's entry will appear.
		int biten = servis.get().IslemGorenler().size();
		ServisIndirici.Ornek.DictionaryIndir(new TDictionary("parca", sunucu.sun("/parca", icerik, true)), "mp3", "Sozluk");
		bekle(() -> servis.get().AnaListe().get(0).Durum == 1);
		// The first chunk's and the last chunk's broadcasts both wait in the still main looper.
		sunucu.kapilariAc();
		// Waiting without running the looper leaves every progress broadcast queued until the next
		// bekle delivers them.
		durgunBekle(() -> servis.get().IslemGorenler().size() > biten);
		bekle(() -> miktarlar.contains(icerik.length));
		// Each queued broadcast must keep the amount read when it was sent, so the first, sent
		// after the first chunk, is below the total.
		assertTrue(miktarlar.toString(), miktarlar.get(0) < icerik.length);
	}
}
